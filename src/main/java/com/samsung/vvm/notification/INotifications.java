/*
 * Declares the notification operations used per account: posting new-voicemail, send, error,
 * incompatible-SMS, mailbox-full, almost-full and ticker notifications, cancelling one id or all,
 * and reposting. Each posting call that has an isRepostNotification or rePosting flag lets the
 * caller say whether it is replaying cached state rather than reporting a fresh event.
 */
package com.samsung.vvm.notification;

import com.samsung.vvm.common.MessagingException;

public interface INotifications {
    void cancel(int messageId);

    void cancelAll();

    void manageOneTimeNotification(long accountId, boolean isSyncFailed, MessagingException me);

    void notifyError(long accountId, boolean canceling, MessagingException me, boolean rePosting);

    void notifyInboxAlmostFullWarning(long accountId, boolean isRepostNotification);

    void notifyInboxFull(long accountId, boolean isRepostNotification);

    void notifyIncompatibleSms(long accountId, MessagingException me, int messageId, boolean isRepostNotification);

    void notifyNew(long accountId);

    void notifyNew(long accountId, int messageId);

    void notifyNew(long accountId, MessagingException me, int messageId);

    void notifyNewSecondSim(int operatingSlotId, int notificationType, int messageId);

    void notifySend(MessagingException me, long accountId, int messageId);

    void notifyTickerNotification(MessagingException me, int messageId, long accountId, boolean isRepostNotification);

    void repostNewNotification();
}
