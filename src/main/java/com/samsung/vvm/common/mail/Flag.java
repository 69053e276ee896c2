package com.samsung.vvm.common.mail;

/**
 * Callers can see these through ordinal(). Appending a constant keeps existing ordinals, but
 * inserting or reordering shifts them.
 */
public enum Flag {
    // note: the server will likely define many custom flags. The ones below are ones that
    // we want to explicitly define and support at the framework level.
    DELETED,
    SEEN,
    ANSWERED,
    FLAGGED,
    DRAFT,
    RECENT,
    X_DESTROYED,
    X_SEND_FAILED,
    X_SEND_IN_PROGRESS,
    X_DOWNLOADED_FULL,
    X_DOWNLOADED_PARTIAL,
    X_STORE_1,
    X_STORE_2,
    CNS_GREETINGS_ON,
    TUISKIPPED
}
