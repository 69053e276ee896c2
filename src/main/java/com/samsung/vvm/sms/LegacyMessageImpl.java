/*
 * Exposes a legacy-format SMS, already split into key-value pairs, through typed getters. Each
 * getter reads one fixed key from the map given to the constructor and returns its raw string, or
 * null when the key is absent. The map is kept by reference, so getKeyValuePair returns that same
 * instance, and any change a caller makes shows up in later getter results. Only the one-argument
 * visit reaches the visitor.
 */
package com.samsung.vvm.sms;

import java.util.Map;

public class LegacyMessageImpl implements ILegacyMessage {
    public static final String UNREAD_COUNT    = "unread_count";
    public static final String ERROR           = "error";
    public static final String MESSAGE_IN_SMS  = "message_in_sms";
    public static final String MD5_HASH        = "md5_hash";
    public static final String STR_LOCATION    = "str_location";
    public static final String LOCATION_STR_LENGTH        = "location_str_len";
    public static final String DEVICE_INFO     = "device_info";
    public static final String EXTRA_INFO      = "exrta_info";
    public static final String URGENCY         = "urgency" ;
    public static final String ERROR_CODE = "999";

    /**
     * Keyed by the public constants above; values stay unparsed strings, so counts and lengths
     * must be converted by the caller.
     */
    private Map<String, String> keyValues;

    public LegacyMessageImpl(Map<String, String> keyValues) {
        this.keyValues = keyValues;
    }

    private String lookup(String key) {
        return keyValues.get(key);
    }

    @Override
    public void visit(Visitor visitor) {
        visitor.visit(this);
    }

    /**
     * Empty body: a visitor called through this overload receives nothing for a legacy message.
     */
    @Override
    public void visit(Visitor visitor, int accountId, int volumeUnit) {
    }

    @Override
    public Map<String, String> getKeyValuePair() {
        return keyValues;
    }

    @Override
    public String getDeviceInfo() {
        return lookup(DEVICE_INFO);
    }

    @Override
    public String getExtraInfo() {
        return lookup(EXTRA_INFO);
    }

    @Override
    public String getMsgCountInSms() {
        return lookup(MESSAGE_IN_SMS);
    }

    @Override
    public String getLocation() {
        return lookup(STR_LOCATION);
    }

    @Override
    public String getMd5Hash() {
        return lookup(MD5_HASH);
    }

    @Override
    public String getLenOfLocation() {
        return lookup(LOCATION_STR_LENGTH);
    }

    @Override
    public String getUnreadCount() {
        return lookup(UNREAD_COUNT);
    }

    @Override
    public String getUrgency() {
        return lookup(URGENCY);
    }
}
