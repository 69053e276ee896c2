/*
 * Supplies do-nothing defaults for message-building hooks, so a subclass overrides only what it
 * needs. Each header hook just logs that it is not implemented, and attachments are written by
 * default.
 */
package com.samsung.vvm;

import com.samsung.vvm.common.mail.Message;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.utils.Log;

import java.io.Writer;

public abstract class IMessageBuilderCallback {

    private static final String logTag = "UnifiedVVM_" + IMessageBuilderCallback.class.getSimpleName();

    public void onUpdateMessageHeader(VmailContent.Message message, Message localMessage) {
        Log.i(logTag, "onUpdateMessageHeader not implemented");
    }

    /**
     * This overload receives a Writer instead of a Message, so overriding one overload leaves the
     * other at its logging default.
     */
    public void onUpdateMessageHeader(VmailContent.Message message, Writer writer) {
        Log.i(logTag, "onUpdateMessageHeader not implemented");
    }

    public void onUpdateMessagePartHeader(VmailContent.Message message, Writer writer, String mimeType) {
        Log.i(logTag, "onUpdateMessagePartHeader not implemented");
    }

    /**
     * Override and return false to prevent the attachment from being written.
     */
    public boolean shouldWriteAttachment() {
        return true;
    }
}
