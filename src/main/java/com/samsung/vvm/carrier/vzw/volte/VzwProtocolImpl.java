/*
 * Implements the VoLTE voicemail protocol for the VZW sales-code family. It picks the capability
 * object that applies to an account, filters incoming data SMS down to voicemail notifications,
 * and hands account, terms-and-conditions, subscription and group-greeting requests to a messaging
 * controller or a VMG controller. Capability selection reads the account's slot and sales code,
 * then the plan type stored under "dev_t", and returns one of several reused capability objects
 * after binding it to the account id. processDataSms forwards recognized texts to the app
 * Controller, while processSms parses SYNC and STATUS content and skips a STATUS message whose
 * hash matches the last one stored. Most account-scoped requests first restore the account and
 * report code 40 to the legacy listener when it is missing.
 */
package com.samsung.vvm.carrier.vzw.volte;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ICapability;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.cct.volte.PremiumCctPlanCapabilities;
import com.samsung.vvm.carrier.vzw.volte.capabilities.BasicPlanCapabilities;
import com.samsung.vvm.carrier.vzw.volte.capabilities.FreeTrialCapabilities;
import com.samsung.vvm.carrier.vzw.volte.capabilities.PremiumPlanCapabilities;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.carrier.vzw.volte.nut.GreetingSetup;
import com.samsung.vvm.carrier.vzw.volte.nut.NutController;
import com.samsung.vvm.carrier.vzw.volte.sms.VzwOmtpMessageHandlerImpl;
import com.samsung.vvm.carrier.vzw.volte.vmg.VmgController;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.CdgGroup;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.factory.DefaultProtocolAbsImpl;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.sms.IOmtpMessageHandler;
import com.samsung.vvm.sms.SmsParserVolteImpl;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VzwProtocolImpl extends DefaultProtocolAbsImpl {
    public static final String SUB_ID = "android.telephony.extra.SUBSCRIPTION_INDEX";
    /**
     * Each capability object is created once with account id -1 and rebound with setAccountId on
     * every lookup, so all accounts on the same plan get the same instance.
     */
    private ICapability basicCapability = new BasicPlanCapabilities(-1);
    private ICapability freeTrialCapability = new FreeTrialCapabilities(-1);
    private ICapability premiumCapability = new PremiumPlanCapabilities(-1);
    private ICapability premiumCctCapability = new PremiumCctPlanCapabilities(-1);
    /**
     * Receives the eligibility, terms-and-conditions, free-trial, SPG URL and subscription-change
     * requests; it is built with the same listener as the messaging controller.
     */
    private VmgController vmgController;
    /**
     * getCapability overwrites this field and mSlotIndex on its non-Verizon-feature path, so both
     * hold the last looked-up account; -1 means nothing has been resolved yet.
     */
    protected long mAccountId = -1;

    protected int mSlotIndex = -1;

    public VzwProtocolImpl(Context context, Controller.LegacyListener listener) {
        super(context, listener);

        // Populate Log Tag
        TAG = "UnifiedVVM_" + VzwProtocolImpl.class.getSimpleName();

        // Instantiate controller and map listener to controller
        mMsgController = VzwMessagingController.getInstance(context, null);
        // The legacy listener is registered on the controller returned by getInstance, so
        // controller callbacks reach the same listener this class reports to.
        mMsgController.addListener(listener);
        vmgController = new VmgController(mContext, listener);

        // Set MO SMS Timeout
        MO_SMS_TIMEOUT = 2 * 60 * 1000;

        // The MO SMS timeout set above is 2 * 60 * 1000 = 120000 ms, which is two minutes.
        parentSalesCode = "VZW";
    }

    /**
     * Chooses in tiers: with the Verizon feature the plan capability is used directly. Otherwise
     * the sales code of the account's slot decides. CCT goes through its own premium check. VZW
     * uses the plan capability only when premium is supported for that slot and subscription. Any
     * other code falls back to mSeCapability.
     */
    @Override
    public ICapability getCapability(long accountId) {
        if (DeviceConfig.isVerizonFeature(mContext)) {
            return getPlanCapability(accountId);
        }
        mAccountId = accountId;
        int subId = -1;
        Account account = Account.restoreAccountWithId(Vmail.getAppContext(), mAccountId);
        // If the account can't be restored, subId stays -1 and mSlotIndex keeps the value from the
        // previous call, which then drives the sales-code lookup.
        if (account != null) {
            mSlotIndex = SubscriptionManagerUtil.getSimSlotIndex(account.subId);
            subId = account.subId;
        }
        String salescode = VolteUtility.getSalescodeDsds(mContext, mSlotIndex);
        // Fetches the salescode value
        switch (salescode) {
            case "CCT":
                return getCctCapability(accountId);
            case "VZW":
                if (Carrier.isVerizonPremiumSupported(mSlotIndex, subId)) {
                    return getPlanCapability(accountId);
                } else {
                    return getSeCapability(accountId);
                }
            default:
                return getSeCapability(accountId);
        }
    }

    /**
     * Maps the plan type stored under "dev_t" for the account: 6 returns premium, 7 free trial,
     * and any other value basic. For example, a stored 7 returns freeTrialCapability after binding
     * it to accountId.
     */
    private ICapability getPlanCapability(long accountId) {
        int currentPlanType =
                Preference.getInt("dev_t", accountId);
        switch (currentPlanType) {
            case 6:
                premiumCapability.setAccountId(accountId);
                return premiumCapability;
            case 7:
                freeTrialCapability.setAccountId(accountId);
                return freeTrialCapability;
            default:
                basicCapability.setAccountId(accountId);
                return basicCapability;
        }
    }

    /**
     * Only plan type 6 gets the CCT premium capability. Every other value, including 7, which the
     * VZW path would treat as free trial, gets the inherited mSeCapability.
     */
    private ICapability getCctCapability(long accountId) {
        Log.i(TAG, "++handleCctProtocol call");
        int planType = Preference.getInt("dev_t", accountId);
        if (planType != 6) {
            Log.i(TAG, "++handleCctProtocol call mSeCapability");
            mSeCapability.setAccountId(accountId);
            return mSeCapability;
        } else {
            Log.i(TAG, "++handleCctProtocol call FEATURE_CODE_PAID_PREMIUM");
            premiumCctCapability.setAccountId(accountId);
            return premiumCctCapability;
        }
    }

    /**
     * Reads the subscription and phone ids from the broadcast extras, then decodes each PDU with
     * the default charset. The first PDU that looks like a voicemail notification is forwarded to
     * Controller.processSms, and the others are skipped.
     */
    @Override
    public void processDataSms(Intent intent, DumpManager dumpManager, long accountId) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Log.e(TAG, "bundle is null");
            return;
        }

        int subId = -1;
        int phoneId = -1;
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            Log.i(TAG, "key=" + key + " value=" + bundle.get(key));

            // This key is the same string as SUB_ID. The value is cast straight to int, so the
            // extra must hold an Integer or the cast throws.
            if (key.equals("android.telephony.extra.SUBSCRIPTION_INDEX")) {
                subId = (int) bundle.get(key);
            }
            if (key.equals("phone")) {
                phoneId = (int) bundle.get(key);
            }
        }

        // Without a "phone" extra, derive the slot from the subscription id.
        if (phoneId == -1) {
            phoneId = SubscriptionManagerUtil.getSimSlotIndex(subId);
        }

        String format = bundle.getString("format");
        // Each element is cast to a byte array and copied before decoding, so the arrays inside
        // the broadcast are never changed.
        Object[] pdus = (Object[])bundle.get("pdus");
        if (pdus == null) {
            Log.e(TAG, "pdu is null");
            return;
        }

        int len = pdus.length;
        for (int i = 0; i < len; i++) {
            byte[] pdu = (byte[])pdus[i];
            Log.i(TAG, "pdu.len=" + pdu.length + " format=" + format);
            byte[] data = new byte[pdu.length];
            System.arraycopy(pdu, 0, data, 0, pdu.length);
            String recvMsgString = new String(data, Charset.defaultCharset());
            Log.i(TAG, "recvMsgString="+recvMsgString);

            // ATC TLS and KDO use the format //VVM:
            if (VolteUtility.isAtcTlsKdoOnSlot(mContext, phoneId)) {
                // Keeps the text between the first "//VVM:" marker and the next marker or the end,
                // e.g. "abc//VVM:STATUS:x" becomes "STATUS:x". Without a marker the split has one
                // element and the index throws; the exception is caught and the whole PDU text is
                // used unchanged.
                try {
                    recvMsgString = recvMsgString.split("//VVM:")[1];
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "recvMsgString msgContent[1]="+recvMsgString);
            }

            // These markers may appear anywhere in the text, so a wrapped notification still
            // qualifies. A match is added to the dump and flushed before it is processed.
            if (recvMsgString.contains("MBOXUPDATE?m=")
                    || recvMsgString.contains("UNRECOGNIZED?cmd=STATUS")
                    || recvMsgString.contains("STATUS:")
                    || recvMsgString.contains("SYNC:")) {
                dumpManager.add(DumpManager.SMS_RECIEVED, recvMsgString);
                dumpManager.dump();
                Controller.getInstance(mContext).processSms(
                        phoneId, subId, recvMsgString, accountId);

                // Only the first matching PDU is handled; the remaining PDUs of the same broadcast
                // are not examined.
                break;
            } else {
                continue;
            }
        }
    }

    /**
     * Parses only content that starts with SYNC: or STATUS:; anything else goes to
     * handleIncompatibleSms.
     */
    @Override
    public void processSms(int phoneId, int subId, String content) {

        Log.i(TAG, "processSms with subID: " + subId + "  phoneId: " + phoneId);

        // Check if message is a STATUS or SYNC message and process
        if (content.startsWith("SYNC:")
                || content.startsWith("STATUS:")) {

            // For STATUS, the account's auth state is reset to -1 before the duplicate check. The
            // text's String.hashCode is then compared with the value saved under "content". An
            // identical repeat is reported through statusMessageReceivedWithSameHash and is not
            // parsed again.
            if (content.startsWith("STATUS:")) {
                // Reset auth state
                VmailContent account = Account.restoreAccount(mContext,
                        subId);
                // When no account matches subId, -1 is used as the account id for both the auth
                // reset and the stored hash.
                long accountId = (account != null) ? account.mId : -1;
                VolteUtility.setAuthState(accountId, -1);
                // Drop the status SMS if same previous one is received
                if (Preference.getInt("content", accountId)
                        == content.hashCode()) {
                    Log.i(TAG, ">>> STATUS Message is same as previous message <<< ");
                    mLegacyListener.statusMessageReceivedWithSameHash(MessagingException.obtain(
                                    -1), accountId);

                    return;
                } else {
                    //Save the hashcode of the SMS received now to track for future.
                    Preference.putInt("content", content.hashCode(), accountId);
                }
            }

            // A new handler and parser are built for every message, so no parsing state carries
            // from one call to the next.
            IOmtpMessageHandler messageHandler =
                    new VzwOmtpMessageHandlerImpl(
                            new SmsParserVolteImpl(), mContext, mLegacyListener);

            Log.i(TAG, "processSms to messageHandler");
            //Handle the process of common flow and further detailed related to Carrier
            messageHandler.process(phoneId, subId, content);
            // Only STATUS messages trigger statusMessageReceived, sent after the handler has run.
            // The account is looked up again by subId, and -1L is used when none matches.
            if (content.startsWith("STATUS:")) {
                VmailContent account = Account.restoreAccount(mContext,
                        subId);
                mLegacyListener.statusMessageReceived(MessagingException.obtain(
                        -1), (account != null ? account.mId : -1L));
            }
        } else {
            handleIncompatibleSms(content);
        }
    }

    @Override
    public void authenticate(Account account) {
        // Authentication here is the messaging controller's settings check for the account.
        mMsgController.checkSettings(account);
    }

    @Override
    public List<String> getVmgParamList() {
        return vmgController.getVmgParamList();
    }

    @Override
    public List<String> getVmsParamList() {
        return mMsgController.getVmsParamList();
    }

    @Override
    public List<String> getVmsParamList(int phoneId) {
        return mMsgController.getVmsParamList(phoneId);
    }

    /**
     * The superclass call always runs first. A missing account is reported to
     * checkEligibilityStatus with code 40 and the showTc flag, and the VMG request is then
     * skipped.
     */
    @Override
    public void eligibility(long accountId, boolean showTc) {
        super.eligibility(accountId, showTc);
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.checkEligibilityStatus(
                    MessagingException.obtain(
                            40), accountId, showTc);
        } else {
            vmgController.eligibility(accountId, showTc);
        }
    }

    @Override
    public Class<?> getSubscriptionClass() {
        return NutController.class;
    }

    /**
     * Same pattern as eligibility: superclass first, code 40 for a missing account, otherwise the
     * VMG request.
     */
    @Override
    public void retrieveTcText(long accountId) {
        super.retrieveTcText(accountId);
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.retrieveTcTextStatus(MessagingException.obtain(
                    40), accountId);
        } else {
            vmgController.retrieveTcText(accountId);
        }
    }

    /**
     * Same pattern as retrieveTcText, reported through retrieveTcVersionStatus.
     */
    @Override
    public void retrieveTcVersion(long accountId) {
        super.retrieveTcVersion(accountId);
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.retrieveTcVersionStatus(MessagingException.obtain(
                    40), accountId);
        } else {
            vmgController.retrieveTcVersion(accountId);
        }
    }

    /**
     * Pending work for the account is flushed and, when the account exists, its slot's session is
     * logged out before VMG updates the plan. Capabilities are updated through upgradeDowngrade
     * only when that VMG call returns true.
     */
    @Override
    public void upgradeDowngradeSubscription(long accountId) {
        int notUsed = -1;
        mMsgController.flush(notUsed, accountId);

        Account account = Account.restoreAccountWithId(Vmail.getAppContext(), accountId);
        if (account != null) {
            int slotIndex = SubscriptionManagerUtil.getSimSlotIndex(account.subId);
            mMsgController.logoutSession(slotIndex);
        }
        // Update the Subscription plan details into the Account object
        boolean value = vmgController.upgradeDowngradeSubscription(accountId);
        Log.d(TAG, "upgradeDowngradeSubscription, accountId = " +
                accountId + ", account = " + account + ", value = " + value);
        if (value) {
            // Update the Subscription Capabilities
            mMsgController.upgradeDowngrade(accountId);
        }
    }

    /**
     * Same pattern as the terms calls; the isRetry and restoreOnly flags are passed unchanged to
     * both the error callback and VMG.
     */
    @Override
    public void retrieveFtNoOfDays(long accountId, boolean isRetry, boolean restoreOnly) {
        super.retrieveFtNoOfDays(accountId, isRetry, restoreOnly);
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            mLegacyListener.retrieveFtNoOfDaysStatus(
                    MessagingException.obtain(40), accountId,
                    isRetry, restoreOnly);
        } else {
            vmgController.retrieveFtNoOfDays(accountId, isRetry, restoreOnly);
        }
    }

    /**
     * Checks a comma-separated MDN list for a group. A missing account gives code 40. Too many
     * entries give code 48 with a message naming the limit. An entry that is not all digits gives
     * 48 without a message. An empty or null list, or a list that passes, gives -1. E.g. with a
     * stored limit of 2, "123,456,789" fails on count.
     */
    @Override
    public MessagingException validateCdgParams(long accountId, String mdnList) {
        super.validateCdgParams(accountId, mdnList);
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            return MessagingException.obtain(40);
        } else {
            if (!TextUtils.isEmpty(mdnList)) {
                String[] splitedList = mdnList.split(",");
                if (splitedList != null) {
                    int maxlength = Preference.getInt(
                            "mailing_list_length", accountId);

                    // String.split drops trailing empty strings, so "123,456," counts as two
                    // entries here.
                    if (splitedList.length > maxlength) {
                        String errorMsg = String.format(mContext.getResources().getString(
                                R.string.cdg_max_mdn_crossed_error), maxlength);
                        return MessagingException.obtain(48,
                                errorMsg);
                    }

                    for (String mdn : splitedList) {
                        // matches() requires the whole entry to be digits, so "123, 456" fails on
                        // the space and "1,,2" fails on the empty middle entry.
                        Matcher matcher = Pattern.compile("\\d+").matcher(mdn);
                        if (!matcher.matches()) {
                            return MessagingException.obtain(48);
                        }
                    }
                }
            }
        }
        return MessagingException.obtain(-1);
    }

    /**
     * Both a missing SEND_SMS permission and a SecurityException raised despite it end the same
     * way: a critical log entry and statusMessageReceived with code 32 and account id -1.
     */
    @Override
    public void sendStatusMessage(int subID) {
        if (PermissionUtil.hasPermission(Vmail.getAppContext(),
                EnumPermission.PERMISSION_SEND_SMS)) {

            try {
                mMsgController.sendStatusMessage(subID);
            } catch (SecurityException se) {
                se.printStackTrace();
                Log.e(TAG, "sendStatusMessage, exception even if send SMS permission is present");
                ServiceLogger.CriticalLogStats.logStats(
                        "Send Message fails even after valid permissions");
                mLegacyListener.statusMessageReceived(MessagingException
                        .obtain(32), -1L);
            }
        } else {
            Log.e(TAG, "sendStatusMessage, No send SMS permission");
            ServiceLogger.CriticalLogStats.logStats(
                    "Send Message fails due to insufficient permission");
            mLegacyListener.statusMessageReceived(MessagingException
                    .obtain(32), -1L);
        }
    }

    /**
     * Updates a group greeting. It checks the account and the group, rejects the upload when the
     * greeting's attachment would not fit in the server mailbox, asks the messaging controller to
     * update, then reads the updated group row to remove the group's previous greeting.
     */
    @Override
    public void updateCdg(long accountId, long cdgGroupId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        // A missing account is reported with code 40 and a missing group with code 47, both with
        // 4L as the message type.
        if (account == null) {
            Log.e(TAG, "account is null : updateCdg");
            mLegacyListener.uploadGreetingStatus(MessagingException
                            .obtain(40), 0L, accountId,
                    4L);
        } else {
            CdgGroup cdgGroup = CdgGroup.restoreCdgGroupWithId(mContext, cdgGroupId);
            if (cdgGroup != null) {
                VmailContent.Message msg = null;
                // When the group has no valid message key, msg stays null, no size check is made
                // and the controller receives -1L as the type.
                if (VmailContent.Message.isValidMessageId(cdgGroup.mMessageKey)) {
                    msg = VmailContent.Message.restoreMessageWithId(mContext, cdgGroup.mMessageKey);
                    VmailContent.Attachment[] attachmentInfos = msg == null ? null
                            : VmailContent.Attachment.restoreAttachmentsWithMessageId(
                            mContext, msg.mId);
                    if (attachmentInfos != null) {
                        // Check if file can be uploaded on server
                        if (VolteUtility.isServerMailboxSizeFull(
                                attachmentInfos[0].mSize, accountId)) {
                            mLegacyListener.uploadGreetingStatus(MessagingException
                                            .obtain(45),
                                    0L, accountId, msg.mType);
                            return;
                        }
                    }
                }

                mMsgController.updateCdg(accountId, cdgGroupId,
                        msg == null ? -1L : msg.mType, account);
                try {
                    // The inner catch closes the cursor on any failure, attaches a close failure
                    // as suppressed and rethrows. The outer catch only prints an Exception, so a
                    // failed query or delete does not undo the update already requested.
                    Cursor cursor = mContext.getContentResolver().query(
                            CdgGroup.UPDATED_CONTENT_URI, CdgGroup.CONTENT_PROJECTION,
                            "_id=?", new String[]{ Long.toString(cdgGroupId) }, null);

                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            CdgGroup cdgGroupInfo = VmailContent.getContent(cursor, CdgGroup.class);
                            // Deletion needs both a new greeting and a valid stored key in the
                            // updated row; the old message is deleted from the account's mailbox
                            // of type 6.
                            if (msg != null && VmailContent.Message.isValidMessageId(
                                    cdgGroupInfo.mMessageKey)) {
                                // Delete the previous greeting of the group unless it is
                                // the same message as the new one.
                                if (cdgGroupInfo.mMessageKey != msg.mId) {
                                    Log.i(TAG, "deleted msgId=" + cdgGroupInfo.mMessageKey);
                                    deleteMessageSync(accountId, new long[]{
                                                    cdgGroupInfo.mMessageKey},
                                            Mailbox.findMailboxOfType(
                                                    mContext, accountId, 6),
                                            true);
                                }
                            }
                        }
                    } catch (Throwable th) {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Throwable th1) {
                                th.addSuppressed(th1);
                            }
                        }
                        throw th;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "cdg group to be updated is null");
                mLegacyListener.uploadGreetingStatus(MessagingException
                                .obtain(47), 0L, accountId,
                        4L);
            }
        }
    }

    @Override
    public void getSpgUrl(long accountId, boolean showTc) {
        super.getSpgUrl(accountId, showTc);
        // Unlike the other VMG requests, this one makes no account check before asking VMG for the
        // SPG URL.
        vmgController.retrieveSpgUrl(accountId, showTc);
    }

    @Override
    public Class<?> getPasswordChangeFromSettingsClass() {
        return GreetingSetup.class;
    }
}
