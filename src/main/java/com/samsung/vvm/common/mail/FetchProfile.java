package com.samsung.vvm.common.mail;

import java.util.ArrayList;

public class FetchProfile extends ArrayList<Fetchable> {

    public enum Item implements Fetchable {
        FLAGS, ENVELOPE, STRUCTURE, BODY_SANE,
        /**
         * This is a large fetch operation and it may download excessively.
         */
        BODY,
    };

    /**
     * Returns the first Part in the list, or null if there is none. A profile holding only Item
     * constants yields null.
     */
    public Part getFirstPart() {
        for (Fetchable fetchable : this) {
            if (fetchable instanceof Part) {
                return (Part)fetchable;
            }
        }
        return null;
    }
}
