package com.samsung.vvm.common;

import android.content.Context;

import com.samsung.vvm.common.provider.Account;

/**
 * Tags for TrafficStats.setThreadStatsTag, so the data the app moves can be told apart by account
 * and by kind. The low bits hold the account id, the bits above them the kind of traffic.
 */
public class TrafficFlags {
    private static final int ACCOUNT_MASK = 0x0000FFFF;

    public static final int TRAFFIC_SYNC = 0x00010000;
    public static final int TRAFFIC_ATTACHMENT = 0x00020000;

    private static int getAccountFlags(Account account) {
        return account == null ? 0 : (int) (account.mId & ACCOUNT_MASK);
    }

    public static int getSyncFlags(Context context, Account account) {
        return getAccountFlags(account) | TRAFFIC_SYNC;
    }

    public static int getAttachmentFlags(Context context, Account account) {
        return getAccountFlags(account) | TRAFFIC_ATTACHMENT;
    }
}
