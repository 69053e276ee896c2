package com.samsung.vvm.common.mail;

import java.util.ArrayList;

/**
 * A body made of body parts.
 */
public abstract class Multipart implements Body {

    protected final ArrayList<BodyPart> mParts = new ArrayList<>();

    protected String mContentType;

    public void addBodyPart(BodyPart part) {
        mParts.add(part);
        part.mParent = this;
    }

    public BodyPart getBodyPart(int index) {
        return mParts.get(index);
    }

    public int getCount() {
        return mParts.size();
    }

    /**
     * The full Content-Type value, boundary included.
     */
    public String getContentType() {
        return mContentType;
    }
}
