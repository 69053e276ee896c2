/*
 * Adapts the default protocol to Google Fi voicemail. Message work goes through the
 * GoogleFiMessagingController singleton, VMG parameters come from a VmgController, and setup is
 * handled by GoogleFISetupActivity. Capability lookup, SPG URL, eligibility, terms and free-trial
 * calls defer to the base class, while SMS, CDG, status, mailing-list, authentication and
 * subscription-change calls do nothing. When the device is on Google Fi, deleting a message also
 * marks it deleted in the platform voicemail provider.
 */
package com.samsung.vvm.carrier.googlefi;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ICapability;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.VzwProtocolImpl;
import com.samsung.vvm.carrier.vzw.volte.capabilities.BasicPlanCapabilities;
import com.samsung.vvm.carrier.vzw.volte.capabilities.FreeTrialCapabilities;
import com.samsung.vvm.carrier.vzw.volte.capabilities.PremiumPlanCapabilities;
import com.samsung.vvm.carrier.vzw.volte.vmg.VmgController;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.CdgGroup;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.factory.DefaultProtocolAbsImpl;
import com.samsung.vvm.utils.Log;

import java.util.List;

public class GoogleFiProtocolImpl extends DefaultProtocolAbsImpl {
  private ICapability basicCapabilities = new BasicPlanCapabilities(-1);
  private ICapability freeTrialCapabilities = new FreeTrialCapabilities(-1);
  private ICapability premiumCapabilities = new PremiumPlanCapabilities(-1);
  private VmgController vmgController = null;

  public GoogleFiProtocolImpl(Context context, Controller.LegacyListener listener) {
    super(context, listener);
    TAG = "UnifiedVVM_" + VzwProtocolImpl.class.getSimpleName();
    // The listener is attached after the singleton is fetched, so events from the shared messaging
    // controller reach this protocol's legacy listener.
    mMsgController = GoogleFiMessagingController.getInstance(context, null);
    mMsgController.addListener(listener);
    vmgController = new VmgController(mContext, listener);
    parentSalesCode = "XAA";
  }

  @Override
  public ICapability getCapability(long accountId) {
    // Capabilities come from the inherited getSeCapability lookup for the account.
    return getSeCapability(accountId);
  }

  @Override
  public List<String> getVmsParamList() {
    return mMsgController.getVmsParamList();
  }

  @Override
  public List<String> getVmsParamList(int phoneCount) {
    return mMsgController.getVmsParamList(phoneCount);
  }

  @Override
  public void updateMailbox(long accountId, long mailboxId, boolean isMessageAvailable, boolean isFavouriteChange, boolean wasReadUnreadChanged, boolean isSmsOut) {
    // Only logs; no mailbox state is changed here.
    Log.i(TAG, ">> updateMailbox <<");
  }

  @Override
  public List<String> getVmgParamList() {
    return vmgController.getVmgParamList();
  }

  @Override
  public Class<?> getSubscriptionClass() {
    return GoogleFISetupActivity.class;
  }

  @Override
  public Class<?> getPasswordChangeFromSettingsClass() {
    return null;
  }

  @Override
  public void getSpgUrl(long accountId, boolean isApiAlreadyFailed) {
    super.getSpgUrl(accountId, isApiAlreadyFailed);
  }

  @Override
  public void processSms(String content) {

  }

  @Override
  public void eligibility(long accountId, boolean UIEligibilityCall) {
    super.eligibility(accountId, UIEligibilityCall);
  }

  @Override
  public void retrieveTcText(long accountId) {
    super.retrieveTcText(accountId);
  }

  @Override
  public void retrieveTcVersion(long accountId) {
    super.retrieveTcVersion(accountId);
  }

  @Override
  public void processDataSms(Intent intent, DumpManager dumpManager, long accountId) {

  }

  @Override
  public void retrieveFtNoOfDays(long accountId, boolean isApiAlreadyFailed, boolean fromSplash) {
    super.retrieveFtNoOfDays(accountId, isApiAlreadyFailed, fromSplash);
  }

  @Override
  public void sendStatusMessage(int status) {

  }

  @Override
  public void getMailingList(Account account, long opType) {

  }

  @Override
  public void updateCdg(long accountId, long messageId) {

  }

  @Override
  public void deleteCdg(Account account, CdgGroup cdgGroup, long cdgMsgId) {

  }

  @Override
  public MessagingException validateCdgParams(long accountId, String msg) {
    // The base check still runs, but the value returned is always MessagingException.obtain(-1).
    super.validateCdgParams(accountId, msg);
    return MessagingException.obtain(-1);
  }

  @Override
  public void cleanupDisconnectedCdgs(long messageId) {
  }

  @Override
  protected boolean isLegacyVoiceMailFormat(String content) {
    return false;
  }

  @Override
  public void authenticate(Account account) {

  }

  @Override
  public void handleUnsupportedFormatOnInbox(MessagingException cause, long accountId, Activity fromClass) {
    Log.i(TAG, "handleUnsupportedFormatOnInbox");
    // The error screen opens only when the account is in a provisioning error state; otherwise
    // nothing happens.
    if (VolteUtility.isProvisonStateError(accountId)) {
      Intent intent = VolteUtility.getNutErrorActivityIntent(fromClass, 6,
          cause, accountId);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      fromClass.startActivityForResult(intent, 12);
    }
  }

  @Override
  public boolean shouldDownloadAttachmentOnSync() {
    // Returning true makes attachments download during sync.
    return true;
  }

  @Override
  public void moveDeleteMessage(ContentResolver cr, Mailbox fromMailbox, Uri deleteUri, long messageUid,
                                long trashMailboxId) {
    Log.i(TAG, "moveDeleteMessage in GoogleFiProtocolImpl");
    if(VolteUtility.isGoogleFi()) {
        Uri nativeVvmUriForDeletedMessage = ContentUris.withAppendedId(NativeVVMUtils.ANDROID_PROVIDER_CONTENT_URI, messageUid);
        ContentValues cv = new ContentValues();
        cv.put(NativeVVMUtils.NativeVVMProviderColumns.FLAG_DELETED, true);
        cr.update(nativeVvmUriForDeletedMessage, cv, null, null);
    } else if (fromMailbox.mId != trashMailboxId && fromMailbox.mType != 3
        && !fromMailbox.isLocal()) {
      // Off Google Fi, a message in a remote mailbox that is neither the trash nor of type 3 is
      // moved to trash by rewriting its mailboxKey and kept. For example, from mailbox 5 with
      // trash 9 it moves to 9, while from mailbox 9 it falls through and is deleted.
      ContentValues cv = new ContentValues();
      cv.put("mailboxKey", trashMailboxId);
      cr.update(deleteUri, cv, null, null);
      return;
    }
    // Runs for Google Fi and for messages already in trash, of type 3 or in a local mailbox, and
    // removes the row for good.
    cr.delete(deleteUri, null, null);
  }

  @Override
  public void upgradeDowngradeSubscription(long accountId) {

  }
}
