/*
 * Callback pair for archived messages: one builds a MimeMessage from a stored message and may
 * throw MessagingException, the other parses one back, guided by isVvm.
 */
package com.samsung.vvm;

import android.content.Context;

import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.internet.MimeMessage;
import com.samsung.vvm.common.provider.VmailContent;

public interface IArchiveMessageFormatCallback {
    void buildMimeMessage(Context context, VmailContent.Message msg, MimeMessage mime) throws MessagingException;
    void parseMimeMessage(Context context, MimeMessage mime, VmailContent.Message message, boolean isVvm);
}
