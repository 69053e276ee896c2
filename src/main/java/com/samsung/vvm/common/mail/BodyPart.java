/*
 * Abstract Part that keeps a reference to its containing Multipart.
 */
package com.samsung.vvm.common.mail;

public abstract class BodyPart implements Part {

    protected Multipart mParent;

    public Multipart getParent() {
        return mParent;
    }
}
