package com.samsung.vvm.sms;

import java.util.Map;

/**
 * A parsed VVM SMS. visit hands the message to the Visitor overload that matches its type.
 */
public interface IOmtpMessage {
    void visit(Visitor visitor);

    void visit(Visitor visitor, int phoneId, int subId);

    Map<String, String> getKeyValuePair();
}
