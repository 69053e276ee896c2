/*
 * Holds one contact's id, number, name, type, custom type label and photo bytes, defaulting to 0,
 * empty strings and a null photo.
 */
package com.samsung.vvm.contact;

import com.samsung.vvm.CallerNameContact;

public class ContactInfo
{
    public long mContactId = 0;
    public String mContactNumber = "";
    public String mContactName = "";
    public int mContactType = 0;
    public String mCustomType = "";
    public byte[] mPhotoData = null;

    public ContactInfo()
    {}

    /**
     * Copies the number, name and photo from a CallerNameContact, leaving the type at 0 and the
     * custom label empty.
     */
    public ContactInfo(CallerNameContact callerNameContact)
    {
        this.mContactNumber = callerNameContact.getNumber();
        this.mContactName = callerNameContact.getName();
        this.mContactType = 0;
        mCustomType = "";
        this.mPhotoData = callerNameContact.getImagedata();
    }
}
