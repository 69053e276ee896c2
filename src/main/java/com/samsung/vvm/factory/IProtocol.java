/*
 * Operations a voicemail messaging protocol offers to the rest of the app: loading messages and
 * attachments, mailbox sync, moving and deleting messages, greetings, passwords, prompts and
 * language, CDG groups, SMS handling, subscriptions and capability lookup. DefaultProtocolImpl
 * implements every method, most as empty bodies, so a protocol only needs to override what it
 * supports.
 */
package com.samsung.vvm.factory;

import android.content.ContentResolver;
import android.net.Uri;

import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.capability.IProtocolCapability;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.CdgGroup;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.service.SearchParams;

import java.util.List;

public interface IProtocol {

    public void loadMessageForView(long tmpAccountId, long messageId);

    public void loadAttachment(long accountId, long messageId, long mailboxId, long attachmentId,
            MessagingListener listener, boolean requiresSaveToDisk);

    public void updateMailbox(long accountId, long mailboxId, boolean isUserInitiated,
            boolean newWorker, boolean createMsgInbox, boolean deletedServerEntry);

    public void processPendingActions(long accountId);

    /**
     * Either deletes the row at uri or moves it to trash_id. The default implementation deletes
     * when the mailbox is already the trash, is of type 3, or is local.
     */
    public void moveDeleteMessage(ContentResolver contentResolver, Mailbox mailbox, Uri uri,
            long msgId, long trash_id);

    /**
     * In the default implementation, every id is treated as belonging to the mailbox of the first
     * id, and isServerDel decides whether processPendingActions runs afterwards.
     */
    public void deleteMessageSync(long accountKey, long[] messageIdArray, long trashBoxId, boolean isServerDel);

    public String archiveMessage(long accountKey, long messageId) throws MessagingException;

    public void sendPendingMessages(long oldAccountId);

    public void sendStatusMessage();

    /**
     * The default implementation returns 0 and does no search.
     */
    public int searchMailbox(long accountId, SearchParams searchParams, long destMailboxId) throws MessagingException;

    public void updateCdg(long accountId, long cdgId);

    /**
     * The default implementation returns null.
     */
    public MessagingException validateCdgParams(long accountId, String mdnList);

    public void cleanupDisconnectedCdgs();

    public void deleteCdg(Account account, CdgGroup grp, long accountId);

    /**
     * Called with the raw SMS text; the default implementation ignores it.
     */
    public void processSms(String messageText);

    public void flush();

    public long getActiveGreeting(long accountId);

    public void clearData(long accountKey);

    public void updateMailboxList(long accountKey);

    public void upgradeDowngradeSubscription(long accountKey);

    public void downgradeSubscription(long accountKey);

    public void eligibility(long mailboxKey, boolean isFetchingEligibility);

    public void activateDeactiveGreeting(long accountKey, long mailboxkey, long messageKey,
            long pinKey, boolean active);

    public void uploadGreeting(long greetingId, long accountKey);

    public void getGreetingTypesAllowed(long dataMailbox);

    public void setPassword(String oldPassword, String password, long dataMailbox,
            boolean isVvmGreeting);

    public void setPrompt(int promptLevel, long accountKey);

    public void setLanguage(int languageKey, long accountKey);

    public void getMailingList(Account account, long listMailbox);

    public void retrieveFtNoOfDays(long accountKey, boolean retrieveFtNoOfDays,
            boolean fDataRetriever);

    public void retrieveTcVersion(long accountKey);

    void retrieveTcText(long accountKey);

    void getServiceSettings(long accountKey);

    /**
     * The default implementation returns null, so callers must handle a missing class.
     */
    public Class<?> getSubscriptionClass();

    public void getQuota(long accountKey, long mailboxKey);

    public void getSpgUrl(long accountKey, boolean force);

    public void authenticate(String mdn, String prevPassword);

    public void dummyCheckPin();

    public void closeNut(long accountKey);

    public void initProtocol();

    public boolean shouldDownloadAttachmentOnSync();

    public void performBackgroundOperation(long accountKey);

    public void dummy(long accountKey);

    public List<String> getVmsParamList();

    public List<String> getVmgParamList();

    public void authenticate(Account account);

    /**
     * The default implementation returns a fresh DefaultProtocolCapabilities for the account id.
     */
    public IProtocolCapability getCapability(long accountKey);

}
