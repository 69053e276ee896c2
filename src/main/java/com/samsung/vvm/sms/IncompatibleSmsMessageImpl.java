package com.samsung.vvm.sms;

import java.util.Map;

/**
 * An SMS of a format this app cannot sync with, such as "MBOXUPDATE?m=" or
 * "UNRECOGNIZED?cmd=STATUS". Its map holds "newMailCount"; it is handled as a legacy message.
 */
public class IncompatibleSmsMessageImpl extends LegacyMessageImpl {

    public IncompatibleSmsMessageImpl(Map<String, String> keyValues) {
        super(keyValues);
    }
}
