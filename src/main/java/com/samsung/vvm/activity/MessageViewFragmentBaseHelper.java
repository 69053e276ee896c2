/*
 * Shows one voicemail message and manages its playback, transcript and notes. LoadMessageTask
 * opens the message in the background, then reloadUiFromMessage binds the header, transcript and
 * notes views. Next, either LoadAttachmentsTask hands each attachment to playAttachment, or the
 * Controller is asked to download the message first. ControllerResults keeps one wait-for-load
 * message id, so it can ignore results for other messages and restart loading once a download
 * reaches progress 100. A MessageObserver on the displayed message's content URI throttles change
 * notifications into ReloadMessageTask runs. The three tracked tasks share mTaskTracker, so
 * cancelAllTasks can stop them together with the observer, while SaveOrDeleteNotesTask writes
 * edited notes back on its own.
 */
package com.samsung.vvm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Throttle;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.mail.Address;
import com.samsung.vvm.common.provider.Contact;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.AttachmentUtilities;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.contact.ContactCache;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.debug.Preferences;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;
import com.samsung.vvm.view.MediaPlayer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

@SuppressLint({"LongLogTag", "SetTextI18n"})
public abstract class MessageViewFragmentBaseHelper extends Fragment {
  // Static, so every instance of the class reads the same context; it is used for resource
  // strings, drawables, attachment checks and provider queries.
  protected static Context mContext;
  // Built from MessageViewFragmentBase's simple name, so log lines from this helper and its
  // subclass share one tag.
  static final String TAG = "UnifiedVVM_" + MessageViewFragmentBase.class.getSimpleName();

  // The section for transcription tab contents in the VVM section flipper
  protected static int TRANSCRIPT_SECTION = 0;
  // Limit used for the notes counter text and for the maximum-length toast in NotesTextWatcher.
  protected static int MAX_NOTES_LENGTH = 200;

  // LoadMessageTask, LoadAttachmentsTask and ReloadMessageTask pass this tracker to their super
  // constructor, so cancelAllTasks can cancel all of them at once; SaveOrDeleteNotesTask is a
  // plain AsyncTask and is not tracked.
  protected final VmailAsyncTask.Tracker mTaskTracker = new VmailAsyncTask.Tracker();
  /**
   * The current account ID, or -1 if unknown (not loaded yet, etc...)
   */
  protected long mAccountId = -1L;
  /**
   * Id of the message we're referencing
   */
  protected long mMessageId = -1L;
  /**
   * MediaPlayer instance for managing audio playback
   */
  protected MediaPlayer mMediaPlayer;
  // Used to request message and attachment downloads, look up account capabilities and run pending
  // actions.
  protected Controller mController;
  protected ViewFlipper mVvmSectionFlipper;
  // Chooses between the main and secondary layouts in showContent, and which of the two favorite
  // icons bindMessageDetails shows.
  protected boolean mIsSecondaryPanel = false;
  // Passed to the player as the start-now flag; it is cleared when the screen is locked or any SIM
  // call is off hook, and after every playAttachment call.
  protected boolean mAutoPlay;
  // Together with mNote, restores unsaved note text: setNotesButtonText copies mNote into the
  // editor once and then clears both fields.
  protected boolean mRestore;
  /**
   * Set when marking the message as read is postponed.
   */
  protected boolean mDelayMarkAsRead;
  // Its wrappee is a ControllerResults, whose wait-for-load id links reloadUiFromMessage to later
  // download callbacks.
  protected ControllerResultUiThreadWrapper<ControllerResults> mControllerCallback;
  // Any value other than -1 makes LoadAttachmentsTask switch mAutoPlay on; playAttachment puts it
  // back to -1.
  protected long mForcePlayMessageId = -1L;
  // Action bar title; resetView and resetActionBar set it to the toolbar name, while
  // updateToolbarTitle and updateSenderName set it to the sender.
  protected String mTitle;
  protected LinearLayout mTranscriptSection;
  protected LinearLayout mTabLayout;
  protected LinearLayout mSecondary;
  protected RelativeLayout mInnerMainView;
  protected LinearLayout mMainView;
  // Set to true only when showContent picks the secondary panel layout.
  protected boolean mFinishOnBackPress;
  protected MessageObserver mMessageObserver;
  // When true, SaveOrDeleteNotesTask shows no toast and then clears the flag.
  protected boolean mIsDeleteOperation;
  // Starts as the no-op EmptyCallback, so calls through it need no null check; every boolean query
  // then returns false.
  protected MessageViewFragmentBase.Callback mCallback = EmptyCallback.INSTANCE;
  protected TextView mDateTimeView;
  protected TextView mduration;
  protected ImageButton mdelete;
  protected ImageButton mCall;
  protected ImageButton mInfo;
  protected ImageButton mFavoriteView;
  protected ImageButton mSecondaryFavoriteView;
  protected ImageView mMessageInfoIcon;
  protected NestedScrollView mTranscriptScrollView;
  protected TextView mTranscripView;
  protected ImageButton mPrivacyView;
  protected ImageButton mFaxView;
  protected TextView mNoNote;
  protected InputMethodManager mImm;
  protected Bitmap mContactBitmapPhoto;
  protected ImageButton mUrgentView;
  protected View mFaxButton;
  protected Toolbar mToolbar;
  protected TextView mMessageDetailTranscriptView;
  protected View mMessageView;
  protected View mLoadingProgress;
  // The detail* views mirror the main header views and receive the same text and listeners.
  protected ImageButton detailMessage;
  protected ImageButton detaildelete;
  protected TextView detailduration;
  protected TextView detailsender;
  protected TextView detailcontacttype;
  protected QuickContactBadge mFromBadge;
  protected QuickContactBadge detail_badge;
  protected TextView mContactTypeView;
  // Shown by showEmptyView and hidden again by resetView.
  protected View mNoSelectedVmail;
  // Pdf attachment of the displayed fax message
  protected VmailContent.Attachment mFaxFileAttachment;
  /**
   * The message currently being displayed.
   */
  protected VmailContent.Message mMessage;
  protected LinearLayout mNotesSection;
  protected TextView mNotesSubTitle;
  // Note text held for restoring into the editor; see mRestore.
  protected String mNote;
  protected EditText mNotesContent;
  // Shows the "count/MAX_NOTES_LENGTH" counter, for example "57/200".
  protected TextView mMaxLengthWarningText;
  protected Button mTranscriptButton;
  protected Button mNotesButton;
  protected LinearLayout mNotesSectionParent;
  protected LinearLayout mTranscriptUpgradeLayout;
  protected TextView mTranscriptUpgradeView;
  // Type of currently displayed mailbox used to choose the delete warning
  protected int mMailboxType;
  /**
   * True if the transcript section is to be shown.
   */
  private boolean transcriptionEnabled = ProtocolManager.getProtocol(-1L).getCapability(-1L).transcription();
  // Holds the last load-error dialog built in ControllerResults.loadMessageForViewCallback.
  private AlertDialog errorDialog = null;
  // showContent attaches this callback to whichever MediaPlayer view it selects, so player events
  // always reach this fragment.
  MediaPlayer.Callback playerCallback = new MediaPlayer.Callback() {
    @Override
    public void onPromptCompleted() {
      if (isEndPlayAll()) {
        markMessageAsRead();
        MessageViewFragmentBaseHelper.this.mController.processPendingActions();
        mDelayMarkAsRead = false;
        Activity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
          activity.finish();
        }
      }
    }

    @Override
    public void onPlaybackCompleted() {
      markMessageAsRead();
      if (isPlayAllMode()) {
        // In play-all mode the soft keyboard is hidden when a message finishes.
        handleKeyboard(true);
      }
      if (Logging.DEBUG_MEDIA_UI && Debug.DEBUG) {
        Log.i(TAG, "onPlaybackCompleted in MVF , ");
      }
      saveNotes(mMessageId);

      handlePlayBackComplete();
    }
  };

  // Chooses between notes and transcript according to the account's feature tier. A transcript
  // counts as ready when its result succeeded or is partial. transcriptionEnabled is only ever set
  // to true, so once it is on it stays on for later messages shown by this instance.
  // reloadUiFromMessage calls updateNotesVisibility and updateTranscriptSection afterwards, and
  // these can change the visibility set here.
  private void applyTranscriptFeatureState() {
    // Notes-only accounts still get the transcript when one is ready; otherwise only the notes
    // section is shown.
    if (VolteUtility.showNotesSectionOnly(mAccountId)) {
      if (!mMessage.isTrxResultSucceeded() && !mMessage.isTrxPartial()) { //if trx not ready
        showNotesOnly();
      } else {
        Log.i(TAG, "For non elgible customer transcription is present");
        mNotesSection.setVisibility(View.GONE);
        transcriptionEnabled = true;
        updateTranscriptSection();
      }
    } else if (VolteUtility.isBasicFeatureCode(mAccountId)) {
      // Basic-tier accounts show notes with no transcript until the transcript is ready.
      if (!mMessage.isTrxResultSucceeded() && !mMessage.isTrxPartial()) {//if trx not ready
        mNotesSection.setVisibility(View.VISIBLE);
        mTranscriptSection.setVisibility(View.GONE);
      } else {
        transcriptionEnabled = true;
        showOrHideTranscriptView();
      }
    } else if (VolteUtility.isPremiumFeatureCode(mAccountId) || VolteUtility.isFreeTrialFeatureCode(mAccountId)) {
      transcriptionEnabled = true;
      showOrHideTranscriptView();
    } else {
      showOrHideTranscriptView();
    }
  }

  // Fills the duration, SIM icon, contact type, urgency, privacy, fax and favorite views from the
  // message.
  private void bindMessageDetails(VmailContent.Message message) {
    String contactType = ContactCache.getInstance().getContactType(message.mFrom);
    // Splits seconds into minutes and remainder, so 125 seconds becomes "2 mins 05 secs" in both
    // duration views.
    long seconds = message.mMessageDuration;
    long minutes = seconds / 60;
    seconds %= 60L;
    String formattedDuration = String.format("%d mins %02d secs", minutes, seconds);
    mduration.setText(formattedDuration);
    detailduration.setText(formattedDuration);
    // Single-SIM devices drop the contact-type view's start margin; on other devices the SIM icon
    // of the message's account is shown instead.
    if (SubscriptionManagerUtil.isSingleSimDevice() || SubscriptionManagerUtil.isSingleSimDSDSDevice()) {
      ((ViewGroup.MarginLayoutParams) mContactTypeView.getLayoutParams()).setMarginStart(0);
    } else {
      Drawable simInfoIcon = Utility.getSimIconDrawable(mContext, message.mAccountKey);
      mMessageInfoIcon.setImageDrawable(simInfoIcon);
    }
    // A null or empty contact type shows "Unsaved, "; both branches keep the view visible and
    // append ", ".
    if (contactType == null || contactType.length() == 0) {
      mContactTypeView.setVisibility(View.VISIBLE);
      mContactTypeView.setText("Unsaved, ");
      detailcontacttype.setText("Unsaved, ");
    } else {
      mContactTypeView.setVisibility(View.VISIBLE);
      mContactTypeView.setText(contactType + ", ");
      detailcontacttype.setText(contactType + ", ");
    }

    int privacySetting = message.mFlags;
    boolean isUrgent = message.isUrgentMessage();
    boolean isFaxMessage = message.isFaxMessage();

    // The 0x38 mask keeps flag bits 3 to 5. getPrivacyIcon returns an icon only when exactly one
    // of them is set (8, 16 or 32), so 0 or a combination such as 24 hides mPrivacyView.
    Drawable privacyIcon = getPrivacyIcon(privacySetting & 0x38);
    mUrgentView.setVisibility(isUrgent ? View.VISIBLE : View.GONE);
    if (privacyIcon != null) {
      mPrivacyView.setVisibility(View.VISIBLE);
    } else {
      mPrivacyView.setVisibility(View.GONE);
    }
    mFaxView.setVisibility(isFaxMessage ? View.VISIBLE : View.GONE);

    // For a favorite message exactly one of the two star views is shown, chosen by the panel;
    // otherwise both are hidden.
    if (mMessage.mFlagFavorite) {

      if (!mIsSecondaryPanel) {
        mSecondaryFavoriteView.setVisibility(View.GONE);
        mFavoriteView.setVisibility(View.VISIBLE);
      } else {
        mSecondaryFavoriteView.setVisibility(View.VISIBLE);
        mFavoriteView.setVisibility(View.GONE);
      }
    } else {
      mFavoriteView.setVisibility(View.GONE);
      mSecondaryFavoriteView.setVisibility(View.GONE);
    }
  }

  // Visible false means GONE, not INVISIBLE. A null view is ignored, and setVisibility is called
  // only when the state actually changes.
  protected static void makeVisible(View v, boolean visible) {
    int visibility = visible ? View.VISIBLE : View.GONE;
    if (v != null && v.getVisibility() != visibility) {
      v.setVisibility(visibility);
    }
  }

  // Reads the per-sender show-images preference through the hosting activity.
  private boolean shouldShowImagesFor2(String email) {
    return Preferences.getPreferences(getActivity()).shouldShowImagesFor(email);
  }

  public long getAccountId() {
    return mAccountId;
  }

  /**
   * Disables the contact badge for messages without a sender, from an unknown sender or whose delivery failed.
   *
   * @return true if contact badge to be disabled, false otherwise.
   */
  protected boolean doDisableContactBadge() {
    return TextUtils.isEmpty(mMessage.mFrom) || "Unknown".equalsIgnoreCase(mMessage.mFrom) || mMessage.isDeliveryFailed();
  }

  // Prefers the cached contact's number and falls back to the raw sender string; returns null when
  // no message is loaded.
  protected String getContactNumber() {
    if (mMessage != null) {
      Contact contact = ContactCache.getInstance().retrieve(mMessage.mFrom);
      if (contact == null) {
        return mMessage.mFrom;
      }
      return contact.mContactNumber;
    }

    return null;
  }

  // Gets the current Message object being displayed or null if there is no message displayed.
  public final VmailContent.Message getMessage() {
    return mMessage;
  }

  // If the file is not on the device yet, this only requests the download and shows progress.
  // loadAttachmentCallback later reloads the attachments at progress 100, which brings the
  // attachment back here.
  private void playAttachment(VmailContent.Attachment attachment) {
    if (!Utility.attachmentExists(mContext, attachment)) {
      // Not downloaded yet; request it and show the progress
      mController.loadAttachment(attachment.mId, mMessageId, mAccountId);
      showContent(false, true);
      return;
    }
    showContent(true, false);
    String filePath = null;
    try {
      String contentUri = attachment.mContentUri;
      Uri uri;
      if (contentUri != null) {
        uri = Uri.parse(contentUri);
      } else {
        uri = null;
      }
      // Path choice: under isGoogleFi() the URI string itself; a file: URI gives its path;
      // anything else gives the app's local attachment file. Any exception is logged and leaves
      // filePath null.
      filePath = VolteUtility.isGoogleFi() ? uri.toString()
          : uri != null && "file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath()
          : AttachmentUtilities.getAttachmentFilename(mContext, attachment.mAccountKey, attachment.mId).getPath();
    } catch (Exception e) {
      Log.e(TAG, "e = " + e.getMessage());
    }
    // Non-audio attachments do not go to the player; a PDF shows the fax button and is kept in
    // mFaxFileAttachment.
    if (!isAudioFile(attachment) && !VolteUtility.isGoogleFi()) {
      if (isPdfAttachment(attachment)) {
        mFaxButton.setVisibility(View.VISIBLE);
        mFaxFileAttachment = attachment;
      }
    } else {
      // Outside play-all, auto-play is suppressed while the screen is locked or any SIM has a call
      // off hook.
      if (!isPlayAllMode()) {
        Log.i(TAG, " isNextPreviousMode() = " + isNextPreviousMode());
        if (VolteUtility.isScreenLocked(mContext) || ConnectionManager.getInstance() != null
            && ConnectionManager.getInstance().isAnySimCallStateOffHook()) {
          mAutoPlay = false;
        }
        mMediaPlayer.setVoiceMailFile(filePath, mAutoPlay, mMessageId);
      } else if (isPlayFirstMessage()) {
        // The play-all unread count is passed both as the quantity that picks the plural form and
        // as its format argument.
        String intro = getResources().getQuantityString(R.plurals.play_all_intro, getPlayAllUnreadCount(),
            getPlayAllUnreadCount());
        Log.i(TAG, " isPlayFirstMessage() , intro = " + intro);
        mMediaPlayer.setVoiceMailIntroAndFile(intro, filePath, true, mMessageId);
      } else if (isPlayNextMessage()) {
        Log.i(TAG, " isPlayNextMessage()  =true");
        mMediaPlayer.setVoiceMailIntroAndFile(getResources().getString(R.string.playall_intro_next_msg), filePath, true,
            mMessageId);
      }
      // The duration is stored in seconds and the player takes milliseconds, so 65 becomes 65000.
      mMediaPlayer.setMessageDuration(mMessage.mMessageDuration * 1000L);
      mMediaPlayer.setEnabled(true);
      mMediaPlayer.updateHandOverPosition();
    }
    // Because both are reset after every attachment, only the first attachment in a
    // LoadAttachmentsTask loop can inherit an auto-play request.
    mAutoPlay = false;
    mForcePlayMessageId = -1L;
  }

  // Runs LoadAttachmentsTask again for the displayed message, reading its full attachment list.
  private void loadAttachments(long attachmentId) {
    new LoadAttachmentsTask().executeParallel(mMessage.mId);
  }

  // Per-account boolean preference stored under "show_upgrade_message".
  private boolean shouldShowUpgradeMessage() {
    return Preference.getBoolean("show_upgrade_message", getAccountId());
  }

  // Reads Fragment's private mNextAnim field by reflection, loads that animation resource and uses
  // its duration. A missing field, access failure or unresolvable resource id is logged, and
  // defValue is returned.
  private static long getNextAnimationDuration(Fragment fragment, long defValue) {
    try {
      final Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
      nextAnimField.setAccessible(true);
      // Extract the value of the next animation from the parent.
      final int nextAnimResource = nextAnimField.getInt(fragment);
      final Animation nextAnim = AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimResource);
      // ...and if all went well, we'll try to override the duration with the duration of the parent's animation.
      defValue = (nextAnim == null) ? defValue : nextAnim.getDuration();
    } catch (final NoSuchFieldException | IllegalAccessException | Resources.NotFoundException e) {
      Log.w(TAG, "Unable to load next animation from parent.", e);
    }
    return defValue;
  }

  // Called from updateHeaderView with mMessageView.
  protected abstract void initializeFavoriteButton(View view);

  // Maps the masked privacy bits to an icon; a null result hides the privacy view in
  // bindMessageDetails.
  private Drawable getPrivacyIcon(final int privacySettings) {
    Resources res = getActivity().getResources();
    if (res == null) {
      return null;
    }
    switch (privacySettings) {
      case 8:
        return res.getDrawable(R.drawable.vvm_sub_icon_private);
      case 16:
        return res.getDrawable(R.drawable.vvm_sub_icon_private);
      case 32:
        return res.getDrawable(R.drawable.vvm_sub_icon_private);
    }
    return null;
  }

  // Resolves the text to show: under isGoogleFi() the "Transcript not available" text becomes
  // empty, and any other non-empty transcript is returned unchanged. An empty transcript gives an
  // empty string for non-premium accounts, and otherwise a no-transcription message whose wording
  // depends on isTmkTmbOnSlot for slot 0.
  private String getTranscriptText(final String transcription, final int flags, final int type, final long accountId) {
    if (VolteUtility.isGoogleFi()) {
      if ("Transcript not available".equalsIgnoreCase(transcription)) {
        return "";
      }
    }

    if (!TextUtils.isEmpty(transcription)) {
      return transcription;
    }

    if (!VmailContent.Message.isMessageTypePremium(flags, type) && !VolteUtility.isPremiumFeatureCode(accountId)
        && !VolteUtility.isFreeTrialFeatureCode(accountId)) {
      return "";
    } else {
      return VolteUtility.isTmkTmbOnSlot(mContext, 0) ? mContext.getString(R.string.No_transcription_Available) : mContext.getString((R.string.no_transcription_text));
    }
  }

  // Called on a background thread by LoadMessageTask; a null result is treated as a deleted
  // message.
  protected abstract VmailContent.Message openMessageSync(AppCompatActivity activity);

  // ReloadMessageTask calls this; by default it opens the message the same way as the first load.
  protected VmailContent.Message reloadMessageSync(AppCompatActivity activity) {
    return openMessageSync(activity);
  }

  // mMessage and mAccountId are set first because every update method below reads them. The
  // message is then either handed to LoadAttachmentsTask or marked as awaited while the controller
  // downloads it.
  protected void reloadUiFromMessage(VmailContent.Message message, boolean autoPlay) {
    mMessage = message;
    mAccountId = message.mAccountKey;

    // Watch the message for changes
    mMessageObserver.register(ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, message.mId));

    updateHeaderView(mMessage);
    updateTranscriptView(mMessage);
    if (!VolteUtility.isGoogleFi()) {
      updateNotesView(mMessage, true);
      setNotesButtonText(mMessage.mNotesContent);
    }
    // These three run in order, and a later call can override visibility set by an earlier one.
    applyTranscriptFeatureState();
    updateNotesVisibility();
    updateTranscriptSection();
    final ControllerResults callback = mControllerCallback.getWrappee();

    // If the message isn't fully loaded, set the waiting for load message id, and call loadMessage() which will wait
    // for data to be backfilled.
    if (callback.getwaitForLoadMessageId() == message.mId) {
      // The options menu is rebuilt when this message is the one the controller is already
      // loading.
      getActivity().invalidateOptionsMenu();
    }
    // A loaded message (mFlagLoaded == 1), or any message when auto-play is off, goes straight to
    // attachment loading. Otherwise its id is stored as awaited and the download result arrives in
    // ControllerResults.loadMessageForViewCallback.
    if (!autoPlay || message.mFlagLoaded == 1) {
      Address[] from = Address.unpack(mMessage.mFrom);
      {
        for (Address senderAddress : from) {
          String senderEmail = senderAddress.getAddress();
          if ((shouldShowImagesFor2(senderEmail))) {
            break;
          }
        }
      }
      callback.setWaitForLoadMessageId(-1L);
      new LoadAttachmentsTask().executeParallel(mMessage.mId);
    } else {
      // Set message as waiting for load, and request download
      callback.setWaitForLoadMessageId(message.mId);
      mController.loadMessageForView(message.mAccountKey, message.mId);
    }

    // For an unheard mailbox whose transcript is ready, marking read is postponed; in every other
    // case the status bar may be hidden instead.
    if (mCallback != null && mCallback.isMailBoxUnheard() && (mMessage.isTrxResultSucceeded() || mMessage.isTrxPartial())) {
      updateFavoriteContentDescription();
      mDelayMarkAsRead = true;
    } else {
      updateFavoriteContentDescription();
      hideStatusBar();
    }
  }

  // Hook for subclasses; empty by default.
  protected void updateFavoriteContentDescription() {
  }

  // When notes are supported and not under isGoogleFi(), the notes-only layout hides the
  // transcript section. updateTranscriptSection runs next in reloadUiFromMessage and may show it
  // again.
  private void updateNotesVisibility() {
    if (ProtocolManager.getProtocol(-1L).getCapability(-1L).isNotesSupported() && !VolteUtility.isGoogleFi()) {
      showNotesOnly();
    } else {
      mNotesSectionParent.setVisibility(View.GONE);
      mNotesButton.setVisibility(View.GONE);
    }
  }

  private void showNotesOnly() {
    mNotesSection.setVisibility(View.VISIBLE);
    mTranscriptSection.setVisibility(View.GONE);
    mTranscriptButton.setVisibility(View.GONE);
  }

  // Any one of three conditions shows the transcript: the enabled flag, a transcript accepted by
  // googleFiTranscript, or V2T enabled for the account. The flipper's animations are cleared first
  // so the switch to the transcript child happens instantly.
  private void updateTranscriptSection() {
    if (transcriptionEnabled || VolteUtility.googleFiTranscript(mMessage.mTranscription) || Controller.getInstance(Vmail.getAppContext()).getCapability(mAccountId).isV2TEnabled()) {
      mTranscriptSection.setVisibility(View.VISIBLE);
      mTranscriptButton.setVisibility(View.VISIBLE);
      mVvmSectionFlipper.setInAnimation(null);
      mVvmSectionFlipper.setOutAnimation(null);
      mVvmSectionFlipper.setDisplayedChild(TRANSCRIPT_SECTION);
    } else {
      mTranscriptSection.setVisibility(View.GONE);
      mTranscriptButton.setVisibility(View.GONE);
    }
  }

  // Only sets the badge backgrounds. A contact with a photo gets none, because the photo is drawn
  // as the badge image; a contact without one, or an unknown number, gets a generated image using
  // contact id 0 and the raw number.
  private void updateContactBadge(String from) {
    Contact contact = ContactCache.getInstance().retrieve(from);

    if (contact != null) {
      if (contact.mPhotoData == null) {
        mFromBadge.setBackground((VolteUtility.getRandomContactBadgeImage(mContext, contact.mContactId, contact.mContactName)));
        detail_badge.setBackground((VolteUtility.getRandomContactBadgeImage(mContext, contact.mContactId, contact.mContactName)));
      } else {
        mFromBadge.setBackground(null);
        detail_badge.setBackground(null);
      }
    } else {
      detail_badge.setBackground((VolteUtility.getRandomContactBadgeImage(mContext, 0L, from)));
      mFromBadge.setBackground((VolteUtility.getRandomContactBadgeImage(mContext, 0L, from)));
    }
  }

  /**
   * Asks for confirmation before deleting the displayed message.
   */
  private void onDeleteClicked() {
    // Ids of 0 or below, including the default -1 before a load, ignore the click.
    if (mMessageId <= 0L) {
      return;
    }

    // The warning text depends on the device, and mailbox types 11 and 6 override that choice.
    int warningResId = DeviceConfig.isUpgradedDevice() ? R.string.delete_warning : R.string.delete_warning_single_message_new;
    if (11 == mMailboxType) {
      warningResId = R.string.delete_warning_single_message_new;
    } else if (6 == mMailboxType) {
      warningResId = R.string.delete_warning_for_trash;
    }

    // The count argument 1 fills the single-message warning text.
    final String message = getResources().getString(warningResId, 1);

    mCallback.showDeleteDialog(null, message, mMessageId);
  }

  // Switches to fullscreen only in landscape, outside multi-window mode, and when the display
  // device type is 5.
  protected void hideStatusBar() {
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
        && !UiUtilities.isMultiWindowModeEnabled() && UiUtilities.getDisplayDeviceType(getActivity().getResources()) == 5) {
      getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  // Compares the MIME type case-insensitively; a null type is not a PDF.
  private boolean isPdfAttachment(VmailContent.Attachment attachment) {
    String attachmentMimeType = attachment.mMimeType;
    return attachmentMimeType != null && attachmentMimeType.equalsIgnoreCase("application/pdf");
  }

  // Compares the trimmed editor text with the trimmed stored note, ignoring case, so "Call back "
  // and "call back" count as unchanged.
  private boolean isNotesChanged() {
    String currentNotes = mNotesContent != null && mNotesContent.getText() != null ? mNotesContent.getText().toString().trim() : "";
    String originalNotes = "";
    if (mMessage != null && mMessage.mNotesContent != null) {
      originalNotes = mMessage.mNotesContent.trim();
    }

    return !currentNotes.equalsIgnoreCase(originalNotes);
  }

  // While the parent fragment is being removed, this fragment's exit animation is an alpha 1-to-1
  // no-op lasting as long as the parent's next animation (500 ms if unknown). The content
  // therefore stays visible during the parent's transition.
  @Override
  public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
    final Fragment parent = getParentFragment();
    if (!enter && parent != null && parent.isRemoving()) {
      final Animation out = new AlphaAnimation(1F, 1F);
      out.setDuration(getNextAnimationDuration(parent, 500L));
      return out;
    }
    return super.onCreateAnimation(transit, enter, nextAnim);
  }

  /**
   * Returns if the play all mode  is enabled.
   *
   * @return True if play all mode is enabled, false otherwise.
   */
  protected abstract boolean isPlayAllMode();

  /**
   * Sets the current state of playing messages.
   *
   * @param state indication of the current state of play all.
   */
  protected abstract void setPlayAllMode(int state);

  // The play-all queries below let the subclass report the current step of play-all;
  // playAttachment uses them to pick the intro prompt.
  protected abstract boolean isPlayFirstMessage();

  protected abstract boolean isPlayNextMessage();

  protected abstract boolean isNextPreviousMode();

  protected abstract boolean isEndPlayAll();

  protected abstract int getPlayAllUnreadCount();

  // In play-all, it tries to move to an older message. If none is left, it plays the
  // end-of-mailbox prompt, sets play-all state 4 and returns without marking read, leaving that to
  // onPromptCompleted. Outside play-all, the message is marked read only when the callback reports
  // an unheard mailbox, which EmptyCallback never does.
  public void handlePlayBackComplete() {
    Log.i(TAG, ">>>>>>>>>> handlePlayBackComplete <<<<<<<<<<<<<<");
    if (isPlayAllMode()) {
      if (!mCallback.onMoveToOlder()) {
        // No more messages in this folder, play a prompt now asking to move to the next folder
        mMediaPlayer.playPrompt(getResources().getQuantityString(R.plurals.play_all_intro_eom, getPlayAllUnreadCount()));
        setPlayAllMode(4);
        return; // Need to return here.
      }
    } else {
      if (!mCallback.isMailBoxUnheard()) {
        return;
      }
    }
    markMessageAsRead();
    mDelayMarkAsRead = false;
  }

  // Same comparison as isNotesChanged, but the stored note is read from the provider by id on the
  // calling thread.
  protected boolean isTextChanged(long messageId) {

    String currentNotes = mNotesContent != null && mNotesContent.getText() != null ? mNotesContent.getText().toString().trim() : "";
    String originalNotes = "";
    final VmailContent.Message message = VmailContent.Message.restoreMessageWithId(Vmail.getAppContext(), messageId);
    if (message != null && message.mNotesContent != null) {
      originalNotes = message.mNotesContent.trim();
    }

    return !currentNotes.equalsIgnoreCase(originalNotes);

  }

  // Does nothing when no view in the activity has focus.
  public void handleKeyboard(boolean isHide) {

    View view = getActivity().getCurrentFocus();
    if (view == null)
      return;
    if (isHide)
      mImm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    else
      mImm.showSoftInput(view, 0);

  }

  // A photo becomes a rounded thumbnail; a saved contact without a photo gets a letter tile of its
  // name's first letter in upper case ("anna" gives "A"); otherwise the badge is left unchanged.
  protected void loadContactDetails() {
    if (mMessage != null && mMessage.mFrom != null) {
      Contact contact = ContactCache.getInstance().retrieve(mMessage.mFrom);

      if (contact != null) {
        if (contact.mPhotoData != null) {
          mFromBadge.setImageDrawable(RoundedBitmapDrawableFactory.create(mContext
                  .getResources(),
              VolteUtility.createContactThumbnail(BitmapFactory.decodeByteArray(contact.mPhotoData, 0, contact.mPhotoData.length))));
        } else {
          if (contact.isPresentInContacts()) {
            mFromBadge.setImageDrawable(new LetterTileAvatar(mContext, contact.mContactName.substring(0, 1).toUpperCase()));
          }
        }
      }
    }

  }

  // Resets the badges to their default image first, then applies the contact's own image on top.
  protected void refreshContactViews() {
    if (!isMessageOpen()) {
      return;
    }
    initContactStatusViews();
    loadContactDetails();
  }

  protected abstract boolean isUsingTwoPane();

  protected final boolean isMessageOpen() {
    return mMessage != null;
  }

  protected void onMessageShown(long messageId, Mailbox mailbox) {
  }

  // Counts as audio only for MIME type audio/amr and only when the file is already on the device.
  protected boolean isAudioFile(VmailContent.Attachment attachment) {
    String attachmentMimeType = attachment.mMimeType;
    return attachmentMimeType != null && attachmentMimeType.equalsIgnoreCase("audio/amr")
        && Utility.attachmentExists(mContext, attachment);
  }

  // Hook for subclasses; empty by default.
  protected void markMessageAsRead() {
  }

  // Needs a mailbox for the id and a valid message id. An empty note resets the counter to
  // "0/MAX_NOTES_LENGTH" and shows the no-note placeholder. An unchanged note returns before
  // anything is written. Otherwise the subtitle and button are updated at once, and the trimmed
  // note plus the current time go to SaveOrDeleteNotesTask.
  public void saveNotes(long id) {
    Mailbox mailbox = Mailbox.getMailboxForMessageId(mContext, id);
    if (mailbox != null) {
      if (!VmailContent.Message.isValidMessageId(id)) {
        Log.e(TAG, ">>>>>> saveNotes. Invalid MsgId");
        return;
      }
      if (TextUtils.isEmpty(mNotesContent.getText().toString().trim())) {
        String countText = String.format("%d", 0) + "/" + MAX_NOTES_LENGTH;
        mMaxLengthWarningText.setText(countText);
        mNotesContent.setText("");
        mNotesContent.setCursorVisible(false);
        mNoNote.setVisibility(View.VISIBLE);
      } else {
        mNotesContent.setSelection(mNotesContent.getText().length());
      }

      if (!isTextChanged(id)) {
        return;
      }
      String currentNote = "";
      if (!TextUtils.isEmpty(mNotesContent.getText().toString())) {
        currentNote = mNotesContent.getText().toString();

        // A note under 200 characters without a trailing space gets one in the editor, so "hi"
        // shows as "hi " with the cursor at the end; the stored value is trimmed back to "hi".
        if (!currentNote.endsWith(" ") && currentNote.length() < 200) {
          mNotesContent.setText(currentNote + " ");
          mNotesContent.setSelection(mNotesContent.getText().length());
          currentNote += " ";
        }
      }

      long currentTime = new Date().getTime();
      setNotesButtonText(currentNote);
      mNotesSubTitle.setText(getNotesDateFormat(currentTime));
      String notesSavedMsg = Vmail.getAppContext().getString(R.string.notes_saved);
      String notesNotSavedMsg = Vmail.getAppContext().getString(R.string.notes_not_saved);
      new SaveOrDeleteNotesTask(notesSavedMsg, notesNotSavedMsg, currentTime, id).execute(currentNote.trim());
    } else {
      Log.e(TAG, " Mailbox with MsgId not exists");
    }
  }

  // A null date returns null and 0 means now. The pattern gives the abbreviated weekday, month and
  // day followed by 12-hour time with an AM/PM marker, in the default locale.
  public String getNotesDateFormat(Long date) {
    if (null == date) {
      return null;
    }

    if (date == 0) {
      date = new Date().getTime();
    }

    return new SimpleDateFormat("EEE, MMM dd h:mm a").format(date);
  }

  // Restored text in mNote takes precedence over the stored note. An empty note shows the add-note
  // label and the placeholder; otherwise the edit label is shown, and a pending restore is written
  // once with a trailing space.
  protected void setNotesButtonText(String textFromDb) {

    String notes = textFromDb != null ? textFromDb.trim() : textFromDb;

    if (mRestore && !TextUtils.isEmpty(mNote)) {
      notes = mNote;
    }

    if (TextUtils.isEmpty(notes)) {

      mNotesContent.setCursorVisible(false);
      mNotesButton.setText(R.string.notes_button_text);
      mNotesButton.setContentDescription(getResources().getString(R.string.notes_button_text));
      mNoNote.setVisibility(View.VISIBLE);
    } else {
      mNotesButton.setText(R.string.notes_button_edit_text);
      mNotesButton.setContentDescription(getResources().getString(R.string.notes_button_edit_text));
      mNoNote.setVisibility(View.GONE);
      mNotesContent.setCursorVisible(true);
      if (mRestore && !TextUtils.isEmpty(mNote)) {
        mNotesContent.setText(mNote + " ");
        mNotesContent.setSelection(mNotesContent.getText().length());
        mRestore = false;
        mNote = "";
      }
    }

  }

  // The null check on mTranscriptSection applies only when transcription is off.
  protected void showOrHideTranscriptView() {
    if (transcriptionEnabled) {
      mNotesSection.setVisibility(View.GONE);
      mTranscriptSection.setVisibility(View.VISIBLE);
    } else if (mTranscriptSection == null) {
      return;
    } else {
      mTranscriptSection.setVisibility(View.GONE);
    }
  }

  // Call and message buttons are hidden for unknown senders and, under isGoogleFi(), for the
  // sender "-1". The method then binds details, favorite state, date and badge, and rebuilds the
  // options menu.
  protected void updateHeaderView(VmailContent.Message message) {

    if (message == null) {
      return;
    }

    if (doDisableContactBadge()) {
      mFromBadge.setClickable(false);
    } else {
      mFromBadge.setClickable(true);
    }
    detail_badge.setClickable(false);

    if (message.isDeliveryFailed()) {
      mContext.getString(R.string.voiceMail_to);
    }

    if (!(VolteUtility.isGoogleFi() && getContactNumber().equalsIgnoreCase("-1")) && !VolteUtility.isUnknownSender(getContactNumber())) {

      mCall.setVisibility(View.VISIBLE);
      detailMessage.setVisibility(View.VISIBLE);

    } else {

      mCall.setVisibility(View.GONE);
      detailMessage.setVisibility(View.GONE);

    }
    bindMessageDetails(message);
    initializeFavoriteButton(mMessageView);
    setStarContentDescription();
    mFromBadge.setContentDescription(mContext.getString(R.string.view_contact_action));
    detail_badge.setContentDescription(mContext.getString(R.string.view_contact_action));
    mDateTimeView.setText(Utility.formatDate(message.mTimeStamp));
    getActivity().invalidateOptionsMenu();
    updateContactBadge(message.mFrom);
  }

  protected abstract void setStarContentDescription();

  // In the primary panel, the action bar goes back to mTitle, and resetActionBar optionally swaps
  // in the app title. Unregistering the observer stops reloads for the old message, and the
  // tracked tasks are cancelled with interruption.
  protected void cancelAllTasks(boolean resetActionBar) {
    if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
      Log.i(TAG, " cancelAllTasks");
    }

    if (!mIsSecondaryPanel) {
      Activity activity = (Activity) getActivity();
      if (activity != null) {
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
          actionBar.setTitle(mTitle);
          actionBar.setSubtitle(null);
        }
      }
    }

    if (resetActionBar) {
      resetActionBar();
    }

    // Stop observers
    mMessageObserver.unregister();

    // Stop all pending tasks
    mTaskTracker.cancellAllInterrupt();
  }

  // Sets mTitle to the toolbar name and clears the subtitle.
  public void resetActionBar() {
    Log.i(TAG, "resetActionBar");

    mTitle = getResources().getString(R.string.toolbar_name);

    Activity activity = (Activity) getActivity();
    if (activity != null) {
      AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
      ActionBar actionBar = appCompatActivity.getSupportActionBar();
      if (actionBar != null) {
        actionBar.setTitle(mTitle);
        actionBar.setSubtitle(null);
      }
    }
  }

  // A failed delivery is prefixed with the voiceMail_to string. The cached formatted number is
  // preferred over the raw sender. "unknown" in any case becomes "Unknown", and "-1" under
  // isGoogleFi() becomes "Private number". The result goes into detailsender and the title, and
  // the contact type becomes the subtitle.
  protected void updateToolbarTitle() {
    if (mMessage == null) {
      return;
    }
    boolean deliveryFailed = mMessage.isDeliveryFailed();
    StringBuilder builder = new StringBuilder();
    if (deliveryFailed) {
      builder.append(mContext.getString(R.string.voiceMail_to));
    }
    ContactCache cache = ContactCache.getInstance();
    String contactType = cache.getContactType(mMessage.mFrom);
    String formattedNumber = cache.getFormattedContactNumber(mMessage.mFrom);
    String sender = null;
    if (formattedNumber != null || (formattedNumber = mMessage.mFrom) != null) {
      sender = builder.append(formattedNumber).toString();
    }
    if (sender == null) {
      return;
    }
    if (sender.equalsIgnoreCase("unknown")) {
      sender = "Unknown";
    }
    if (VolteUtility.isGoogleFi() && sender.equalsIgnoreCase("-1")) {
      sender = "Private number";
    }
    detailsender.setText(sender);
    mTitle = sender;
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    if (activity != null) {
      ActionBar actionBar = activity.getSupportActionBar();
      if (actionBar != null) {
        actionBar.setTitle(mTitle);
        actionBar.setSubtitle(contactType);
      }
    }
  }

  // Same title rules as updateToolbarTitle, but detailsender is not touched.
  protected void updateSenderName() {
    if (getMessage() == null) {
      return;
    }
    boolean deliveryFailed = getMessage().isDeliveryFailed();
    StringBuilder builder = new StringBuilder();
    if (deliveryFailed) {
      builder.append(mContext.getString(R.string.voiceMail_to));
    }
    ContactCache cache = ContactCache.getInstance();
    String contactType = cache.getContactType(getMessage().mFrom);
    String formattedNumber = cache.getFormattedContactNumber(getMessage().mFrom);
    String sender = builder.append(formattedNumber == null ? getMessage().mFrom : formattedNumber).toString();
    if (sender == null) {
      return;
    }
    if (sender.equalsIgnoreCase("unknown")) {
      sender = "Unknown";
    }
    mTitle = VolteUtility.isGoogleFi() && sender.equalsIgnoreCase("-1") ? "Private number" : sender;
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    if (activity != null) {
      ActionBar actionBar = activity.getSupportActionBar();
      if (actionBar != null) {
        actionBar.setTitle(mTitle);
        actionBar.setSubtitle(contactType);
      }
    }
  }

  // The subtitle comes from the notes date, where 0 shows the current time. On initialization, a
  // non-empty note is followed by two spaces and the cursor is moved to the end.
  protected void updateNotesView(VmailContent.Message message, boolean isInitialized) {
    if (ProtocolManager.getProtocol(-1L).getCapability(-1L).isNotesSupported()) {
      mNotesSubTitle.setText(getNotesDateFormat(message.mNotesDate));
      if (isInitialized) {
        mNotesContent.setText(message.mNotesContent);
        if (mNotesContent.getText().toString().trim().length() > 0) {
          mNotesContent.append("  ");
        }

        mNotesContent.setSelection(mNotesContent.getText().length());
      }
    }
  }

  // Clears the empty-state view, the postponed mark-as-read and the badge images before a message
  // is shown.
  protected void resetView() {
    mTitle = getResources().getString(R.string.toolbar_name);

    makeVisible(mNoSelectedVmail, false);
    mDelayMarkAsRead = false;
    initContactStatusViews();
  }

  // Same priority as loadContactDetails, but it covers both badges and clears their overlays. It
  // returns early once a photo or letter tile is set; otherwise both badges fall back to the
  // default image.
  protected void showDefaultQuickContactBadgeImage() {
    if (mMessage != null && mMessage.mFrom != null) {
      Contact contact = ContactCache.getInstance().retrieve(mMessage.mFrom);
      if (contact != null) {
        if (contact.mPhotoData != null) {
          mFromBadge.setImageDrawable(RoundedBitmapDrawableFactory.create(mContext
                  .getResources(),
              VolteUtility.createContactThumbnail(BitmapFactory.decodeByteArray(contact.mPhotoData, 0, contact.mPhotoData.length))));
          detail_badge.setImageDrawable(RoundedBitmapDrawableFactory.create(mContext
                  .getResources(),
              VolteUtility.createContactThumbnail(BitmapFactory.decodeByteArray(contact.mPhotoData, 0, contact.mPhotoData.length))));

          detail_badge.setOverlay(null);
          mFromBadge.setOverlay(null);
          return;
        } else {
          if (contact.isPresentInContacts()) {
            mFromBadge.setImageDrawable(new LetterTileAvatar(mContext, contact.mContactName.substring(0, 1).toUpperCase()));
            mFromBadge.setOverlay(null);
            detail_badge.setImageDrawable(new LetterTileAvatar(mContext, contact
                .mContactName.substring(0, 1).toUpperCase()));
            detail_badge.setOverlay(null);
            return;
          }
        }
      }
    }
    if (mFromBadge != null) {
      mFromBadge.setImageDrawable(mContext.getDrawable(R.drawable.contacts_default_image_small));
      mFromBadge.setOverlay(null);
    }
    detail_badge.setImageDrawable(mContext.getDrawable(R.drawable.contacts_default_image_small));
    detail_badge.setOverlay(null);
  }

  protected void initContactStatusViews() {

    showDefaultQuickContactBadgeImage();

  }

  public View getmLoadingProgress() {
    return mLoadingProgress;
  }

  public void setmLoadingProgress(View mLoadingProgress) {
    this.mLoadingProgress = mLoadingProgress;
  }

  // Picks the layout and reassigns mMediaPlayer to the player view inside it, so the callback is
  // attached again on every call. The secondary panel shows the info button whenever any premium
  // or transcript condition holds. It shows the detail transcript only with the transcription
  // capability or under isGoogleFi().
  protected void showContent(boolean showContent, boolean showProgress) {
    Log.i(TAG, "showContent, mIsSecondaryPanel = " + mIsSecondaryPanel + ", mMediaPlayer = " + mMediaPlayer);
    resetView();
    updateSenderName();
    updateToolbarTitle();
    if (mIsSecondaryPanel) {
      makeVisible(mMainView, false);
      makeVisible(mSecondary, true);
      mMediaPlayer = (MediaPlayer) mMessageView.findViewById(R.id.media_player_layout);
      makeVisible(mToolbar, false);
      boolean showInfo = VolteUtility.googleFiTranscript(mMessage.mTranscription)
          || VmailContent.Message.isMessageTypePremium(mMessage.mFlags, mMessage.mType)
          || VolteUtility.isPremiumFeatureCode(mMessage.mAccountKey)
          || VolteUtility.isFreeTrialFeatureCode(mMessage.mAccountKey)
          || ProtocolManager.getProtocol(mMessage.mAccountKey).getCapability(mMessage.mAccountKey).isV2TEnabled();
      makeVisible(mInfo, showInfo);
      String transcript = getTranscriptText(mMessage.mTranscription, mMessage.mFlags, mMessage.mType, mMessage.mAccountKey);
      if (!Controller.getInstance(Vmail.getAppContext()).getCapability(mAccountId).transcription()
          && !VolteUtility.isGoogleFi()) {
        mMessageDetailTranscriptView.setVisibility(View.GONE);
      } else {
        mMessageDetailTranscriptView.setVisibility(View.VISIBLE);
        mMessageDetailTranscriptView.setText(transcript);
      }
      mFinishOnBackPress = true;
    } else {
      makeVisible(mMainView, true);
      makeVisible(mSecondary, false);
      mMediaPlayer = (MediaPlayer) mInnerMainView.findViewById(R.id.media_player_layout);
      makeVisible(mToolbar, true);
      mFinishOnBackPress = false;
    }
    mMediaPlayer.setCallback(playerCallback);
    makeVisible(mMediaPlayer, showContent);
    makeVisible(mVvmSectionFlipper, showContent);
    // (false, true) shows only the progress view, as during a download; (true, false) shows the
    // player and sections with no progress.
    makeVisible(getmLoadingProgress(), !showContent && showProgress);
    // Both delete buttons get their listeners again on every call.
    detaildelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onDeleteClicked();
      }
    });
    mdelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onDeleteClicked();
      }
    });
  }

  // Hides both the transcript text and the upgrade prompt.
  protected void showEmptyTranscriptView() {
    mTranscriptScrollView.setVisibility(View.GONE);
    mTranscriptUpgradeLayout.setVisibility(View.GONE);

  }

  public void showEmptyView() {
    makeVisible(mMainView, false);
    makeVisible(mNoSelectedVmail, true);
    makeVisible(mSecondary, false);
    makeVisible(mToolbar, false);
  }

  // Three cases: a transcript accepted by googleFiTranscript is shown directly; an account needing
  // an upgrade shows the upgrade text only when the preference allows it; otherwise the
  // capability's transcription string is shown with links. In that last case the sender badge is
  // hidden when the string is one of the two no-transcription texts.
  protected void updateTranscriptView(VmailContent.Message message) {
    if (VolteUtility.googleFiTranscript(mMessage.mTranscription)) {
      mTranscriptUpgradeLayout.setVisibility(View.GONE);
      mTranscripView.setText(getTranscriptText(mMessage.mTranscription, mMessage.mFlags, mMessage.mType, mMessage.mAccountKey));
      mTranscriptScrollView.setVisibility(View.VISIBLE);
    } else if (mController.getCapability(message.mAccountKey).showUpgradeMessage(message)) {
      if (shouldShowUpgradeMessage()) {
        mTranscriptScrollView.setVisibility(View.GONE);
        mTranscriptUpgradeView.setText(mController.getCapability(message.mAccountKey).getTranscriptionString(getActivity(), message));
        mTranscriptUpgradeLayout.setVisibility(View.VISIBLE);
      } else {
        showEmptyTranscriptView();
      }
    } else {
      mTranscriptUpgradeLayout.setVisibility(View.GONE);
      mTranscripView.setText(mController.getCapability(message.mAccountKey).getTranscriptionString(getActivity(), message));
      mTranscriptScrollView.setVisibility(View.VISIBLE);
      Linkify.addLinks(mTranscripView, Linkify.ALL);
      if (mController.getCapability(message.mAccountKey).getTranscriptionString(getActivity(), message).equals(getResources().getText(R.string.no_transcription_message_view_text))
          || mController.getCapability(message.mAccountKey).getTranscriptionString(getActivity(), message).equals(getResources().getText(R.string.No_transcription_Available))) {
        mFromBadge.setVisibility(View.GONE);
      } else {
        mFromBadge.setVisibility(View.VISIBLE);
      }
    }
  }

  // Background part: opens the message through the subclass and reads its mailbox type for
  // onDeleteClicked. A missing mailbox yields null, except under isGoogleFi(), where the type is
  // set to 0.
  protected class LoadMessageTask extends VmailAsyncTask<Void, Void, VmailContent.Message> {
    private final boolean restoreAutoPlay;
    private Mailbox mailbox;

    public LoadMessageTask(boolean autoPlay) {
      super(mTaskTracker);
      restoreAutoPlay = autoPlay;
    }

    @Override
    protected VmailContent.Message doInBackground(Void... params) {
      VmailContent.Message message = null;
      AppCompatActivity activity = (AppCompatActivity) getActivity();
      if (activity != null) {
        message = openMessageSync(activity);
      }
      if (null == message) {
        return message;
      }
      mailbox = Mailbox.restoreMailboxWithId(mContext, message.mMailboxKey);
      Log.d(TAG, "loadMessageTask doInBackground Mailbox " + mailbox);
      if (!VolteUtility.isGoogleFi()) {
        if (mailbox == null) {
          return null;
        } else {
          // Written on the background thread and read later by onDeleteClicked on the UI thread.
          mMailboxType = mailbox.mType;
        }
      } else {
        mMailboxType = 0;
      }
      return message;
    }

    @Override
    protected void onSuccess(VmailContent.Message message) {
      if (Logging.DEBUG_MEDIA_UI && Debug.DEBUG) {
        Log.i(TAG, "loadMessageTask onSuccess");
      }

      // In play-all, a missing next message finishes the activity; otherwise the empty view is
      // shown.
      if (message == null) {
        // message has been deleted out from under us
        if (isPlayAllMode() && isPlayNextMessage()) {
          Log.i(TAG, " >>>>>> Message object is null for next message in play all <<<<<<<<<");
          Activity activity = (AppCompatActivity) getActivity();

          if (activity != null) {
            activity.finish();
          }

        } else {
          resetView();
          showEmptyView();
        }
        return;
      }

      // The id is set before reloadUiFromMessage because loadAttachmentCallback and saveNotes
      // compare against it.
      mMessageId = message.mId;

      mCallback.callRefreshActionBar();
      reloadUiFromMessage(message, restoreAutoPlay);

      refreshContactViews();
      onMessageShown(mMessageId, mailbox);
    }
  }

  // The constructor runs on the creating thread and clears the fax state before the query starts.
  protected class LoadAttachmentsTask extends VmailAsyncTask<Long, Void, VmailContent.Attachment[]> {
    public LoadAttachmentsTask() {
      super(mTaskTracker);
      mFaxFileAttachment = null;
      mFaxButton.setVisibility(View.GONE);
    }

    @Override
    protected VmailContent.Attachment[] doInBackground(Long... messageIds) {
      return VmailContent.Attachment.restoreAttachmentsWithMessageId(mContext, messageIds[0]);
    }

    @Override
    protected void onCancelled(VmailContent.Attachment[] attachments) {
      super.onCancelled(attachments);
      if (Logging.DEBUG_MEDIA_UI && Debug.DEBUG) {
        Log.i(TAG, "LoadAttachmentsTask onCancelled");
      }
    }

    @Override
    protected void onSuccess(VmailContent.Attachment[] attachments) {
      if (Logging.DEBUG_MEDIA_UI && Debug.DEBUG) {
        Log.i(TAG, "LoadAttachmentsTask onSuccess");
      }
      boolean isAudio = false;
      try {
        if (null == attachments) {
          MessageViewFragmentBaseHelper.this.mMediaPlayer.setEnabled(false);
          return;
        }
        for (VmailContent.Attachment attach : attachments) {
          isAudio |= isAudioFile(attach);
          // The compound assignment inside the condition turns mAutoPlay on when a forced play id
          // is pending. isFirstPlayVM is then set whenever mAutoPlay is true.
          if (mAutoPlay |= mForcePlayMessageId != -1L) {
            MessageViewFragmentBaseHelper.this.mMediaPlayer.isFirstPlayVM = true;
          }

          playAttachment(attach);
        }

        // Outside isGoogleFi(), no audio attachment means the player is cleared and disabled. The
        // message is then marked read now, or later if the mailbox is unheard.
        if (!VolteUtility.isGoogleFi()) {
          if (!isAudio) {
            // No audio file to player
            mMediaPlayer.setVoiceMailFile(null, isNextPreviousMode(), mMessageId);
            mMediaPlayer.setEnabled(false);
            if (mCallback != null && mCallback.isMailBoxUnheard()) {
              mDelayMarkAsRead = true;
            } else {
              markMessageAsRead();
            }
          }
        }

      } finally {
        // Runs even after the early return for null. With no attachments, playAttachment never
        // ran, so play-all advances here and the content is shown.
        Log.i(TAG, "finally getting called");
        if (attachments == null || attachments.length == 0) {
          if (isPlayAllMode()) {
            mCallback.onMoveToOlder();
          }
          showContent(true, false);
        }
      }
    }
  }

  /**
   * Reloads the displayed message after it changed.
   */
  protected class ReloadMessageTask extends VmailAsyncTask<Void, Void, VmailContent.Message> {
    public ReloadMessageTask() {
      super(mTaskTracker);
    }

    @Override
    protected VmailContent.Message doInBackground(Void... params) {
      AppCompatActivity activity = (AppCompatActivity) getActivity();
      if (activity == null) {
        return null;
      }
      return reloadMessageSync(activity);
    }

    @Override
    protected void onSuccess(VmailContent.Message message) {
      if (message == null || (message.mMailboxKey != mMessage.mMailboxKey)) {
        mCallback.onMessageNotExists();
        return;
      }
      mMessage = message;
      updateHeaderView(mMessage);
    }
  }

  // waitMessageId starts at 0 and is set to -1 whenever no download is awaited.
  protected class ControllerResults extends Controller.Result {
    private long waitMessageId;

    public long getwaitForLoadMessageId() {
      return waitMessageId;
    }

    public void setWaitForLoadMessageId(long id) {
      waitMessageId = id;
    }

    @Override
    public void loadMessageForViewCallback(MessagingException result, long accountId, long messageId, int progress) {
      // if we are not waiting for this message to load, ignore it
      if (messageId != waitMessageId) {
        return;
      }
      // On error the wait is cleared and a dialog is shown; both OK and cancel report
      // onLoadMessageError.
      if (result != null && result.isError()) {
        waitMessageId = -1L;
        AlertDialog.Builder b = VolteUtility.showSingleButtonDialog(getActivity(), result.getMessage(), null);
        b.setPositiveButton(getString(R.string.okay_action), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            mCallback.onLoadMessageError();
          }
        });
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
            mCallback.onLoadMessageError();
          }
        });

        errorDialog = b.create();
        if (errorDialog != null && !errorDialog.isShowing()) {
          errorDialog.show();
        }
      } else if (progress == 0) {
        showContent(false, true);
      } else if (progress == 100) {
        waitMessageId = -1L;
        mCallback.onLoadMessageFinished();
        cancelAllTasks(false /*do not reset actionbar*/);
        new LoadMessageTask(false).executeParallel();
      }
    }

    @Override
    public void loadAttachmentCallback(MessagingException result, long accountId, long messageId, long attachmentId, int progress) {
      // Results for other messages are ignored. An error still shows the content, and progress 100
      // reloads the attachment list so playAttachment sees the file.
      if (messageId != mMessageId) {
        return;
      }

      // if there is a problem loading the attachment, try to recover
      if (result != null && result.isError()) {
        showContent(true, false);
      } else if (progress == 100) {
        loadAttachments(attachmentId);
      }
    }

  }

  // onChange feeds a Throttle, which later calls run on the given handler, so a burst of changes
  // produces one ReloadMessageTask. The registered flag makes late callbacks after unregister do
  // nothing.
  protected class MessageObserver extends ContentObserver implements Runnable {
    private final ContentResolver contentResolver;
    private final Throttle throttle;
    private boolean registered;

    public MessageObserver(Handler handler, Context context) {
      super(handler);
      this.contentResolver = context.getContentResolver();
      this.throttle = new Throttle("MessageObserver", this, handler);
    }

    @Override
    public boolean deliverSelfNotifications() {
      // Changes made through this app's own resolver, such as saved notes, also trigger a reload.
      return true;
    }

    @Override
    public void onChange(boolean selfChange) {
      if (registered) {
        throttle.onEvent();
      }
    }

    public void register(Uri uri) {
      unregister();
      // Descendant URIs are watched too, because notifyForDescendants is true.
      contentResolver.registerContentObserver(uri, true, this);
      registered = true;
    }

    @Override
    public void run() {
      if (registered) {
        new ReloadMessageTask().cancelPreviousAndExecuteParallel();
      }
    }

    public void unregister() {
      if (!registered) {
        return;
      }
      // Drops any throttled run that is still pending before unregistering.
      throttle.cancelScheduledCallback();
      contentResolver.unregisterContentObserver(this);
      registered = false;
    }
  }

  // Writes the notesContent and notesDate columns of one message row; the result is the count of
  // updated rows.
  protected class SaveOrDeleteNotesTask extends AsyncTask<String, Integer, Integer> {
    private final String successMessage;
    private final String failureMessage;
    private final long noteTime;
    private final long messageId;

    public SaveOrDeleteNotesTask(String successMessage, String failureMessage, long noteTime, long messageId) {
      this.successMessage = successMessage;
      this.failureMessage = failureMessage;
      this.noteTime = noteTime;
      this.messageId = messageId;
    }

    @Override
    protected Integer doInBackground(String... params) {
      ContentResolver resolver = Vmail.getAppContext().getContentResolver();
      final ContentValues values = new ContentValues();
      values.put("notesContent", params[0]);
      values.put("notesDate", this.noteTime);
      final Uri uri = ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, this.messageId);
      return resolver.update(uri, values, null, null);
    }

    @Override
    protected void onPostExecute(Integer returnValue) {
      if (!mIsDeleteOperation) {
        // Success is reported only when exactly one row was updated.
        if (returnValue == 1) {
          Utility.showToast(getActivity(), successMessage);
        } else {
          Log.e(TAG, "update note failed");
          Utility.showToast(getActivity(), failureMessage);
        }
      }
      mIsDeleteOperation = false;
    }
  }

  // Keeps the notes counter, the placeholder and the maximum-length toast in step with typing.
  protected class NotesTextWatcher implements TextWatcher {
    private CharSequence previousText = "";

    @Override
    public void afterTextChanged(Editable s) {

      // Text longer than one character that ends in a space is linkified.
      if (s != null && s.toString() != null && s.length() > 1) {
        if (s.toString().charAt(s.length() - 1) == ' ') {
          Linkify.addLinks(s, Linkify.ALL);
        }
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      // Saves the text before the edit, and hides the placeholder when the editor was empty.
      previousText = s.toString();
      if ((TextUtils.isEmpty(s)) && (mNoNote.getVisibility() == View.VISIBLE)) {
        mNoNote.setVisibility(View.GONE);
      }
    }

    /**
     * The counter shows the editor length, for example "57/200". The toast appears once when the
     * length reaches exactly MAX_NOTES_LENGTH, but not if the text was blank before this edit.
     * Dropping below the limit clears the shown flag so it can appear again.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      final int maxLength = MAX_NOTES_LENGTH;
      int noteTextLength = mNotesContent.getText().length();
      String countText = String.format("%d", noteTextLength) + "/" + maxLength;
      mMaxLengthWarningText.setText(countText);
      if (s == null) {
        return;
      }

      if (!isNotesChanged()) {
        return;
      } else {
        boolean editingBlank = previousText.length() == 0;

        if (!editingBlank && !mCallback.getMaxCharToastStatus()) {
          if (maxLength == noteTextLength) {
            mCallback.setMaxCharToastStatus(true);
            Toast.makeText(getActivity(), R.string.notes_maximum_length_reached, Toast.LENGTH_SHORT).show();
          }
        }
        if (noteTextLength < maxLength) {
          mCallback.setMaxCharToastStatus(false);
        }
      }
    }

  }

  // Shared no-op callback: every method does nothing, and every query returns false, so no move
  // succeeds and no mailbox counts as unheard.
  public static class EmptyCallback implements MessageViewFragmentBase.Callback {
    public static final MessageViewFragmentBase.Callback INSTANCE = new EmptyCallback();

    @Override
    public void onMessageNotExists() {
    }

    @Override
    public void onLoadMessageError() {
    }

    @Override
    public void onLoadMessageFinished() {
    }

    @Override
    public boolean onMoveToNewer() {
      return false;
    }

    @Override
    public boolean onMoveToOlder() {
      return false;
    }

    @Override
    public void showDeleteDialog(Set<Long> accountIds, String message, long messageId) {
    }

    @Override
    public boolean isMailBoxUnheard() {
      return false;
    }

    @Override
    public boolean getMaxCharToastStatus() {
      return false;
    }

    @Override
    public void setMaxCharToastStatus(boolean isMaxNotesEntered) {
    }

    @Override
    public void callRefreshActionBar() {
    }
  }
}
