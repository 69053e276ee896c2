package com.samsung.vvm.sms;

/**
 * Receives a parsed message through IOmtpMessage.visit. The (phoneId, subId) overloads are used
 * when the SMS arrived on a known subscription.
 */
public interface Visitor {
    void visit(IStatusMessage statusMessage);

    void visit(IStatusMessage statusMessage, int phoneId, int subId);

    void visit(ISyncMessage syncMessage);

    void visit(ISyncMessage syncMessage, int phoneId, int subId);

    void visit(ILegacyMessage legacyMessage);
}
