/*
 * Collects short key/value tags for one HTTP transaction and writes them to the service log as a
 * single line; CommandHandler records the HTTP status here under HTTP_STATUS.
 */
package com.samsung.vvm.common.rest;

import android.content.Context;

import com.samsung.vvm.dump.ServiceLogger;

import java.util.HashMap;

public class CommandDump {

    public static String TIME_TAKEN = "tt";
    public static String LENGTH = "leng";
    public static String RESPONSE = "resp";
    public static String ROUTE = "route";
    public static String WIFI = "wifi";
    public static String HTTP_STATUS = "http";
    public static String SERVICE = "serv";
    public static String DEVICE = "dev";
    public static String TRANSACTION_ID = "tranid";
    public static String XML_RESPONSE = "xml";
    public static String COMMAND_NAME = "cmd";
    public static String ENTITY = "entity";
    public static String NO_OF_ATTEMPT = "attmp";
    public static String TIME_OUT = "tmout";

    /**
     * Adding the same key twice keeps only the latest value.
     */
    HashMap<String, String> entries = new HashMap<String, String>();

    public void add(String key, String val) {
        entries.put(key, val);
    }

    public void dump() {
        // Builds " key=value" pairs in HashMap iteration order, which is unspecified; with no
        // entries an empty string is logged.
        StringBuilder sb = new StringBuilder();
        for (String key : entries.keySet()) {
            sb.append(" " + key + "=" + entries.get(key));
        }
        ServiceLogger.logHttpTransaction(sb.toString());
    }

    public void notifyError(Context mContext, String errorMessage, boolean b) {
        ServiceLogger.postToNotification(mContext, errorMessage, b);
    }
}
