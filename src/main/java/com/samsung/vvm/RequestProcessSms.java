/*
 * Wraps one incoming SMS text with its phone slot, subscription and account ids, stamped with the
 * wall-clock time at construction. Instances sort by that creation time, oldest first.
 */
package com.samsung.vvm;

import androidx.annotation.NonNull;

public class RequestProcessSms implements Comparable<RequestProcessSms> {
    private long timeStamp;
    final private String sms;
    final private int phoneId;
    final private int subId;
    final private long accountId;

    RequestProcessSms(int phoneId, int subId, String sms, long accountId) {
         this.accountId = accountId;
         this.subId = subId;
         this.phoneId = phoneId;
         this.sms = sms;
         // Captured once here, so compareTo ranks requests by when they were built, not by any
         // time carried in the SMS.
         timeStamp = System.currentTimeMillis();
    }

    @Override
    public int compareTo(@NonNull RequestProcessSms requestProcessSms) {
        // Returns 0 for equal timestamps, so two requests created in the same millisecond rank as
        // equal.
        if (getTimeStamp() > requestProcessSms.getTimeStamp()) {
            return 1;
        } else if (getTimeStamp() < requestProcessSms.getTimeStamp()) {
            return -1;
        }
        return 0;
    }

    public long getAccountId() {
        return accountId;
    }

    public int getPhoneId() {
        return phoneId;
    }

    public String getSms() {
        return sms;
    }

    public int getSubId() {
        return subId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
