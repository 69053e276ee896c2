/*
 * Lists the content URIs of the cmstore provider authority for voicemail messages, greetings,
 * profile, PIN, pending messages and quota. Each has a base form and a form with a slot2 suffix.
 */
package com.samsung.vvm.carrier.tmo.volte.cmstore;

import android.net.Uri;

public final class MStoreMessageProviderContract {

    public static final String PROVIDER_NAME = "com.samsung.rcs.cmstore";
    /** The base content URI of the provider */
    public static final Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME);

    public static final Uri CONTENT_URI_MSTORE_VVM = Uri.parse(CONTENT_URI + "/vvmmessages");
    public static final Uri CONTENT_URI_MSTORE_VVM_SLOT2 = Uri.parse(CONTENT_URI + "/vvmmessages/slot2");

    public static final Uri CONTENT_URI_MSTORE_GREETING = Uri.parse(CONTENT_URI + "/vvmgreeting");
    public static final Uri CONTENT_URI_MSTORE_GREETING_SLOT2 = Uri.parse(CONTENT_URI + "/vvmgreeting/slot2");

    public static final Uri CONTENT_URI_MSTORE_PROFILE = Uri.parse(CONTENT_URI + "/vvmprofile");
    public static final Uri CONTENT_URI_MSTORE_PROFILE_SLOT2 = Uri.parse(CONTENT_URI + "/vvmprofile/slot2");

    public static final Uri CONTENT_URI_MSTORE_PIN = Uri.parse(CONTENT_URI + "/vvmpin");
    public static final Uri CONTENT_URI_MSTORE_PIN_SLOT2 = Uri.parse(CONTENT_URI + "/vvmpin/slot2");

    /**
     * Pending messages use their own path, pendingvvmmessages, rather than a sub-path of
     * vvmmessages.
     */
    public static final Uri CONTENT_URI_MSTORE_PENDING_MSG = Uri.parse(CONTENT_URI + "/pendingvvmmessages");
    public static final Uri CONTENT_URI_MSTORE_PENDING_MSG_SLOT2 = Uri.parse(CONTENT_URI + "/pendingvvmmessages/slot2");

    public static final Uri CONTENT_URI_MSTORE_VVMQUOTA = Uri.parse(CONTENT_URI + "/vvmquota");
    public static final Uri CONTENT_URI_MSTORE_VVMQUOTA_SLOT2 = Uri.parse(CONTENT_URI + "/vvmquota/slot2");


}
