/*
 * A list row view that only holds a CdgContact looked up by number, which the adapter reads
 * through getContact. It is built in code from a number, or inflated from XML, where the contact
 * stays null until setContactInfo runs and onFinishInflate makes the avatar non-clickable.
 */
package com.samsung.vvm.carrier.vzw.volte.cdg.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.vvm.R;

public class CdgAddContactsListItem extends LinearLayout {
    private CdgContact contact;
    private ImageView avatar;

    public CdgAddContactsListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CdgAddContactsListItem(Context context, String contactNumber) {
        super(context);

        setContactInfo(contactNumber);
    }

    public CdgContact getContact() {
        return contact;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatar = (ImageView) this.findViewById(R.id.avatar);
        avatar.setClickable(false);
    }

    public void setContactInfo(String number) {
        contact = CdgContact.get(number);
    }
}
