/*
 * Shows one voicemail message in a fragment: it inflates the message layout, wires its buttons and
 * touch handlers, loads the message through LoadMessageTask and drives the embedded MediaPlayer
 * view, a notes/transcript ViewFlipper and a snapshot-based slide animation between messages.
 * State such as mMessage, mMessageId, mMainView and the static mContext lives in
 * MessageViewFragmentBaseHelper and is shared by every method here. onCreate builds the controller
 * callback, the message observer and the wearable pause/resume receiver; onCreateView inflates and
 * binds views and registers that receiver; onActivityCreated adds the controller callback and
 * starts the first load. onDestroyView undoes the registrations, and subclasses supply
 * isShowSecondaryPanel and setNextPreviousMode.
 */
package com.samsung.vvm.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.mail.Address;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.contact.ContactCache;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.media.MediaManager;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.view.MediaPlayer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Set;

/**
 * The message view fragment
 * This fragment shows a single message given by UIcontroller and allows the user to play, pause or seek vvm
 * It also inflates an action bar in the fragment
 * It is responsible for following:
 * 1) reading message uid passed by UIController, uses it query DB and fetch details
 * 2) create various listeners and bind them with view
 * 3) show/update media player
 * 4) save/show notes
 * 5)update duration/time
 */

public abstract class MessageViewFragmentBase extends MessageViewFragmentBaseHelper implements View.OnClickListener, View.OnTouchListener {
    /**
     * Direction of a move between messages, used to pick the slide animations: MOVE_OLDER and
     * MOVE_NEWER slide for 400 ms in opposite directions, while NONE uses zero-length animations
     * and takes no snapshot of the old view.
     */
    public enum MOVE_DIRECTION {
        NONE,
        MOVE_OLDER,
        MOVE_NEWER
    }

    private final boolean mFlagDisabled = false;
    protected boolean mIsUsingTwoPane;

    private ScrollView transcriptUpgradeScrollView;
    private TextView detailTranscriptParentView;
    private LinearLayout seekerTextLayout;
    private Animation.AnimationListener animationListener;
    private ViewFlipper messageFlipper;
    private ImageView previousImageView;
    private FrameLayout currentImageContainer;
    /**
     * Set by onActivityPaused and cleared by onActivityResumed or onWindowFocusChanged; lets a
     * focus loss that comes after the pause still stop playback.
     */
    private boolean mActivityPaused;
    private ImageView presenceIcon;
    /**
     * Matches the wearable PAUSE and RESUME actions; built in onCreate and registered with
     * LocalBroadcastManager in onCreateView, so only in-process local broadcasts reach the
     * receiver.
     */
    private IntentFilter wearIntentFilter;
    private BroadcastReceiver wearPausePlayReceiver;
    private ImageButton shareButton;
    private ImageButton dismissTranscriptButton;
    private AudioManager audioManager;
    private RelativeLayout msgViewLayout;
    private RelativeLayout mediaViewLayout;
    /**
     * Set to true by requestSharePermission just before write-storage permission is requested from
     * the share button; protected so subclasses can read it.
     */
    protected boolean mShareViaPermissionRequest = false;
    /**
     * Kept as one instance so bindViews can remove it before adding it again; bindViews runs on
     * every relayout, and without the removal each run would add one more watcher to the notes
     * field.
     */
    private TextWatcher mNotesTextWatcher;

    /**
     * Switches the section to the empty transcript view and stores false under
     * "show_upgrade_message" for the current account.
     */
    private void dismissUpgradeMessage() {
        showEmptyTranscriptView();
        Preference.putBoolean("show_upgrade_message", false, getAccountId());
    }

    /**
     * Takes a bitmap of mMainView from its drawing cache and turns the cache off again; any
     * exception during capture makes the result null. isCaptureAllowed returns true, so the bitmap
     * is returned straight after capture. animateMessageFlip shows this snapshot as the outgoing
     * page of the slide.
     */
    private Bitmap captureViewBitmap() {
        Bitmap bigBitmap = null;
        try {
            mMainView.setDrawingCacheEnabled(true);
            Bitmap bitmap = mMainView.getDrawingCache();
            if (bitmap != null) {
                bigBitmap = Bitmap.createBitmap(bitmap);
            }
            mMainView.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            bigBitmap = null;
        }
        if (isCaptureAllowed()) {
            return bigBitmap;
        }
        String url = getActivity().getCacheDir() + "/test.jpg";
        if (bigBitmap != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(url);
                bigBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bigBitmap;
    }

    /**
     * Turns a dimension resource into whole pixels for the current display; used for the
     * transcript upgrade margins.
     */
    private int getDimenPixelSize(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    /**
     * Binds all the views after code has inflated layout.
     */
    private void bindViews() {
        mDateTimeView = UiUtilities.getView(mMainView, R.id.datetime);
        mMessageInfoIcon = UiUtilities.getView(mMessageView, R.id.messageInfoSimIcon);
        mContactTypeView = UiUtilities.getView(mMessageView, R.id.contacttype);
        mduration = (TextView) UiUtilities.getView(mMessageView, R.id.duration);
        mUrgentView = (ImageButton) UiUtilities.getView(mMessageView, R.id.urgent);
        mFaxView = (ImageButton) UiUtilities.getView(mMessageView, R.id.fax);
        mPrivacyView = (ImageButton) UiUtilities.getView(mMessageView, R.id.privacy);
        mFavoriteView = (ImageButton) UiUtilities.getView(mMessageView, R.id.favorite);
        detailcontacttype = UiUtilities.getView(mSecondary, R.id.detail_contact);
        detailsender = UiUtilities.getView(mSecondary, R.id.detail_sender);
        mSecondaryFavoriteView = (ImageButton) UiUtilities.getView(mSecondary, R.id.star_new);
        detailTranscriptParentView = UiUtilities.getView(mSecondary, R.id.transcript_parent_item);
        detailduration = UiUtilities.getView(mSecondary, R.id.detail_duration);
        mCall = (ImageButton) UiUtilities.getView(mSecondary, R.id.detail_call);
        mInfo = (ImageButton) UiUtilities.getView(mSecondary, R.id.detail_info);
        detailMessage = (ImageButton) UiUtilities.getView(mSecondary, R.id.detail_msg);
        shareButton = (ImageButton) UiUtilities.getView(mSecondary, R.id.detail_share);
        // The share button and the empty-notes hint are hidden when VolteUtility.isGoogleFi() is
        // true.
        if (VolteUtility.isGoogleFi()) {
            shareButton.setVisibility(View.GONE);
        }
        detaildelete = (ImageButton) UiUtilities.getView(mSecondary, R.id.delete);
        detail_badge = UiUtilities.getView(mSecondary, R.id.detail_badge);
        mCall.setOnClickListener(this);
        mInfo.setOnClickListener(this);
        detailMessage.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        mFaxView.setColorFilter(getResources().getColor(R.color.icons_color_view));
        mPrivacyView.setColorFilter(getResources().getColor(R.color.icons_color_view));

        mTranscripView = UiUtilities.getView(mMessageView, R.id.transcript);
        mTranscriptScrollView = UiUtilities.getView(mMessageView, R.id.transcript_scroll_layout);
        transcriptUpgradeScrollView = UiUtilities.getView(mMessageView, R.id.transcript_upgrade_scroll);
        mTranscriptUpgradeLayout = UiUtilities.getView(mMessageView, R.id.transcript_upgrade_section);
        mTranscriptUpgradeView = UiUtilities.getView(mMessageView, R.id.transcript_upgrade);

        mFromBadge = UiUtilities.getView(mMessageView, R.id.badge);
        presenceIcon = UiUtilities.getView(mMessageView, R.id.presence);
        mVvmSectionFlipper = UiUtilities.getView(mMessageView, R.id.vvm_section);
        mNotesSubTitle = (TextView) UiUtilities.getView(mMessageView, R.id.notes_subtitle);
        mMaxLengthWarningText = (TextView) UiUtilities.getView(mMessageView, R.id.max_limit_warning);
        mNoNote = (TextView) UiUtilities.getView(mMessageView, R.id.empty_notes);
        if (VolteUtility.isGoogleFi()) {
            mNoNote.setVisibility(View.GONE);
        }
        mTranscriptSection = (LinearLayout) UiUtilities.getView(mMessageView, R.id.transcription_section);
        mMessageDetailTranscriptView = (TextView) UiUtilities.getView(mMessageView, R.id.transcript_parent_item);
        mNotesSection = (LinearLayout) UiUtilities.getView(mMessageView, R.id.notes_section);
        mNotesSectionParent = (LinearLayout) UiUtilities.getView(mMessageView, R.id.notes_section_parent);
        mNotesContent = (EditText) UiUtilities.getView(mMessageView, R.id.notes_content);
        mNotesContent.setOnTouchListener(this);
        mNoNote.setOnTouchListener(this);
        mNotesContent.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        // Created once, then removed and added again, so the notes field holds exactly one watcher
        // however many times bindViews runs.
        if (mNotesTextWatcher == null) {
            mNotesTextWatcher = new NotesTextWatcher();
        }
        mNotesContent.removeTextChangedListener(mNotesTextWatcher);
        mNotesContent.addTextChangedListener(mNotesTextWatcher);
        mNotesButton = (Button) UiUtilities.getView(mMessageView, R.id.notes_btn);
        mTranscriptButton = (Button) UiUtilities.getView(mMessageView, R.id.transcript_btn);
        dismissTranscriptButton = (ImageButton) UiUtilities.getView(mMessageView, R.id.dismiss_transcript);
        mFromBadge.setOnClickListener(this);
        presenceIcon.setOnClickListener(this);
        mNotesButton.setOnClickListener(this);
        mTranscriptButton.setOnClickListener(this);
        dismissTranscriptButton.setOnClickListener(this);

        mFaxButton = mMessageView.findViewById(R.id.fax_content);
        mFaxButton.setOnClickListener(this);

        // In landscape on a two-pane device the contact badge is hidden. Otherwise it shows a
        // thumbnail of the cached contact photo, or the default badge image when there is no
        // photo.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && UiUtilities.isSupportingTwoPane()) {
            mFromBadge.setVisibility(View.GONE);
        } else {
            mFromBadge.setVisibility(View.VISIBLE);
            if (mContactBitmapPhoto != null) {
                Bitmap scaledContactBitmapPhoto = VolteUtility.createContactThumbnail(mContactBitmapPhoto);
                mFromBadge.setImageBitmap(scaledContactBitmapPhoto);
            } else {
                showDefaultQuickContactBadgeImage();
            }
        }
        hideStatusBar();
    }

    /**
     * Finds the two pages of the message flipper. The listener built here goes on the incoming
     * slide animation only: when the slide ends it hides the old-message snapshot and shows the
     * live message container.
     */
    private void initImageViews(View view) {
        messageFlipper = (ViewFlipper) view.findViewById(R.id.messageflipper);
        previousImageView = (ImageView) view.findViewById(R.id.previous_imageview);
        currentImageContainer = (FrameLayout) view.findViewById(R.id.current_imageview);
        previousImageView.setScaleType(ImageView.ScaleType.FIT_START);
        animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                previousImageView.setVisibility(View.GONE);
                currentImageContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    /**
     * Two cleanups. The first deletes stale files under the external path when
     * System.currentTimeMillis() minus the stored LAST_CLEANUP_TIME is above 100 * 24 * 60 * 60 =
     * 8,640,000 ms, and stores the new time first. The second runs at most once per account,
     * because the one_time_file_cleanup key is written before deleteOldUnsecuredFiles is called.
     * It runs only on non-eng builds and only when write-storage permission is held.
     */
    private void cleanupStaleFiles() {
        long lastStaleCleanedTime = Preference.getLong("LAST_CLEANUP_TIME", getAccountId());
        if ((System.currentTimeMillis() - lastStaleCleanedTime) > 100L * 24 * 60 * 60) {
            Log.i(TAG, "Schedule cleanup of stale files");
            Preference.putLong("LAST_CLEANUP_TIME", System.currentTimeMillis(), getAccountId());
            Utility.deleteStaleFiles(VolteUtility.getExternalPath(), 1);
        } else {
            Log.i(TAG, "No cleanup scheduled");
        }

        if (!Device.IS_BUILD_TYPE_ENG && PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_WRITE_EXTERNAL_STORAGE)) {
            if (!Preference.containsKey(getAccountId(), "one_time_file_cleanup")) {
                Preference.putBoolean("one_time_file_cleanup", true, getAccountId());
                String filePath = Environment.getExternalStorageDirectory() + "/VisualVoiceMail/metadata";
                Utility.deleteOldUnsecuredFiles(filePath);
            }
        }
    }

    private boolean isCaptureAllowed() {
        return true;
    }

    /**
     * Places a call to the sender's number; nothing happens when getContactNumber returns null.
     */
    private void callContact(View v) {
        String number = getContactNumber();
        if (number != null) {
            Utility.callNumber(number, getActivity());
        }
    }

    /**
     * Opens attached pdf file for fax messages
     */
    private void openFaxAttachment(View v) {
        // With no fax attachment the tap is ignored. The MIME type is lowercased before it is set
        // with the content URI, and FLAG_GRANT_READ_URI_PERMISSION lets the viewing app read that
        // URI. When no app can handle the intent a toast asks the user to install a PDF viewer.
        if (mFaxFileAttachment != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri contentUri = Uri.parse(mFaxFileAttachment.mContentUri);
                String contentType;
                String mimeType = mFaxFileAttachment.mMimeType;
                contentType = mimeType == null ? null : VolteUtility.toLowerString(mimeType);

                intent.setDataAndType(contentUri, contentType);
                intent.addFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(intent);

            } catch (ActivityNotFoundException e) {
                Utility.showToast(getActivity(), R.string.install_pdf_viewer);
            }
        }
    }

    /**
     * Reloads the currently shown message in the message view fragment.
     */
    private void reloadCurrentMessage(View view) {
        ((VmailActivity) getActivity()).getUIController().getMessageViewFragment().reloadMessageWithId(mMessageId, 0, MessageViewFragmentBase.MOVE_DIRECTION.NONE, false);
    }

    /**
     * Raises the share flag and then asks the hosting VmailActivity for write-storage permission;
     * the share itself is not started here.
     */
    private void requestSharePermission(View v) {
        mShareViaPermissionRequest = true;
        ((VmailActivity) getActivity()).requestPermission(EnumPermission.PERMISSION_WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Opens the add-contact screen for the sender. It stops when no message is open, when the
     * sender number does not unpack to an address, or when doDisableContactBadge returns true.
     */
    private void addContactFromBadge() {
        // Add contact only when a message is open, otherwise from number will be null
        if (!isMessageOpen()) {
            return;
        }
        // Add contact from badge button only when number is not null
        if (Address.unpackFirst(getContactNumber()) == null) {
            return;
        }
        if (doDisableContactBadge()) {
            return;
        }
        // Trigger "add contact" screen
        VolteUtility.addContactDetails(getContactNumber(), (AppCompatActivity) getActivity());
    }

    /**
     * audioManager is assigned in onCreate, so the early return covers a call before that. The
     * speaker is turned off through MediaManager only when the speakerphone is on.
     */
    private void stopSpeakerphone() {
        if (audioManager == null) {
            return;
        }
        boolean isSpeakerOn = audioManager.isSpeakerphoneOn();
        Log.i(TAG, "isSpeakerOn " + isSpeakerOn);
        if (isSpeakerOn) {
            MediaManager.getInstance().setSpeakerOff();
        }
    }

    /**
     * Gives the notes/transcript flipper its vertical expand and shrink animations; both
     * showNotesEditor and showTranscriptView call it before changing the displayed child.
     */
    private void setFlipAnimations() {
        mVvmSectionFlipper.setInAnimation(getActivity(), R.anim.vertical_flip_expand);
        mVvmSectionFlipper.setOutAnimation(getActivity(), R.anim.vertical_flip_shrink);
    }

    /**
     * Builds the incoming half of the message slide. Only this animation carries
     * animationListener, so the snapshot is hidden once the new page has finished sliding in. With
     * NONE the duration is 0, so the listener fires with no visible motion.
     */
    private AnimationSet createInAnimationSet(MOVE_DIRECTION moveDirection) {
        AnimationSet animationSet = new AnimationSet(true);
        Animation animation;
        if (MOVE_DIRECTION.MOVE_OLDER == moveDirection) {
            animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.flick_to_left_in);
            animation.setDuration(400L);
        } else if (MOVE_DIRECTION.MOVE_NEWER == moveDirection) {
            animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.flick_to_right_in);
            animation.setDuration(400L);
        } else {
            animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.flick_to_right_in);
            animation.setDuration(0);
        }
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(animationListener);
        animationSet.addAnimation(animation);
        return animationSet;
    }

    /**
     * Builds the outgoing half of the slide with the same direction rules as createInAnimationSet,
     * but accelerating and with no listener.
     */
    private AnimationSet createOutAnimationSet(MOVE_DIRECTION moveDirection) {
        AnimationSet animationSet = new AnimationSet(true);
        Animation animation;
        if (MOVE_DIRECTION.MOVE_OLDER == moveDirection) {
            animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.flick_to_left_out);
            animation.setDuration(400L);
        } else if (MOVE_DIRECTION.MOVE_NEWER == moveDirection) {
            animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.flick_to_right_out);
            animation.setDuration(400L);
        } else {
            animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.flick_to_right_out);
            animation.setDuration(0);
        }
        animation.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(animation);
        return animationSet;
    }

    /**
     * Shows the soft keyboard, focuses the notes field and flips the section to child 1, the notes
     * editor.
     */
    private void showNotesEditor() {
        mImm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        if (mNotesContent != null) {
            mNotesContent.requestFocus();
            mNotesContent.setCursorVisible(true);
        }
        setFlipAnimations();
        mVvmSectionFlipper.setDisplayedChild(1);
    }

    /**
     * Hides the keyboard, flips back to the transcript child and saves the notes for mMessageId,
     * so leaving the editor by this button keeps what was typed.
     */
    private void showTranscriptView() {
        setFlipAnimations();
        mImm.hideSoftInputFromWindow(mNotesContent.getWindowToken(), 0);
        mVvmSectionFlipper.setDisplayedChild(MessageViewFragmentBaseHelper.TRANSCRIPT_SECTION);
        saveNotes(mMessageId);
    }

    /**
     * Slides from the old message to the new one. For a real move it snapshots mMainView into
     * previousImageView and shows child 0 when the snapshot view has the flipper's exact width and
     * height, otherwise child 1. showNext then runs the out/in pair set above. When there is no
     * snapshot or the direction is NONE, the image is made transparent and no flip is made.
     */
    private void animateMessageFlip(final MOVE_DIRECTION moveDirection) {
        if (messageFlipper == null) {
            return;
        }
        messageFlipper.setOutAnimation(createOutAnimationSet(moveDirection));
        messageFlipper.setInAnimation(createInAnimationSet(moveDirection));
        if (moveDirection == MOVE_DIRECTION.NONE) {
            previousImageView.setImageResource(android.R.color.transparent);
        } else {
            Bitmap bitmap = captureViewBitmap();
            if (bitmap != null) {
                previousImageView.setImageBitmap(bitmap);
                if (previousImageView.getHeight() == messageFlipper.getHeight() && previousImageView.getWidth() == messageFlipper.getWidth()) {
                    messageFlipper.getChildAt(0).setVisibility(View.VISIBLE);
                    messageFlipper.setDisplayedChild(0);
                } else {
                    messageFlipper.getChildAt(1).setVisibility(View.VISIBLE);
                    messageFlipper.setDisplayedChild(1);
                }
                messageFlipper.showNext();
            } else {
                previousImageView.setImageResource(android.R.color.transparent);
            }
        }
        // Child 1 is made visible on every path, including the no-move path called from
        // onActivityCreated.
        messageFlipper.getChildAt(1).setVisibility(View.VISIBLE);
    }


    /**
     * Positions the message and media panels for the current configuration; it reads
     * UiUtilities.mIsInMultiWindowMode, so callers set that flag first.
     */
    private void updateLayoutForOrientation() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams mediaLayoutParams = (RelativeLayout.LayoutParams) mediaViewLayout.getLayoutParams();
        LinearLayout.LayoutParams seekBarLayoutParams = (LinearLayout.LayoutParams) seekerTextLayout.getLayoutParams();
        int displayDeviceType = UiUtilities.getDisplayDeviceType(getResources());

        // Side-by-side layout is used only in landscape outside multi-window, and then only on a
        // device that is not two-pane or whose display type is 5. In that case the message panel
        // sits left of a media panel of fixed width. Otherwise the media panel spans the bottom,
        // the message panel sits above it and the seek-bar row gets a bottom margin of 30 px.
        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !UiUtilities.mIsInMultiWindowMode && !UiUtilities.isSupportingTwoPane()) ||
                (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !UiUtilities.mIsInMultiWindowMode && (displayDeviceType == 5))) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.mediaview);

            mediaLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.media_player_width);
            mediaLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            mediaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.mediaview);

            mediaLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            mediaLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            mediaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            seekBarLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            seekBarLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            seekBarLayoutParams.bottomMargin = 30;

            showStatusBar();
        }

        hideStatusBar();
        msgViewLayout.setLayoutParams(layoutParams);
        mediaViewLayout.setLayoutParams(mediaLayoutParams);
        seekerTextLayout.setLayoutParams(seekBarLayoutParams);
        // bindViews fetches every view again, so the flipper's visibility is saved first and
        // restored afterwards.
        int visibility = mVvmSectionFlipper.getVisibility();
        bindViews();
        mVvmSectionFlipper.setVisibility(visibility);

        // The transcript upgrade box and its scroll view get their height and margins from
        // resources again, so they pick up the values for the new configuration.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTranscriptUpgradeLayout.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.transcript_upgrade_height);
        params.setMargins(
                getDimenPixelSize(R.dimen.transcript_upgrade_margin_left),
                getDimenPixelSize(R.dimen.transcript_upgrade_margin_top),
                getDimenPixelSize(R.dimen.transcript_upgrade_margin_right),
                getDimenPixelSize(R.dimen.transcript_upgrade_margin_bottom));
        mTranscriptUpgradeLayout.setLayoutParams(params);

        LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) transcriptUpgradeScrollView.getLayoutParams();
        scrollParams.height = getResources().getDimensionPixelSize(R.dimen.transcript_upgrade_scroll_height);
        transcriptUpgradeScrollView.setLayoutParams(scrollParams);

        // With a loaded message the header, transcript and notes views are filled again; the fax
        // button is shown again when an attachment exists.
        if (mMessage != null) {
            updateHeaderView(mMessage);
            updateTranscriptView(mMessage);
            updateNotesView(mMessage, false);
        }
        //Fax Icon in Transcript
        if (mFaxFileAttachment != null) {
            mFaxButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the main panel and shows the no-selected-voicemail view.
     */
    public void clearEmptyView() {
        MessageViewFragmentBaseHelper.makeVisible(mMainView, false);
        MessageViewFragmentBaseHelper.makeVisible(mNoSelectedVmail, true);
    }

    protected final Controller getController() {
        return mController;
    }

    protected boolean getFinishOnBackPressed() {
        return mFinishOnBackPress;
    }

    /**
     * Gives the sender number formatted by ContactCache, or an empty string for a null message.
     * reloadMessageWithId keeps the old title when this is empty.
     */
    protected String getTitle(VmailContent.Message message) {
        ContactCache contactCache = ContactCache.getInstance();
        if (message != null) {
            return contactCache.getFormattedContactNumber(message.mFrom);
        } else {
            return "";
        }
    }

    public Toolbar getToolBar() {
        return mToolbar;
    }

    protected abstract boolean isShowSecondaryPanel();

    /**
     * Touch handler for the empty-notes hint: it shows the keyboard, moves focus and the cursor
     * into the notes field and hides the hint. Returning false leaves the touch unconsumed.
     */
    public boolean mNoNotesOnTouch(View view, MotionEvent motionEvent) {
        mImm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        mNotesContent.requestFocus();
        mNotesContent.setCursorVisible(true);
        mNoNote.setVisibility(View.GONE);
        return false;
    }

    /**
     * Adds IME_FLAG_NO_EXTRACT_UI so the keyboard does not open its full-screen extract editor
     * over the notes, shows the cursor and hides the empty hint. Returning false lets the EditText
     * still handle the touch.
     */
    public boolean mNotesOnTouch(View view, MotionEvent motionEvent) {
        mNotesContent.setImeOptions(mNotesContent.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mNotesContent.setCursorVisible(true);
        mNoNote.setVisibility(View.GONE);
        return false;
    }

    /**
     * The controller callback is added before the load task starts, so results from that load can
     * reach it; onDestroyView removes it. The closing animateMessageFlip(NONE) makes no slide and
     * sets zero-length animations.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, " onActivityCreated");

        super.onActivityCreated(savedInstanceState);
        mController.addResultCallback(mControllerCallback);
        // Start loading the message
        new LoadMessageTask(true).executeParallel();
        UiUtilities.installFragment(this);
        animateMessageFlip(MOVE_DIRECTION.NONE);
    }

    /**
     * Keyboard and playback are handled here only when the activity window has already lost focus.
     * Otherwise mActivityPaused stays true, and onWindowFocusChanged does the same work when focus
     * goes.
     */
    public void onActivityPaused() {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, " onActivityPaused");

        mActivityPaused = true;
        if (!getActivity().hasWindowFocus()) {
            handleKeyboard(true);
            pausePlayBack();
        }
    }

    /**
     * On request code 0 with RESULT_OK the message is read again synchronously and the notes
     * button label is refreshed from its stored notes; other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            VmailContent.Message message = openMessageSync((AppCompatActivity) getActivity());
            if (message != null) {
                setNotesButtonText(message.mNotesContent);
            }
        }
    }

    /**
     * Clears the pause flag so a later loss of focus on its own does not pause playback.
     */
    public void onActivityResumed() {
        mActivityPaused = false;
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, " onActivityResumed");
        mActivityPaused = false;
    }

    @Override
    public void onAttach(Context context) {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, " onAttach");

        super.onAttach(context);
    }

    /**
     * Taps are ignored while no message is open; each known view ID goes to its handler and other
     * IDs do nothing.
     */
    @Override
    public void onClick(final View view) {
        if (!isMessageOpen()) {
            return;
        }
        switch (view.getId()) {
            case R.id.fax_content:
                openFaxAttachment(view);
                break;
            case R.id.detail_info:
                reloadCurrentMessage(view);
                break;
            case R.id.detail_call:
                callContact(view);
                break;
            case R.id.notes_btn:
                showNotesEditor();
                break;
            case R.id.transcript_btn:
                showTranscriptView();
                break;
            case R.id.detail_msg:
                VolteUtility.replyViaMessage(MessageViewFragmentBaseHelper.mContext, mMessageId);
                break;
            case R.id.dismiss_transcript:
                dismissUpgradeMessage();
                break;
            case R.id.detail_share:
                requestSharePermission(view);
                break;
            case R.id.badge:
                addContactFromBadge();
                break;
            default:
                break;
        }
    }

    /**
     * The multi-window flag is updated before the relayout because updateLayoutForOrientation
     * reads it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UiUtilities.mIsInMultiWindowMode = getActivity().isInMultiWindowMode();
        updateLayoutForOrientation();
    }

    /**
     * Can be called from any thread: the header, toolbar title, contact details and sender name
     * are refreshed in a Runnable posted to the UI thread.
     */
    public void onContactUpdate() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateHeaderView(mMessage);
                updateToolbarTitle();
                loadContactDetails();
                updateSenderName();
            }
        });
    }

    /**
     * Sets up state the later lifecycle steps depend on: the shared application context, AUTO_PLAY
     * from the launching intent, the controller, a callback wrapper that posts results through a
     * Handler made on this thread, and the message observer. Saved state is restored before the
     * stale-file cleanup runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, " onCreate");

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        MessageViewFragmentBaseHelper.mContext = getActivity().getApplicationContext();
        mAutoPlay = getActivity().getIntent().getBooleanExtra("AUTO_PLAY", false);
        mImm = (InputMethodManager) getActivity().getSystemService("input_method");
        mController = Controller.getInstance(MessageViewFragmentBaseHelper.mContext);
        mControllerCallback = new ControllerResultUiThreadWrapper<ControllerResults>(new Handler(), new ControllerResults());
        mMessageObserver = new MessageViewFragmentBaseHelper.MessageObserver(new Handler(), MessageViewFragmentBaseHelper.mContext);
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }
        cleanupStaleFiles();
        audioManager = (AudioManager) MessageViewFragmentBaseHelper.mContext.getSystemService(Context.AUDIO_SERVICE);
        wearIntentFilter = new IntentFilter();
        wearIntentFilter.addAction("com.samsung.vvm.wearable.action.PAUSE");
        wearIntentFilter.addAction("com.samsung.vvm.wearable.action.RESUME");
        // PAUSE and RESUME both call performPauseResume, so either action toggles the player's
        // current state. An intent with no action match, or a player that is not yet bound, is
        // ignored.
        wearPausePlayReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, " WearPausePlayReceiver onReceive");
                if (intent == null) {
                    Log.i(TAG, " WearPausePlayReceiver");
                    return;
                }
                String action = intent.getAction();
                if ("com.samsung.vvm.wearable.action.PAUSE".equals(action) ||
                        "com.samsung.vvm.wearable.action.RESUME".equals(action)) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.performPauseResume();
                    }
                }
            }
        };
    }

    /**
     * Inflates the layout with the main panel hidden. It chooses the toolbar: in two-pane mode a
     * search list uses the main toolbar and any other list uses the right-hand one, while
     * single-pane always uses the main toolbar. It then binds the views, sets up the player and
     * registers the wearable receiver.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, " onCreateView");

        mMessageView = inflater.inflate(R.layout.message_view_fragment, container, false);
        mMainView = (LinearLayout) UiUtilities.getView(mMessageView, R.id.main_panel);
        mMainView.setVisibility(View.GONE);
        mSecondary = (LinearLayout) UiUtilities.getView(mMessageView, R.id.secondary_panel);
        mInnerMainView = (RelativeLayout) UiUtilities.getView(mMainView, R.id.inner_main_panel);
        msgViewLayout = (RelativeLayout) UiUtilities.getView(mInnerMainView, R.id.msg_view);
        mediaViewLayout = (RelativeLayout) UiUtilities.getView(mInnerMainView, R.id.mediaview);
        seekerTextLayout = (LinearLayout) UiUtilities.getView(mMessageView, R.id.seekerText);
        mLoadingProgress = UiUtilities.getView(mMessageView, R.id.loading_progress);
        mNoSelectedVmail = UiUtilities.getView(mMessageView, R.id.no_selected_vmail);
        mMediaPlayer = mMessageView.findViewById(R.id.media_player_layout);
        // Subclasses decide through isShowSecondaryPanel whether the secondary panel is used at
        // first; reloadMessageWithId overwrites this flag.
        mIsSecondaryPanel = isShowSecondaryPanel();
        if (UiUtilities.isSupportingTwoPane()) {
            VmailActivity activity = (VmailActivity) getActivity();
            if (activity != null && activity.getUIController().mListContext.isSearch()) {
                mToolbar = getActivity().findViewById(R.id.toolbar);
            } else {
                mToolbar = getActivity().findViewById(R.id.right_toolbar);
            }
        } else {
            mToolbar = getActivity().findViewById(R.id.toolbar);
        }
        ((VmailActivity) getActivity()).setSupportActionBar(mToolbar);
        ActionBar actionBar = ((VmailActivity) getActivity()) != null ? ((VmailActivity) getActivity()).getSupportActionBar() : null;
        if (UiUtilities.isSupportingTwoPane() && actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        bindViews();
        mTabLayout = getActivity().findViewById(R.id.bottom_tab_layout_container);
        mdelete = (ImageButton) UiUtilities.getView(mediaViewLayout, R.id.delete);
        // The player restores its own state only when the fragment is being recreated; it starts
        // disabled and reports through playerCallback.
        if (savedInstanceState != null) {
            mMediaPlayer.restoreInstanceState();
        }
        mMediaPlayer.setEnabled(false);
        mMediaPlayer.setCallback(playerCallback);
        initImageViews(mMessageView);
        LocalBroadcastManager.getInstance(MessageViewFragmentBaseHelper.mContext).registerReceiver(wearPausePlayReceiver, wearIntentFilter);
        return mMessageView;
    }

    /**
     * Passes 0 to setPlayAllMode before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        setPlayAllMode(0);
        super.onDestroy();
    }

    /**
     * Reverses onCreateView and onActivityCreated. It turns off the speakerphone and resets the
     * player controls, unregisters the wearable receiver, uninstalls the fragment and removes the
     * controller callback. Running tasks are cancelled with true before the player is torn down.
     */
    @Override
    public void onDestroyView() {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, " onDestroyView");

        stopSpeakerphone();
        if (mMediaPlayer != null) {
            mMediaPlayer.resetMediaPlayerControls();
        }
        LocalBroadcastManager.getInstance(MessageViewFragmentBaseHelper.mContext).unregisterReceiver(wearPausePlayReceiver);
        UiUtilities.uninstallFragment(this);
        mController.removeResultCallback(mControllerCallback);
        cancelAllTasks(true);
        mMediaPlayer.onDestroyFromActivity();
        Log.i(TAG, " onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, " onDetach");

        Log.i(TAG, " onDetach");
        super.onDetach();
    }

    /**
     * A relayout is made only on entering multi-window; the flag it reads is set in onResume and
     * onConfigurationChanged.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            updateLayoutForOrientation();
        }
    }

    /**
     * Notes for the current message are saved on every pause, so text typed in the editor survives
     * leaving the screen.
     */
    @Override
    public void onPause() {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, " onPause");

        saveNotes(mMessageId);
        super.onPause();
    }

    /**
     * The speaker button state is refreshed before super.onResume, then the multi-window flag is
     * read and the layout is rebuilt for the current configuration.
     */
    @Override
    public void onResume() {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, " onResume");
        if (mMediaPlayer != null) {
            mMediaPlayer.setSpeakerButton();
        }
        super.onResume();
        UiUtilities.mIsInMultiWindowMode = getActivity().isInMultiWindowMode();
        updateLayoutForOrientation();
    }

    /**
     * The note text is saved under "noteContent", the key restoreInstanceState reads into mNote.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mNotesContent != null) {
            outState.putString("noteContent", mNotesContent.getText().toString());
        }
    }

    /**
     * Sends touches on the notes field and on the empty-notes hint to their handlers; any other
     * view returns false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.notes_content:
                return mNotesOnTouch(view, motionEvent);
            case R.id.empty_notes:
                return mNoNotesOnTouch(view, motionEvent);
        }
        return false;
    }

    /**
     * Pauses playback and closes the keyboard when focus is lost after onActivityPaused, or at any
     * focus change while the sim_changed preference is true. The pause flag is cleared so the same
     * pause is not handled twice.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i(TAG, ">>>> is it a SIM change event <<<< " + Preference.getBoolean("sim_changed", mAccountId));
        if ((!hasFocus && mActivityPaused)
                || Preference.getBoolean("sim_changed", mAccountId)) {
            handleKeyboard(true);
            pausePlayBack();
            mActivityPaused = false;
        }
    }

    /**
     * Safe to call before the player view is bound; it does nothing then.
     */
    public void pausePlayBack() {
        if (mMediaPlayer != null) {
            mMediaPlayer.onPauseFromActivity();
        }
    }

    /**
     * Reads the message for messageId synchronously into mMessage, resets the view and stops and
     * resets the player. It cancels tasks with false and starts a new load. For messageId -1 the
     * notes of the current mMessageId are saved and the transcript view is shown or hidden. The
     * delay argument is not read here.
     */
    public void reloadMessageWithId(final long messageId, int delay, MOVE_DIRECTION moveDirection, boolean isSecondary) {
        mIsSecondaryPanel = isSecondary;
        final VmailContent.Message message = mMessage = VmailContent.Message.restoreMessageWithId(getContext(), messageId);
        resetView();
        String title = getTitle(message);
        if (!TextUtils.isEmpty(title)) {
            mTitle = title;
        }
        cancelAllTasks(false);
        if (mMediaPlayer != null) {
            mMediaPlayer.onStopFromActivity();
            mMediaPlayer.resetMediaPlayerControls();
        }
        new LoadMessageTask(true).executeParallel();

        if (messageId == -1) {
            saveNotes(mMessageId);
            showOrHideTranscriptView();
        }
        animateMessageFlip(moveDirection);
    }

    /**
     * Sets mRestore, takes the saved note text and keeps the soft keyboard hidden when the window
     * is recreated.
     */
    protected void restoreInstanceState(Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, " restoreInstanceState");

        mRestore = true;

        if (savedInstanceState != null) {
            mNote = savedInstanceState.getString("noteContent");
        }

        Window window = getActivity().getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

    }

    /**
     * A null callback is replaced by EmptyCallback.INSTANCE, so mCallback is never null after this
     * call.
     */
    public void setCallback(Callback callback) {
        mCallback = (callback == null) ? MessageViewFragmentBaseHelper.EmptyCallback.INSTANCE : callback;
    }

    abstract protected void setNextPreviousMode(MessageViewFragmentBase.MOVE_DIRECTION moveDirection);

    /**
     * Clears FLAG_FULLSCREEN on the activity window so the status bar shows again.
     */
    protected void showStatusBar() {
        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Calls showContent(true, false) and returns the title chosen in reloadMessageWithId.
     */
    public String updateTitle() {
        showContent(true, false);
        return mTitle;
    }

    /**
     * Hooks supplied by the host through setCallback; code here and in subclasses calls them on
     * mCallback, which setCallback keeps non-null.
     */
    public interface Callback {


        boolean onMoveToNewer();

        boolean onMoveToOlder();

        void showDeleteDialog(Set<Long> messageIds, String messageNames, long accoutId);

        void onLoadMessageError();

        void onMessageNotExists();

        void onLoadMessageFinished();

        boolean getMaxCharToastStatus();

        void setMaxCharToastStatus(boolean maxCharToastStatus);

        void callRefreshActionBar();

        boolean isMailBoxUnheard();


    }

}
