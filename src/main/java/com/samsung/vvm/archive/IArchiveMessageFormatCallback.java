/*
 * Declares a two-way callback for archived messages: one method fills a MimeMessage from a stored
 * message and may throw MessagingException, and the other reads a MimeMessage back into a message,
 * taking a checkReadReceipt flag.
 */
package com.samsung.vvm.archive;

import android.content.Context;

import com.samsung.vvm.common.internet.MimeMessage;
import com.samsung.vvm.common.mail.MessagingException;
import com.samsung.vvm.common.provider.VmailContent;

public interface IArchiveMessageFormatCallback {
	void buildMimeMessage(Context context, VmailContent.Message attachmentMessage, MimeMessage localMessage)
			throws MessagingException;

	void parseMimeMessage(Context context, MimeMessage localMessage, VmailContent.Message message, boolean checkReadReceipt);
}
