/*
 * Gives typed access to the fields of a SYNC notification held as a key-value map. Each getter
 * returns the raw string for one short key, or null when it is absent. getKeyValuePair also writes
 * a newMailCount entry into that map, the same key SmsParserIncompatibleImpl fills. The visit
 * overloads hand this object to the visitor.
 */
package com.samsung.vvm.sms;

import java.util.Map;

public class SyncMessageImpl implements ISyncMessage {
    public static final String EVENT            = "ev";
    public static final String NEW_MESSAGE_COUNT = "c";
    public static final String MESSAGE_LENGTH    = "l";
    public static final String NEW_MESSAGE_USERNAME = "u";
    public static final String MESSAGE_SENDER    = "s";
    public static final String DATE_TIME         = "dt";
    public static final String MESSAGE_UID       = "id";
    public static final String NEW_MESSAGE_PORT  = "ipt";
    public static final String MESSAGE_TYPE      = "t";

    private Map<String, String> keyValues;

    public SyncMessageImpl(Map<String, String> keyValues) {
        this.keyValues = keyValues;
    }

    private String lookup(String key) {
        return keyValues.get(key);
    }

    @Override
    public void visit(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void visit(Visitor visitor, int accountId, int volumeUnit) {
        visitor.visit(this, accountId, volumeUnit);
    }

    @Override
    public Map<String, String> getKeyValuePair() {
        // temp is the same map, not a copy, so the put changes the stored map and is repeated on
        // every call. Example: {ev=NM, c=2} becomes {ev=NM, c=2, newMailCount=2}; with no c entry,
        // the value copied is null.
        Map<String, String> temp = keyValues;
        temp.put("newMailCount", temp.get(NEW_MESSAGE_COUNT));
        return keyValues;
    }

    @Override
    public String getEvent() {
        return lookup(EVENT);
    }

    @Override
    public String getNewMessageCount() {
        return lookup(NEW_MESSAGE_COUNT);
    }

    @Override
    public String getMessageLength() {
        return lookup(MESSAGE_LENGTH);
    }

    @Override
    public String getNewMessageUserName() {
        return lookup(NEW_MESSAGE_USERNAME);
    }

    @Override
    public String getMessageSender() {
        return lookup(MESSAGE_SENDER);
    }

    @Override
    public String getDepositDate() {
        return lookup(DATE_TIME);
    }

    @Override
    public String getMessageUid() {
        return lookup(MESSAGE_UID);
    }

    @Override
    public String getNewMessagePort() {
        return lookup(NEW_MESSAGE_PORT);
    }

    @Override
    public String getMessageType() {
        return lookup(MESSAGE_TYPE);
    }

    @Override
    public String getDeviceType() {
        // Uses the same dev_t key that StatusMessageImpl reads for its device type.
        return lookup("dev_t");
    }
}
