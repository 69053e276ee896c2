/*
 * Binds a voicemail list, held as one flat list of header beans and message beans, to an
 * expandable list. Each message is a group whose single optional child is a player panel with
 * play, seek, speaker, share, call, message, info and delete controls. initializeSections turns a
 * message cursor into a map of header positions for the chosen sort order, and setData supplies
 * the flat list that every view method indexes by group position. User actions are not carried out
 * here but passed to the Callback host, which owns playback, deletion, saving, speaker state and
 * permission requests. Swipe deletes and saves go through a timed state: the bean is flagged, its
 * row is redrawn as an undo view, and the action runs after 3000 ms unless the flag was cleared.
 * The AudioManager is obtained only in getGroupView, so a group view must be bound before child
 * binding or the speaker helpers read it.
 */
package com.samsung.vvm.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.loader.content.Loader;

import com.samsung.vvm.Controller;
import com.samsung.vvm.MessageListContext;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.bean.MessageBean;
import com.samsung.vvm.activity.loaders.MessagesCursor;
import com.samsung.vvm.activity.loaders.MessagesCursorLoader;
import com.samsung.vvm.activity.loaders.SearchCursorLoader;
import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Contact;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.contact.ContactCache;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.media.MediaManager;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaUtils;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;
import com.samsung.vvm.widget.RoundedCornerLinearLayout;
import com.samsung.vvm.widget.RoundedCornerRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Group positions index straight into messages. Header beans are groups with no children and
 * message beans have at most one child, so getChild ignores childPosition and returns the group's
 * own bean.
 */
public class ExpandableMessageAdapter extends BaseExpandableListAdapter {

    /**
     * Column indexes into the message cursor. The section builders read the display name, date,
     * read state, flag bits and message type by these positions, so they must match the loader's
     * projection order.
     */
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_DISPLAY_NAME = 3;
    public static final int COLUMN_DATE = 4;
    public static final int COLUMN_READ = 5;
    public static final int COLUMN_FAVORITE = 6;
    public static final int COLUMN_FLAGS = 8;
    public static final int COLUMN_MESSAGE_TYPE = 12;

    /**
     * View types returned by getGroupType and counted by getGroupTypeCount. The list recycles a
     * convertView only into a row of the same type, which is why each branch of getGroupView can
     * cast the tag to its own holder class.
     */
    public static final int TYPE_GROUP_HEADER = 0;
    public static final int TYPE_GROUP_ITEM = 1;
    public static final int TYPE_GROUP_ITEM_DELETE_ANIMATED = 2;
    public static final int TYPE_GROUP_ITEM_SAVE_ANIMATED = 3;
    private static final String TAG = "UnifiedVVM_" + ExpandableMessageAdapter.class.getSimpleName();
    /**
     * Created on first use by getDateFormat and then reused for every row's short date.
     */
    private SimpleDateFormat dateFormat;
    /**
     * When true, rows show a checkbox for multi-select and the star click listener is not bound;
     * set through showCheckMark.
     */
    private boolean showCheckMarks = false;
    /**
     * Favourite on and off icons, each built once with its colour filter and then shared by every
     * row that shows a star.
     */
    private Drawable favouriteDrawable;
    private Drawable favouriteOffDrawable;
    /**
     * Gate for getChildrenCount: while false, no row reports a child, so no player panel can be
     * expanded.
     */
    private boolean showChildViews = false;
    private Callback callback;
    /**
     * Set by the first child bind seen while a call is off-hook or ringing, and cleared by the
     * first bind after every SIM is idle. This makes the speaker switch-off at the end of a call
     * happen once rather than on every bind.
     */
    private boolean inCallSpeakerHandled = false;
    private boolean speakerAutoOff = false;
    /**
     * Flat list of header and message beans, indexed by group position; setData replaces it
     * wholesale.
     */
    private ArrayList<MessageBean> messages = new ArrayList<>();
    /**
     * Transcription capability flags filled by the constructors. If any one of them is true, or
     * VolteUtility.isGoogleFi() is true, rows and panels show transcript text.
     */
    private boolean transcriptOnFirstSim;
    private boolean transcriptOnSecondSim;
    private boolean transcriptEnabled;
    /**
     * Fetched lazily from the parent's context in getGroupView. Child binding and the speaker icon
     * helpers read it without a null check; only setAudioSpeakerOff tests for null.
     */
    private AudioManager audioManager;
    /**
     * Speakerphone state recorded when a call is first seen during a child bind.
     */
    private boolean wasSpeakerOn;

    /**
     * Single-account form: only transcriptOnFirstSim is filled, from this account's capability,
     * and the other two transcript flags stay false.
     */
    public ExpandableMessageAdapter(long accountId, Callback callback) {
        transcriptOnFirstSim = Controller.getInstance(Vmail.getAppContext()).getCapability(accountId).transcription();
        Log.d(TAG, "mIsTranscript present= " + transcriptOnFirstSim);
        this.callback = callback;
    }



    /**
     * Two-account form: the capability of the first id fills transcriptOnSecondSim and that of the
     * second fills transcriptEnabled. The array therefore needs at least two entries, or indexing
     * throws.
     */
    public ExpandableMessageAdapter(long[] accountIdKeys, Callback callback) {
        transcriptOnSecondSim = Controller.getInstance(Vmail.getAppContext()).getCapability(accountIdKeys[0]).transcription();
        transcriptEnabled = Controller.getInstance(Vmail.getAppContext()).getCapability(accountIdKeys[1]).transcription();
        this.callback = callback;
    }

    /**
     * Returns a search cursor loader when the list context is a search, and the regular messages
     * loader otherwise; both get the same filter and forceCreate flag.
     */
    public static Loader<Cursor> createLoader(Context context, MessageListContext listContext, String filter, boolean forceCreate) {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
            Log.i(TAG, "MessagesAdapter createLoader " + "listContext=" + listContext);
        }
        return listContext.isSearch() ? new SearchCursorLoader(context, listContext, filter, forceCreate) :
                new MessagesCursorLoader(context, listContext, filter, forceCreate);
    }

    /**
     * Picks one of three labels by comparing the message time with the start of today, T. Example:
     * a message at T plus one hour is "today", one at T minus three days is "last seven days", and
     * one at T minus eight days is "before". The seven-day span is 604,800,000 ms, which still
     * fits in the int arithmetic.
     */
    private String dateSectionLabel(long todayStartTime, long messageTime, Context context) {
        String label;
        if (messageTime >= todayStartTime) {
            label = context.getString(R.string.separator_today);
        } else if (messageTime >= (todayStartTime - (7 * 24 * 60 * 60 * 1000))) {
            label = context.getString(R.string.separator_last_seven_days);
        } else {
            label = context.getString(R.string.separator_before);
        }
        return label;
    }

    /**
     * Builds the "MMM d" formatter once, in the default locale, and returns the same instance on
     * later calls.
     */
    private SimpleDateFormat getDateFormat(Context context) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("MMM d");
        }
        return dateFormat;
    }

    /**
     * Returns the cached on or off star for the bean. The on icon is picked once from two
     * drawables, depending on whether two-pane layout is supported, and tinted with SRC_IN. The
     * off icon is tinted with SRC_ATOP. Because both are cached, the first call's choice holds for
     * the adapter's lifetime and all rows share the same Drawable objects.
     */
    private Drawable getFavouriteDrawable(MessageBean bean, Context context) {
        Drawable drawable;
        if (bean.isFavourite()) {
            if ((favouriteDrawable == null) && !UiUtilities.isSupportingTwoPane()) {
                favouriteDrawable = context.getResources().getDrawable(R.drawable.list_icon_favorite, null);
                favouriteDrawable.setColorFilter(context.getColor(R.color.favourite_icon_on_color), PorterDuff.Mode.SRC_IN);
            } else if ((favouriteDrawable == null) && UiUtilities.isSupportingTwoPane()) {
                favouriteDrawable = context.getResources().getDrawable(R.drawable.ic_star_selected, null);
                favouriteDrawable.setColorFilter(context.getColor(R.color.favourite_icon_on_color), PorterDuff.Mode.SRC_IN);
            }
            drawable = favouriteDrawable;
        } else {
            if (favouriteOffDrawable == null) {
                favouriteOffDrawable = context.getResources().getDrawable(R.drawable.list_icon_favorite_off, null);
                favouriteOffDrawable.setColorFilter(context.getColor(R.color.icons_color_view), PorterDuff.Mode.SRC_ATOP);
            }

            drawable = favouriteOffDrawable;
        }
        return drawable;
    }

    /**
     * Formats the timestamp with the shared short-date formatter, for example a three-letter month
     * and the day number.
     */
    private String formatDate(long timestamp, Context context) {
        SimpleDateFormat timeFormat = getDateFormat(context);
        return timeFormat.format(timestamp);
    }

    /**
     * Maps a message type constant to its separator label. The default case shares the voice
     * branch, so any type not listed is grouped under the voice label.
     */
    private String getMessageTypeLabel(int messageType, Context context) {
        String label;
        switch (messageType) {
            case VmailContent.Message.TYPE_MESSAGE_VOICE:
            default:
                label = context.getString(R.string.separator_messagetype_voice);
                break;
            case VmailContent.Message.TYPE_GREETING_PERSONAL:
                label = context.getString(R.string.separator_messagetype_greeting_personal);
                break;
            case VmailContent.Message.TYPE_GREETING_VOICE_SIGNATURE:
                label = context.getString(R.string.separator_messagetype_greeting_voice_signature);
                break;
            case VmailContent.Message.TYPE_GREETING_CDG:
                label = context.getString(R.string.separator_messagetype_greeting_cdg);
                break;
            case VmailContent.Message.TYPE_MESSAGE_FAX:
                label = context.getString(R.string.separator_messagetype_fax);
                break;
            case VmailContent.Message.TYPE_MESSAGE_DELIVERY:
                label = context.getString(R.string.separator_messagetype_delivery);
                break;
        }
        return label;
    }

    /**
     * Resolves the transcript text in three steps. First, when VolteUtility.isGoogleFi() is true,
     * the literal "not available" reply becomes blank. Next, any other non-empty transcript is
     * returned unchanged. Last, an empty transcript becomes a no-transcription string only for
     * premium-type messages or for accounts with a premium or free-trial feature code; which
     * string depends on VolteUtility.isTmkTmbOnSlot for slot 0. Every other case returns an empty
     * string, never null, and callers hide the view for the empty string and for both
     * no-transcription strings.
     */
    private String getTranscriptionText(String transcript, int messageFlags, int messageType, long accountId, Context context) {
        Log.d(TAG, "transcriptionStr : " + transcript);

        if (VolteUtility.isGoogleFi() && "Transcript not available".equalsIgnoreCase(transcript)) {
            return "";
        }

        if (!TextUtils.isEmpty(transcript)) {
            return transcript;
        }

        if (VmailContent.Message.isMessageTypePremium(messageFlags, messageType) || VolteUtility.isPremiumFeatureCode(accountId) || VolteUtility.isFreeTrialFeatureCode(accountId)) {
            if (VolteUtility.isTmkTmbOnSlot(context, 0)) {
                return context.getString (R.string.No_transcription_Available);
            } else {
                return context.getString (R.string.no_transcription_text);
            }
        }

        return "";
    }

    /**
     * Looks the number up in the contact cache and returns the cached contact's number, or the
     * input itself when the cache has no entry.
     */
    private String resolveContactNumber(String number) {
        Contact retrieved = ContactCache.getInstance().retrieve(number);
        return retrieved == null ? number : retrieved.mContactNumber;
    }

    /**
     * Keys of the returned map are positions in the combined list of headers and rows. When a new
     * label first appears at row loc, its header goes at loc plus the number of headers already
     * placed. Example: rows dated today, today and ten days ago give {0: today, 3: before},
     * because the third row (loc 2) comes after one header.
     */
    private TreeMap<Integer, String> buildDateSections(Cursor cursor, Context context) {
        TreeMap<Integer, String> sections = new TreeMap<>();
        if (cursor != null && cursor.moveToFirst()) {
            int numHeaders = 0;
            int loc = 0;
            do {
                // Build the date section.
                long msgDate = cursor.getLong(COLUMN_DATE);
                long todayStartTime = VolteUtility.getTodayStartTimeInMillis();
                String label = dateSectionLabel(todayStartTime, msgDate, context);
                // Add this location if the section label is new.
                if (!sections.containsValue(label)) {
                    sections.put(numHeaders + loc, label);
                    numHeaders++;
                }
                loc++;
            } while (cursor.moveToNext());
        }
        return sections;
    }

    /**
     * Splits rows into high and normal importance by bit value 4 of the flags column, using the
     * same position keys as buildDateSections.
     */
    private TreeMap<Integer, String> buildImportanceSections(Cursor cursor, Context context) {
        TreeMap<Integer, String> sections = new TreeMap<>();
        int numHeaders = 0;
        int loc = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                boolean isHighImportance = ((cursor.getInt(COLUMN_FLAGS) & 4) == 4);
                String label = isHighImportance ?
                        context.getString(R.string.separator_importance_high) :
                        context.getString(R.string.separator_importance_normal);
                // Add this location if the section label is new.
                if (!sections.containsValue(label)) {
                    sections.put(numHeaders + loc, label);
                    numHeaders++;
                }
                // The loop also stops once two sections exist, because only two labels are
                // possible. moveToNext runs before the size test, so the cursor ends one row past
                // the last row read.
                loc++;
            } while (cursor.moveToNext() && sections.size() < 2);
        }
        return sections;
    }

    /**
     * Groups rows by message type label. The mask keeps only the low six bits of the stored type
     * before the lookup, so higher bits do not change the grouping.
     */
    private TreeMap<Integer, String> buildMessageTypeSections(Cursor cursor, Context context) {
        TreeMap<Integer, String> sections = new TreeMap<>();
        int numHeaders = 0;
        int loc = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int msgType = cursor.getInt(COLUMN_MESSAGE_TYPE) & 0x3f;
                String label = getMessageTypeLabel(msgType, context);
                // Add this location if the section label is new.
                if (!sections.containsValue(label)) {
                    sections.put(numHeaders + loc, label);
                    numHeaders++;
                }
                loc++;
            } while (cursor.moveToNext());
        }
        return sections;
    }

    /**
     * Splits rows into heard and unheard by whether the read column is non-zero, and stops
     * scanning once both headers are placed.
     */
    private TreeMap<Integer, String> buildReadSections(Cursor cursor, Context context) {
        TreeMap<Integer, String> sections = new TreeMap<>();
        int numHeaders = 0;
        int loc = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                boolean isRead = cursor.getInt(COLUMN_READ) != 0;
                String label = isRead ? context.getString(R.string.separator_heard) : context.getString(R.string.separator_unheard);
                // Add this location if the section label is new.
                if (!sections.containsValue(label)) {
                    sections.put(numHeaders + loc, label);
                    numHeaders++;
                }
                loc++;
            } while (cursor.moveToNext() && sections.size() < 2);
        }
        return sections;
    }

    /**
     * Groups rows by sender. The cursor's display name is replaced by the cached contact name when
     * one exists and is non-empty, so different numbers saved under one contact name share a
     * single header.
     */
    private TreeMap<Integer, String> buildSenderSections(Cursor cursor) {
        TreeMap<Integer, String> sections = new TreeMap<Integer, String>();
        int numHeaders = 0;
        int loc = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String displayName = cursor.getString(COLUMN_DISPLAY_NAME);
                Contact contact = ContactCache.getInstance().retrieve(displayName);
                if (contact != null && !TextUtils.isEmpty(contact.mContactName)) {
                    displayName = contact.mContactName;
                }
                // Add this location if the sender is new.
                if (!sections.containsValue(displayName)) {
                    sections.put(numHeaders + loc, displayName);
                    numHeaders++;
                }
                loc++;
            } while (cursor.moveToNext());
        }
        return sections;
    }

    /**
     * Returns the private icon for the sensitivity values 8, 16 and 32 and null for any other
     * value, including 0. It also returns null when the context has no resources. Callers only
     * test the result against null to decide whether a message counts as sensitive.
     */
    private Drawable getSensitivityIcon(int sensitivity, Context context) {
        Drawable drawable;
        Resources curRes = context.getResources();
        if (curRes == null) {
            return null;
        }
        switch (sensitivity) {
            default:
                drawable = null;
                break;
            case 8:
                drawable = curRes.getDrawable(R.drawable.vvm_sub_icon_private);
                break;
            case 16:
                drawable = curRes.getDrawable(R.drawable.vvm_sub_icon_private);
                break;
            case 32:
                drawable = curRes.getDrawable(R.drawable.vvm_sub_icon_private);
                break;
        }
        return drawable;
    }

    // Deletes the message after a short delay unless the swipe was undone meanwhile
    public void deleteItemAnimation(final int pos) {
        // Pauses the host's sweep while the row shows its undo view. startSweep is called again by
        // the undo or delete-now handlers in getGroupView.
        callback.stopSweep();
        final MessageBean bean = messages.get(pos);
        if (bean != null) {
            // Setting the flag turns the group type into TYPE_GROUP_ITEM_DELETE_ANIMATED and makes
            // getChildrenCount return 0, so the refresh redraws the row as the undo view without a
            // player panel.
            bean.setDeleteAnimated(true);
            notifyDataSetChanged();
            // The Handler attaches to the calling thread's looper, so this must run on a thread
            // that has one, normally the UI thread. After 3000 ms the runnable checks the flag
            // again: undo, delete-now or removeAllDeleteAnimation clear it, which turns the
            // delayed delete into a no-op.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bean.isDeleteAnimated()) {
                        callback.deleteMessage(bean.getId());
                    }
                }
            }, 3000);
        }
    }

    /**
     * A group has at most one child, so the child is the group's own bean and childPosition is not
     * used.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return messages.get(groupPosition);
    }

    /**
     * Every child reports id 0, since a group never has more than one child.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Binds the player panel below an expanded message. All listeners are set again on every call,
     * so a recycled view does not keep handlers for an earlier bean; each closure captures this
     * bind's bean and groupPosition.
     */
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final MessageBean bean = messages.get(groupPosition);
        Context context = parent.getContext();
        final ChildViewHolder childHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_child_item, parent, false);
            childHolder = new ChildViewHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }

        // The icon reflects the bean's media state at bind time: the pause icon while playing, the
        // play icon for every other state.
        if (bean.getState() == MediaState.PLAYING) {
            childHolder.playPauseButton.setImageResource(R.drawable.ic_pause);
        } else {
            childHolder.playPauseButton.setImageResource(R.drawable.ic_phone_logs_details_vvm_play);
        }

        Account.getPhoneId(Vmail.getAppContext(), bean.getAccountKey());
        // Transcript text is considered only when a capability flag or VolteUtility.isGoogleFi()
        // allows it; otherwise the view is hidden whatever text the bean holds.
        boolean isTranscriptSupported = transcriptOnFirstSim || transcriptOnSecondSim || transcriptEnabled || VolteUtility.isGoogleFi();


        if (isTranscriptSupported) {
            String transcriptionStr = getTranscriptionText(bean.getTranscription(), bean.getFlags(), bean.getType(), bean.getAccountKey(), context);
            Log.d(TAG, "transcription" + transcriptionStr);
            // The result is compared case-insensitively with both no-transcription strings as well
            // as tested for emptiness, so the panel shows only real transcript text.
            if (!transcriptionStr.equalsIgnoreCase(context.getString(R.string.no_transcription_text)) && !TextUtils.isEmpty(transcriptionStr)
                    && !transcriptionStr.equalsIgnoreCase(context.getString(R.string.No_transcription_Available))) {
                childHolder.transcriptView.setVisibility(View.VISIBLE);
                childHolder.transcriptView.setText(transcriptionStr);
            } else {
                childHolder.transcriptView.setVisibility(View.GONE);
            }
        } else {
            childHolder.transcriptView.setVisibility(View.GONE);
        }

        // Fax rows get a half-alpha, disabled play button and no new click listener. A disabled
        // view does not deliver clicks, so a listener left over from a recycled view does not
        // fire.
        if (bean.isFax()) {
            childHolder.playPauseButton.setAlpha(0.5f);
            childHolder.playPauseButton.setClickable(false);
            childHolder.playPauseButton.setEnabled(false);
        } else {
            childHolder.playPauseButton.setAlpha(1.0f);
            childHolder.playPauseButton.setClickable(true);
            childHolder.playPauseButton.setEnabled(true);

            childHolder.playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "onClick: " + bean.getState());
                    Log.i(TAG, "onClick, PlayPause, mCallback.isSpeakerOn() = " + callback.isSpeakerOn() +
                            ", mAudioManager.isSpeakerphoneOn()  = " + audioManager.isSpeakerphoneOn());
                    // Playback is refused with a toast while any SIM has a call off-hook or
                    // ringing. If ConnectionManager has no instance, the check is skipped.
                    if (ConnectionManager.getInstance() != null && (ConnectionManager.getInstance().isAnySimCallStateOffHook() ||
                            ConnectionManager.getInstance().isAnySimCallStateRinging())) {
                        Toast.makeText(v.getContext(), R.string.speaker_toast_incall, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Dispatches by state: PLAYING pauses, IDLE starts, PLAYBACK_PAUSED resumes,
                    // AUDIO_RESETTING resumes without changing the icon, and CALL_INTERRUPT
                    // restarts through playOnCallInterrupt. Other states do nothing. The icon is
                    // updated here at once rather than after the host reports the new state.
                    if (bean.getState() == MediaState.PLAYING) {
                        childHolder.playPauseButton.setImageResource(R.drawable.ic_phone_logs_details_vvm_play);
                        callback.pauseMessage(bean, groupPosition);
                    } else if (bean.getState() == MediaState.IDLE) {
                        childHolder.playPauseButton.setImageResource(R.drawable.ic_pause);
                        callback.playMessage(bean, groupPosition);
                    } else if (bean.getState() == MediaState.PLAYBACK_PAUSED) {
                        childHolder.playPauseButton.setImageResource(R.drawable.ic_pause);
                        callback.resumeMessage(bean, groupPosition);
                    } else if (bean.getState() == MediaState.AUDIO_RESETTING) {
                        callback.resumeMessage(bean, groupPosition);
                        Log.i(TAG, "MediaState.AUDIO_RESETTING" );
                    } else if (bean.getState() == MediaState.CALL_INTERRUPT) {
                        Log.i(TAG, "MediaState.CALL_INTERRUPT ");
                        childHolder.playPauseButton.setImageResource(R.drawable.ic_pause);
                        callback.playOnCallInterrupt(bean, groupPosition);
                    }
                }
            });
        }
        childHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A playing message is paused through the host before deleteMessage is called, and
                // its icon is set back to play.
                if (bean.getState() == MediaState.PLAYING) {
                    childHolder.playPauseButton.setImageResource(R.drawable.ic_phone_logs_details_vvm_play);
                    callback.pauseMessage(bean, groupPosition);
                }
                callback.deleteMessage(bean.getId());
            }
        });

        // The icon is chosen from the host's speaker flag, not from the AudioManager.
        updateSpeakerIcon(childHolder.speakerButton);

        // The speaker control works only after the host's player exists, so until then it is
        // dimmed to half alpha and disabled.
        if (!callback.isPlayerInitialized()) {
            childHolder.speakerButton.setAlpha(0.5f);
            childHolder.speakerButton.setClickable(false);
            childHolder.speakerButton.setEnabled(false);
        } else {
            childHolder.speakerButton.setAlpha(1.0f);
            childHolder.speakerButton.setClickable(true);
            childHolder.speakerButton.setEnabled(true);
        }

        // Speaker handling around calls runs once per call. The first bind during an off-hook or
        // ringing state records wasSpeakerOn and sets inCallSpeakerHandled. The first bind after
        // every SIM is idle clears the flag and turns the speakerphone off. Binds between those
        // two run neither branch.
        if (!inCallSpeakerHandled && ConnectionManager.getInstance() != null &&
                (ConnectionManager.getInstance().isAnySimCallStateOffHook() ||
                        ConnectionManager.getInstance().isAnySimCallStateRinging())) {
            wasSpeakerOn = audioManager.isSpeakerphoneOn();
            if (wasSpeakerOn) {
                updateSpeakerIcon(childHolder.speakerButton);
            }
            inCallSpeakerHandled = true;
        } else if (ConnectionManager.getInstance() != null && ConnectionManager.getInstance().isAnySimCallStateIdle()
                && inCallSpeakerHandled) {
            inCallSpeakerHandled = false;
            speakerAutoOff = false;
            audioManager.setSpeakerphoneOn(false);
            if (callback.isSpeakerOn()) {
                updateSpeakerIcon(childHolder.speakerButton);
            }
        }

        // Toggling goes through the host. The resulting AudioManager state is then reported back
        // as the user's choice, and the icon is refreshed from the host's flag.
        childHolder.speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.toggleSpeaker();
                callback.setSpeakerOnByUser(audioManager.isSpeakerphoneOn());
                updateSpeakerIcon(childHolder.speakerButton);
            }
        });

        // On press, the parent list is told not to intercept touches, so horizontal drags move the
        // thumb instead of scrolling the list; interception is allowed again on release. The event
        // is forwarded to the seek bar itself and always consumed.
        childHolder.seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });

        childHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last position the user dragged to, one per bound listener.
            // onStartTrackingTouch first takes the bar's current position, so no stale value is
            // sought.
            int progress = 0;

            // Ignores programmatic progress changes, such as setProgress during binding. A user
            // drag records the position but seeks at once only while playing; while paused, the
            // position waits in progress until onStopTrackingTouch.
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                if (callback.isPlayerInitialized()) {
                    Log.d(TAG, "onProgressChanged: " + position);
                    progress = position;
                    if (bean.getState() == MediaState.PLAYING) {
                        callback.seekTo(position);
                        bean.setCurrentPlaybackTime(position);
                    }
                }
            }

            // Reads the bar's current position when a drag starts. For a playing or paused
            // message, it tells the host a drag began and seeks to that position.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.i(TAG, "onStartTrackingTouch: " + bean.getState());
                progress = seekBar.getProgress();
                if (bean.getState() == MediaState.PLAYING || bean.getState() == MediaState.PLAYBACK_PAUSED) {
                    callback.onSeekbarTouchStart();
                    bean.setCurrentPlaybackTime(progress);
                    callback.seekTo(progress);
                }
            }

            // Ends the drag for a playing or paused message. A paused message is also sought to
            // the last dragged position and its played-time label updated, because
            // onProgressChanged does not seek while paused. Example: paused at 10000 and dragged
            // to 42000 gives seekTo(42000) and the label for 42000 ms.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i(TAG, "onStopTrackingTouch " + bean.getState());

                if (bean.getState() == MediaState.PLAYING || bean.getState() == MediaState.PLAYBACK_PAUSED) {
                    callback.onSeekbarTouchStop();
                }

                if (bean.getState() == MediaState.PLAYBACK_PAUSED) {
                    bean.setCurrentPlaybackTime(progress);
                    callback.seekTo(progress);
                    childHolder.playedTimeView.setText(MediaUtils.millisToTime(bean.getCurrentPlaybackTime()));
                }
            }
        });

        // Seeking is allowed while playing or paused, and after a call interruption only if
        // playback had moved past position 0.
        if (bean.getState() == MediaState.PLAYING || bean.getState() == MediaState.PLAYBACK_PAUSED ||
                (bean.getState() == MediaState.CALL_INTERRUPT && (bean.getCurrentPlaybackTime() > 0))) {
            childHolder.seekBar.setEnabled(true);
        } else {
            childHolder.seekBar.setEnabled(false);
        }

        // The parent sales code of the account's phone decides, together with the premium checks
        // below, whether the info button shows.
        String brand = Carrier.getParentSalesCode(Account.getPhoneId(Vmail.getAppContext(), bean.getAccountKey()));

        // The info button shows when VolteUtility.googleFiTranscript accepts the transcription. It
        // also shows when the sales code is non-empty, is not the one code excluded here, and the
        // message or account is premium, on free trial, or has V2T enabled in the protocol
        // capability.
        if (VolteUtility.googleFiTranscript(bean.getTranscription())
                || (!TextUtils.isEmpty(brand) && !brand.equalsIgnoreCase("ATT")
                && (VmailContent.Message.isMessageTypePremium(bean.getFlags(), bean.getType())
                || VolteUtility.isPremiumFeatureCode(bean.getAccountKey())
                || VolteUtility.isFreeTrialFeatureCode(bean.getAccountKey())
                || ProtocolManager.getProtocol(bean.getAccountKey()).getCapability(bean.getAccountKey()).isV2TEnabled()))) {
            childHolder.infoButton.setVisibility(View.VISIBLE);
        } else {
            childHolder.infoButton.setVisibility(View.GONE);
        }

        // Pauses a playing message, opens the full message view through the host, then turns the
        // speakerphone off.
        childHolder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getState() == MediaState.PLAYING) {
                    callback.pauseMessage(bean, groupPosition);
                }
                callback.openMessage(messages.get(groupPosition));
                setAudioSpeakerOff();
            }
        });
        Contact contact = bean.getContact();
        Log.i(TAG, "bean.getContact" + bean.getContact());
        // Call and message buttons need a non-null contact. They are hidden for a private sender
        // (fromList "-1" while VolteUtility.isGoogleFi() is true), for an unknown sender and for
        // fax messages.
        if (contact != null) {
            if ((VolteUtility.isGoogleFi() && bean.getFromList().equalsIgnoreCase("-1"))
                    || VolteUtility.isUnknownSender(contact) || bean.isFax()) {
                childHolder.callButton.setVisibility(View.GONE);
            } else {
                childHolder.callButton.setVisibility(View.VISIBLE);
                childHolder.callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the current speakerphone state as the user's choice before
                        // placing the call.
                        callback.setSpeakerOnByUser(audioManager.isSpeakerphoneOn());
                        callClicked(v.getContext(), bean);
                    }
                });
            }
        }
        if (contact != null) {
            if ((VolteUtility.isGoogleFi() && bean.getFromList().equalsIgnoreCase("-1"))
                    || VolteUtility.isUnknownSender(contact) || bean.isFax()) {
                childHolder.messageButton.setVisibility(View.GONE);
            } else {
                childHolder.messageButton.setVisibility(View.VISIBLE);
                childHolder.messageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageClickedClicked(v.getContext(), bean);
                    }
                });
            }
        }
        // Sharing is disabled for sensitive messages
        if (!VolteUtility.isGoogleFi()) {
            Drawable sensitivityIcon = getSensitivityIcon(bean.getSensitivity(), context);
            if (sensitivityIcon != null) {
                childHolder.shareButton.setEnabled(false);
                childHolder.shareButton.setClickable(false);
                childHolder.shareButton.setAlpha(0.5f);
            } else {
                childHolder.shareButton.setEnabled(true);
                childHolder.shareButton.setClickable(true);
                childHolder.shareButton.setAlpha(1.0f);
            }
        }
        childHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares at once when all-files access is held, checked through
                // Environment.isExternalStorageManager on API 30 and later or through the
                // permission check. Otherwise the host is asked to obtain access and share, with
                // the bean id narrowed to int.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager())
                        || ContextCompat.checkSelfPermission(Vmail.getAppContext(), Manifest.permission.MANAGE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    VolteUtility.shareVoiceMail(v.getContext(), bean.getId());
                    setAudioSpeakerOff();
                } else {
                    callback.getStoragePermissionAndShare((int) bean.getId());
                }
            }
        });

        // The seek bar keeps its previous maximum while the bean's total playback duration is 0 or
        // less.
        if (bean.getTotalPlaybackDuration() > 0) {
            childHolder.seekBar.setMax(bean.getTotalPlaybackDuration());
        }

        // The total label is built from getDuration() of the bean, not from the playback duration
        // used for the bar's maximum.
        childHolder.totalTimeView.setText(getDurationForSeekbar(bean.getDuration()));

        // Restores the saved playback position, or resets the bar and label to zero so a recycled
        // view does not show another message's position.
        if (bean.getCurrentPlaybackTime() > 0) {
            Log.e(TAG, "Playback duration " + bean.getCurrentPlaybackTime());
            childHolder.seekBar.setProgress(bean.getCurrentPlaybackTime());
            childHolder.playedTimeView.setText(MediaUtils.millisToTime(bean.getCurrentPlaybackTime()));
        } else {
            childHolder.seekBar.setProgress(0);
            childHolder.playedTimeView.setText(MediaUtils.millisToTime(0));
        }

        // The panel closes its section with rounded bottom corners and no divider when it belongs
        // to the last row or the next group is a header; otherwise it is square with a divider.
        // The || test short-circuits, so groupPosition + 1 is never read past the end.
        if (groupPosition == messages.size() - 1 || messages.get(groupPosition + 1).isHeader()) {
            childHolder.childViewMain.setRoundedCorners(12);
            childHolder.childViewMain.setRoundedCornerColor(12, context.getColor(R.color.list_fill_color));
            childHolder.childViewMain.setBackground(context.getResources().getDrawable(R.drawable.round_corner_below, null));
            childHolder.listDivider.setVisibility(View.GONE);
        } else {
            childHolder.childViewMain.setRoundedCorners(0);
            childHolder.childViewMain.setBackground(context.getResources().getDrawable(R.drawable.square_corner_all, null));
            childHolder.listDivider.setVisibility(View.VISIBLE);

        }

        return convertView;
    }


    /**
     * Does nothing until getGroupView has set audioManager. Turns the speaker off through
     * MediaManager only when it is on, and then tells the host the user no longer wants it on.
     */
    protected void setAudioSpeakerOff() {

        if (audioManager == null) {
            return;
        }
        boolean isSpeakerOn = audioManager.isSpeakerphoneOn();
        Log.i(TAG, "isSpeakerOn " + isSpeakerOn);
        if (isSpeakerOn) {
            MediaManager.getInstance().setSpeakerOff();
            callback.setSpeakerOnByUser(false);
        }
    }

    /**
     * Splits the value by 60: the quotient fills the first field and the zero-padded remainder
     * fills the second. Example: 125 gives "2 mins 05 secs".
     */
    public String getDuration(long milliseconds) {
        long sec = milliseconds / 60;
        long min = milliseconds % 60;
        return String.format("%d mins %02d secs", sec, min);
    }

    /**
     * Same split as getDuration in a compact form, with the first field padded to width 2.
     * Example: 125 gives " 2:05" and 3600 gives "60:00".
     */
    public String getDurationForSeekbar(long milliseconds) {
        long sec = milliseconds / 60;
        long min = milliseconds % 60;
        return String.format("%2d:%02d", sec, min);
    }

    /**
     * A row reports one child only when child views are enabled, it is a message with an
     * attachment, and no swipe animation is running on it; otherwise it reports 0 and cannot
     * expand.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        MessageBean bean = messages.get(groupPosition);
        return (showChildViews && !bean.isHeader() && bean.getAttachment() != null
                && !bean.isSaveAnimated() && !bean.isDeleteAnimated()) ? 1 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return messages.get(groupPosition);
    }

    /**
     * Counts headers as well as messages, since both are groups.
     */
    @Override
    public int getGroupCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Group ids are bean ids, which hasStableIds declares stable across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return messages.get(groupPosition).getId();
    }

    /**
     * A header always returns TYPE_GROUP_HEADER. Otherwise the delete flag wins over the save flag
     * when both are set.
     */
    @Override
    public int getGroupType(int groupPosition) {
        MessageBean bean = messages.get(groupPosition);
        return bean.isHeader() ? TYPE_GROUP_HEADER : bean.isDeleteAnimated() ? TYPE_GROUP_ITEM_DELETE_ANIMATED :
                bean.isSaveAnimated() ? TYPE_GROUP_ITEM_SAVE_ANIMATED : TYPE_GROUP_ITEM;
    }

    @Override
    public int getGroupTypeCount() {
        return 4;
    }

    /**
     * Binds one group row according to its type. The AudioManager is fetched here on the first
     * bind and reused by child binding and the speaker helpers. firstClick is a new flag on each
     * bind, so a badge click adds contact details at most once until the row is bound again.
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        final MessageBean bean = messages.get(groupPosition);
        Context context = parent.getContext();
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        Resources curRes = context.getResources();
        final AtomicBoolean firstClick = new AtomicBoolean(true);
        // New views are inflated for the bean's type; a recycled view already has the right layout
        // because the list reuses views per group type.
        if (convertView == null) {
            if (getGroupType(groupPosition) == TYPE_GROUP_HEADER) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mesagelist_section_layout, parent, false);
                SectionViewHolder sectionHolder = new SectionViewHolder(convertView);
                convertView.setTag(sectionHolder);
            } else if (getGroupType(groupPosition) == TYPE_GROUP_ITEM) {
                convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
                MessageViewHolder holder = new MessageViewHolder(convertView);
                convertView.setTag(holder);
            } else if (getGroupType(groupPosition) == TYPE_GROUP_ITEM_DELETE_ANIMATED) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_item_delete, parent, false);
                DeleteItemHolder deleteHolder = new DeleteItemHolder(convertView);
                convertView.setTag(deleteHolder);
            } else if (getGroupType(groupPosition) == TYPE_GROUP_ITEM_SAVE_ANIMATED) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_item_save, parent, false);
                SaveItemHolder saveHolder = new SaveItemHolder(convertView);
                convertView.setTag(saveHolder);
            }
        }

        if ((getGroupType(groupPosition) == TYPE_GROUP_HEADER && groupPosition == 0)
                || (getGroupType(groupPosition) == TYPE_GROUP_HEADER)) {
            SectionViewHolder sectionHolder = (SectionViewHolder) convertView.getTag();
            sectionHolder.sectionTextView.setText(bean.getDisplayName());
        } else if (getGroupType(groupPosition) == TYPE_GROUP_ITEM) {

            if (convertView.getTag() instanceof MessageViewHolder) {
                MessageViewHolder holder = (MessageViewHolder) convertView.getTag();
                // In two-pane mode every message row uses the tablet background without a divider.
                // In single-pane mode the corners depend on the neighbouring rows and on the
                // bean's expanded flag.
                if (callback.getIsTwoPane()) {
                    holder.itemLayout.setBackground(curRes.getDrawable(R.drawable.rounded_corner_tablet, null));
                    holder.listDivider.setVisibility(View.GONE);
                } else {
                    if (groupPosition >= 0 && groupPosition < messages.size()) {
                        if (!(bean.isExpanded())) {
                            applyExpandedBackground(groupPosition, holder, context);
                        } else {

                            applyItemBackground(groupPosition, holder, context);
                        }
                    }
                }
                // A collapsed row shows a divider when another message row follows, outside
                // two-pane mode; the size test keeps groupPosition + 1 in range.
                if (!isExpanded && groupPosition != messages.size() - 1 &&
                        !messages.get(groupPosition + 1).isHeader() && !(UiUtilities.isSupportingTwoPane())) {
                    holder.listDivider.setVisibility(View.VISIBLE);
                }

                holder.starButton.setFocusable(false);
                holder.notesIcon.setColorFilter(context.getResources().getColor(R.color.icons_color_view, null));
                holder.faxIcon.setColorFilter(context.getResources().getColor(R.color.icons_color_view, null));
                holder.privateIcon.setColorFilter(context.getResources().getColor(R.color.icons_color_view, null));


                // The star shows only for favourites and stays disabled in both cases. A click
                // listener is still attached further down when checkmarks are off.
                if (!bean.isFavourite()) {
                    holder.starButton.setVisibility(View.GONE);
                    holder.starButton.setEnabled(false);
                } else {
                    holder.starButton.setVisibility(View.VISIBLE);
                    holder.starButton.setEnabled(false);
                    holder.starButton.setImageDrawable(getFavouriteDrawable(bean, context));
                }

                if (bean.isUrgent()) {
                    holder.urgentIcon.setFocusable(true);
                    holder.urgentIcon.setVisibility(View.VISIBLE);
                    holder.urgentIcon.setContentDescription(context.getResources().getString(R.string.isurgent));
                } else {
                    holder.urgentIcon.setVisibility(View.GONE);
                }

                // A non-null sensitivity icon marks the message as sensitive, and the row then
                // shows the private icon with its talkback text.
                Drawable senstivityicon = getSensitivityIcon(bean.getSensitivity(), context);
                if (senstivityicon != null) {
                    holder.privateIcon.setFocusable(false);
                    holder.privateIcon.setVisibility(View.VISIBLE);
                    holder.privateIcon.setContentDescription(context.getResources().getString(R.string.talkback_sensitive_text));
                } else {
                    holder.privateIcon.setVisibility(View.GONE);
                }

                if (bean.isFax()) {
                    holder.faxIcon.setFocusable(false);
                    holder.faxIcon.setVisibility(View.VISIBLE);
                    holder.faxIcon.setContentDescription(context.getResources().getString(R.string.talkback_fax_message));
                } else {
                    holder.faxIcon.setVisibility(View.GONE);
                }

                if (bean.isNotesAttached()) {
                    holder.notesIcon.setFocusable(false);
                    holder.notesIcon.setVisibility(View.VISIBLE);
                    holder.notesIcon.setContentDescription(context.getResources().getString(R.string.talkback_notes_attached));
                } else {
                    holder.notesIcon.setVisibility(View.GONE);
                }

                // The flags container is made visible when any one of the four flag icons is
                // visible.
                if (holder.urgentIcon.getVisibility() == View.VISIBLE || holder.privateIcon.getVisibility() == View.VISIBLE
                        || holder.faxIcon.getVisibility() == View.VISIBLE || holder.notesIcon.getVisibility() == View.VISIBLE) {
                    holder.flagsContainer.setVisibility(View.VISIBLE);
                }

                Drawable simIconDrawable = com.samsung.vvm.common.Utility.getSimIconDrawable(Vmail.getAppContext(), bean.getAccountKey());
                holder.simIcon.setImageDrawable(simIconDrawable);
                // The SIM icon is hidden on single-SIM and single-SIM DSDS devices and when
                // VolteUtility.isGoogleFi() is true; otherwise it is shown.
                if (SubscriptionManagerUtil.isSingleSimDevice() || SubscriptionManagerUtil.isSingleSimDSDSDevice() || VolteUtility.isGoogleFi()) {
                    holder.simIcon.setVisibility(View.GONE);
                } else {
                    holder.simIcon.setVisibility(View.VISIBLE);
                }
                // The date uses the shared "MMM d" format. The time follows the system 12- or
                // 24-hour setting, with a new formatter built on each bind.
                String date = formatDate(bean.getTimeStamp(), context);
                String dateFormat = DateFormat.is24HourFormat(context) ?
                        "HH:mm" : "h:mm a";
                String time = new SimpleDateFormat(dateFormat).format(bean.getTimeStamp());
                String contactType;

                holder.dateView.setText(date);
                holder.durationView.setText(getDuration(bean.getDuration()));
                holder.timeView.setText(time);
                // While the bean is playing, date, time, duration, sender and contact type all
                // switch to the play green. Otherwise each uses its own colour, and the sender
                // colour also depends on the read state.
                holder.dateView.setTextColor(bean.getFlagIsPlaying()?
                        curRes.getColor(R.color.voicemail_play_green, null):
                        curRes.getColor(R.color.date_color, null));
                holder.timeView.setTextColor(bean.getFlagIsPlaying()?
                        curRes.getColor(R.color.voicemail_play_green, null):
                        curRes.getColor(R.color.time_color, null));
                holder.durationView.setTextColor(bean.getFlagIsPlaying()?
                        curRes.getColor(R.color.voicemail_play_green, null):
                        curRes.getColor(R.color.duration_color, null));
                holder.sendersView.setTextColor(bean.getFlagIsPlaying()?
                        curRes.getColor(R.color.voicemail_play_green, null):
                        bean.isRead()?
                                curRes.getColor(R.color.senders_text_color_read, null):
                                curRes.getColor(R.color.senders_text_color_unread, null));
                holder.contactTypeView.setTextColor(bean.getFlagIsPlaying()?
                        curRes.getColor(R.color.voicemail_play_green, null):
                        curRes.getColor(R.color.date_text_color_read, null));

                // Unread senders are drawn bold and read ones normal, in the same font family.
                holder.sendersView.setTypeface(bean.isRead() ? Typeface.create("sec-roboto-light", Typeface.NORMAL) :
                        Typeface.create("sec-roboto-light", Typeface.BOLD));

                // In checkmark mode the box mirrors the bean's selection and a click toggles it
                // through updateSelected. Otherwise the box is hidden and a star click reports the
                // opposite favourite state.
                if (showCheckMarks) {
                    if (bean.isSelected()) {
                        holder.checkmark.setChecked(true);
                    } else {
                        holder.checkmark.setChecked(false);
                    }
                    holder.starButton.setClickable(false);
                    holder.checkmark.setVisibility(View.VISIBLE);
                    holder.checkmark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The new selection is the inverse of the bean's stored value rather
                            // than read from the box; the box's own checked state is passed to the
                            // host separately.
                            updateSelected(bean, !bean.isSelected(), ((CheckBox) v).isChecked());
                        }
                    });
                } else {
                    holder.checkmark.setClickable(false);
                    holder.checkmark.setVisibility(View.GONE);
                    holder.starButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateFavorite(bean, !bean.isFavourite());
                        }
                    });
                }

                // Avatar choice: with no contact, the default drawable. With a contact photo, the
                // photo is decoded, cut to a thumbnail and rounded. Otherwise a letter tile is
                // built from the first letter of a saved contact's name, or the default drawable
                // is used when the name does not start with a letter.
                final String senderName;
                boolean defaultImageUsed = true;
                Drawable contactDrawable = null;
                if (bean.getContact() == null) {
                    contactDrawable = VolteUtility.getDefaultContactDrawable(context);
                    defaultImageUsed = true;
                } else {
                    // A non-zero contact type maps to the platform's phone-type label, and 0 uses
                    // the custom label shortened by getEllipsizeString with 8. A null or empty
                    // result becomes "Unsaved", and ", " is appended to separate it from the date.
                    if (bean.getContact().mContactType != 0) {
                        contactType = context.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(bean.getContact().
                                mContactType));
                    } else {
                        contactType = VolteUtility.getEllipsizeString(bean.getContact().mCustomType, 8);
                    }
                    if (contactType == null || (contactType.length() == 0)) {
                        contactType = "Unsaved";
                    }
                    contactType += ", ";
                    holder.contactTypeView.setText(contactType);

                    if (bean.getContact().mPhotoData != null) {
                        Bitmap bm = BitmapFactory.decodeByteArray(bean.getContact().mPhotoData, 0, bean.getContact().mPhotoData.length);
                        bm = VolteUtility.createContactThumbnail(bm);
                        contactDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bm);
                        defaultImageUsed = false;
                    }
                    if (contactDrawable == null) {
                        if (bean.getContact().isPresentInContacts() &&
                                Character.isLetter(bean.getContact().mContactName.charAt(0))) {
                            final String customName = bean.getContact().mContactName.substring(0, 1).toUpperCase();
                            contactDrawable = new LetterTileAvatar(context, customName);
                        } else {
                            contactDrawable = VolteUtility.getDefaultContactDrawable(context);
                        }
                    }
                }

                // Name order: an unknown sender shows the raw display name, a failed delivery
                // shows a fixed title, a missing contact shows the formatted number, and otherwise
                // the contact's name is used. The text set below overrides this for a private
                // sender, an empty name, or a fromList of "unknown".
                String name;
                if (VolteUtility.isUnknownSender(bean.getContact())) {
                    name = bean.getDisplayName();
                } else if (bean.isDeliveryFailed()) {
                    name = context.getString(R.string.voiceMail_sending_failed_list_title);
                } else if (bean.getContact() == null) {
                    name = VolteUtility.getFormattedNumber(bean.getDisplayName());
                } else {
                    name = bean.getContact().mContactName;

                }
                if (VolteUtility.isGoogleFi() && bean.getFromList().equalsIgnoreCase("-1")) {
                    holder.sendersView.setText("Private number");
                } else if (TextUtils.isEmpty(name) || bean.getFromList().equalsIgnoreCase("unknown")) {
                    holder.sendersView.setText("Unknown");
                } else {
                    holder.sendersView.setText(name);
                }
                senderName = bean.getDisplayName();

                holder.contactBadge.setImageDrawable(contactDrawable);
                holder.contactBadge.setOverlay(null);
                // The random badge background is used only behind a default image. It is keyed by
                // the contact id and name, or by 0 and the formatted number when there is no
                // contact.
                holder.contactBadge.setBackground(defaultImageUsed ? VolteUtility.getRandomContactBadgeImage(context,
                        bean.getContact() == null ? 0 : bean.getContact().mContactId,
                        bean.getContact() == null ? VolteUtility.getFormattedNumber(bean.getDisplayName()) : bean.getContact().mContactName) : null);
                holder.contactBadge.setClickable(true);
                holder.contactBadge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The badge opens contact details only for a known, non-empty sender whose
                        // delivery did not fail, outside checkmark mode, with fromList neither
                        // "-1" nor empty. The number passed is the cached contact number when the
                        // cache has one.
                        if (!TextUtils.isEmpty(senderName) &&
                                !VolteUtility.isUnknownSender(senderName) &&
                                !bean.isDeliveryFailed() &&
                                !showCheckMarks && !bean.getFromList().equalsIgnoreCase("-1") && !bean.getFromList().equalsIgnoreCase("")) {
                            if (context instanceof AppCompatActivity) {
                                if (firstClick.get()) {
                                    String number = resolveContactNumber(senderName);
                                    VolteUtility.addContactDetails(number, (AppCompatActivity) context);
                                    firstClick.set(false);
                                }
                            } else {
                                Log.e(TAG, " Not a instance of Activity");
                            }
                        }
                    }
                });

                // A collapsed row previews the transcript in the list item; an expanded row hides
                // the preview, since the child panel shows the text.
                boolean istranscriptionEnabled = transcriptOnFirstSim || transcriptOnSecondSim || transcriptEnabled || VolteUtility.isGoogleFi();
                if (istranscriptionEnabled && !isExpanded) {
                    String transcriptionStr = getTranscriptionText(bean.getTranscription(), bean.getFlags(), bean.getType(), bean.getAccountKey(), context);
                    if (!transcriptionStr.equalsIgnoreCase(context.getString(R.string.no_transcription_text)) && !TextUtils.isEmpty(transcriptionStr)
                            && !transcriptionStr.equalsIgnoreCase(context.getString(R.string.No_transcription_Available))) {
                        holder.transcriptParentView.setVisibility(View.VISIBLE);
                        holder.transcriptParentView.setText(transcriptionStr);
                        holder.transcriptParentView.setContentDescription(transcriptionStr);
                    } else {
                        holder.transcriptParentView.setVisibility(View.GONE);
                    }
                } else {
                    holder.transcriptParentView.setVisibility(View.GONE);
                }
            }

        } else if (getGroupType(groupPosition) == TYPE_GROUP_ITEM_DELETE_ANIMATED) {
            // Undo restores the row: clearing the flag makes the pending delayed delete skip this
            // bean, the host undoes the swipe and restarts its sweep, and the redraw shows a
            // normal row again.
            final DeleteItemHolder deleteHolder = (DeleteItemHolder) convertView.getTag();
            deleteHolder.undoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bean.setDeleteAnimated(false);
                    callback.undoSwipe();
                    callback.startSweep();
                    notifyDataSetChanged();
                }
            });
            // Delete-now clears the flag before calling deleteMessage, so when the 3000 ms
            // runnable from deleteItemAnimation fires it finds no flag and does not delete a
            // second time.
            deleteHolder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bean.setDeleteAnimated(false);
                    notifyDataSetChanged();
                    callback.deleteMessage(bean.getId());
                    callback.undoSwipe();
                    callback.startSweep();
                }
            });
        } else if (getGroupType(groupPosition) == TYPE_GROUP_ITEM_SAVE_ANIMATED) {
            // Mirrors the delete row for saves: undo clears the flag so saveItemAnimation's
            // delayed save is skipped, and save-now clears it before saving at once so the delayed
            // save does not repeat.
            final SaveItemHolder saveHolder = (SaveItemHolder) convertView.getTag();
            saveHolder.undoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bean.setSaveAnimated(false);
                    callback.undoSwipe();
                    callback.startSweep();
                    notifyDataSetChanged();
                }
            });
            saveHolder.saveText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bean.setSaveAnimated(false);
                    notifyDataSetChanged();
                    callback.saveMessage(bean.getId());
                    callback.undoSwipe();
                    callback.startSweep();
                }
            });
        }
        return convertView;
    }

    // Used while the row is collapsed: corners and divider depend on the neighbouring rows
    private void applyExpandedBackground(int groupPosition, MessageViewHolder holder, Context context) {
        holder.listDivider.setVisibility(View.VISIBLE);
        if (groupPosition == messages.size() - 1) {
            holder.listDivider.setVisibility(View.GONE);
            if (!messages.get(groupPosition - 1).isHeader()) {
                holder.itemLayout.setRoundedCorners(12);
                holder.itemLayout.setRoundedCornerColor(12, context.getColor(R.color.list_fill_color));
                holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.round_corner_below, null));
            } else {
                holder.itemLayout.setRoundedCorners(15);
                holder.itemLayout.setRoundedCornerColor(15, context.getColor(R.color.list_fill_color));
                holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.round_corner_all, null));
            }
        } else {
            // At position 1 the row above is position 0. A header following hides the divider and
            // rounds all corners; a header only above rounds the top.
            if (groupPosition == 1) {
                if ((messages.get(groupPosition + 1).isHeader() && messages.get(groupPosition - 1).isHeader()) ||
                        (messages.get(groupPosition + 1).isHeader())) {
                    holder.listDivider.setVisibility(View.GONE);
                    holder.itemLayout.setRoundedCorners(15);
                    holder.itemLayout.setRoundedCornerColor(15, context.getColor(R.color.list_fill_color));
                    holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.round_corner_all, null));
                } else if (messages.get(groupPosition - 1).isHeader()) {
                    holder.itemLayout.setRoundedCorners(3);
                    holder.itemLayout.setRoundedCornerColor(3, context.getColor(R.color.list_fill_color));
                    holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.round_corner_above, null));
                }
            } else {
                if (messages.get(groupPosition + 1).isHeader() && messages.get(groupPosition - 1).isHeader()) {
                    holder.listDivider.setVisibility(View.GONE);
                    holder.itemLayout.setRoundedCorners(15);
                    holder.itemLayout.setRoundedCornerColor(15, context.getColor(R.color.list_fill_color));
                    holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.round_corner_all, null));
                } else if (messages.get(groupPosition + 1).isHeader()) {
                    holder.listDivider.setVisibility(View.GONE);
                    holder.itemLayout.setRoundedCorners(12);
                    holder.itemLayout.setRoundedCornerColor(12, context.getColor(R.color.list_fill_color));
                    holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.round_corner_below, null));
                } else if (messages.get(groupPosition - 1).isHeader()) {
                    holder.itemLayout.setRoundedCorners(3);
                    holder.itemLayout.setRoundedCornerColor(3, context.getColor(R.color.list_fill_color));
                    holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.round_corner_above, null));
                } else {
                    holder.itemLayout.setRoundedCorners(0);
                    holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.square_corner_all, null));
                }
            }
        }
    }

    // Used while the row is expanded: the child view below supplies the bottom corners
    private void applyItemBackground(int groupPosition, MessageViewHolder holder, Context context) {
        holder.listDivider.setVisibility(View.GONE);
        if (groupPosition == messages.size() - 1) {
            if (!messages.get(groupPosition - 1).isHeader()) {
                holder.itemLayout.setRoundedCorners(0);
                holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.square_corner_all, null));
            } else {
                holder.itemLayout.setRoundedCorners(3);
                holder.itemLayout.setRoundedCornerColor(3, context.getColor(R.color.list_fill_color));
                holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.round_corner_above, null));
            }
        } else {
            if (groupPosition == 1) {
                if ((messages.get(groupPosition + 1).isHeader() && messages.get(groupPosition - 1).isHeader()) ||
                        (messages.get(groupPosition + 1).isHeader()) || (messages.get(groupPosition - 1).isHeader())) {
                    holder.itemLayout.setRoundedCorners(3);
                    holder.itemLayout.setRoundedCornerColor(3, context.getColor(R.color.list_fill_color));
                    holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.round_corner_above, null));
                }
            } else {
                if (messages.get(groupPosition + 1).isHeader() && messages.get(groupPosition - 1).isHeader()) {
                    holder.itemLayout.setRoundedCorners(3);
                    holder.itemLayout.setRoundedCornerColor(3, context.getColor(R.color.list_fill_color));
                    holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.round_corner_above, null));
                } else if (messages.get(groupPosition + 1).isHeader()) {
                    holder.listDivider.setVisibility(View.GONE);
                    holder.itemLayout.setRoundedCorners(0);
                    holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.square_corner_all, null));
                } else if (messages.get(groupPosition - 1).isHeader()) {
                    holder.itemLayout.setRoundedCorners(3);
                    holder.itemLayout.setRoundedCornerColor(3, context.getColor(R.color.list_fill_color));
                    holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.round_corner_above, null));
                } else {
                    holder.itemLayout.setRoundedCorners(0);
                    holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.square_corner_all, null));
                }
            }
        }
    }

    /**
     * Clears every pending save animation and calls undoSwipe once per cleared bean, then restarts
     * the sweep and redraws; the delayed saves then find no flag and skip.
     */
    public void removeAllArchiveAnimation() {
        for (int i = 0; i < getTotalList().size(); i++) {
            MessageBean bean = messages.get(i);
            if (!bean.isHeader() && bean.isSaveAnimated()) {
                Log.i(TAG, "removeAllArchiveAnimation: " + bean.getId());
                bean.setSaveAnimated(false);
                callback.undoSwipe();
            }
        }
        callback.startSweep();
        notifyDataSetChanged();
    }

    /**
     * Clears pending delete animations the same way, calling undoSwipe once per bean, but leaves
     * restarting the sweep and redrawing to the caller. The delayed deletes then skip these beans.
     */
    public void removeAllDeleteAnimation() {
        for (int i = 0; i < getTotalList().size(); i++) {
            MessageBean bean = messages.get(i);
            if (!bean.isHeader() && bean.isDeleteAnimated()) {
                Log.i(TAG, "removeAllDeleteAnimation: " + bean.getId());
                bean.setDeleteAnimated(false);
                callback.undoSwipe();
            }
        }
    }

    /**
     * Save counterpart of deleteItemAnimation: the bean shows the save undo view and is saved
     * after 3000 ms unless undo, save-now or removeAllArchiveAnimation cleared the flag in the
     * meantime.
     */
    public void saveItemAnimation(final int pos) {
        callback.stopSweep();
        final MessageBean bean = messages.get(pos);
        if (bean != null) {
            bean.setSaveAnimated(true);
            notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bean.isSaveAnimated()) {
                        callback.saveMessage(bean.getId());
                    }
                }
            }, 3000);
        }
    }

    /**
     * Group ids come from bean ids, so rows keep their identity across refreshes.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * The player panel is never selectable as a whole; its buttons handle their own clicks.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Chooses the section builder from the account's sort type: 0 date, 1 heard state, 2 sender, 3
     * importance, 4 message type; any other value falls back to date. The builder leaves the
     * cursor moved from its first row.
     */
    public TreeMap<Integer, String> initializeSections(MessagesCursor cursor, long accountId, Context context) {
        TreeMap<Integer, String> sections;
        int sortType = SortHelper.getSortType(accountId);
        Log.i(TAG, "initializeSections sortType = " + sortType);

        switch (sortType) {
            case 1:
                sections = buildReadSections(cursor, context);
                break;
            case 0:
                sections = buildDateSections(cursor, context);
                break;
            case 2:
                sections = buildSenderSections(cursor);
                break;
            case 3:
                sections = buildImportanceSections(cursor, context);
                break;
            case 4:
                sections = buildMessageTypeSections(cursor, context);
                break;
            default:
                sections = buildDateSections(cursor, context);
                break;
        }
        return sections;
    }

    /**
     * Restores selection by matching saved ids against message beans, skipping headers; saved ids
     * that are no longer in the list are ignored. Selection is only set here, never cleared. The
     * list is redrawn even when there is no saved state.
     */
    public void loadState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // This key must match the one written by onSaveInstanceState.
            long[] checkedItems = savedInstanceState.getLongArray("com.samsung.vvm.activity.MessagesAdapter.checkedItems");
            for (MessageBean bean : messages) {
                if (bean.isHeader()) {
                    continue;
                }
                for (long item : checkedItems) {
                    if (bean.getId() == item) {
                        bean.setSelected(true);
                        break;
                    }
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Saves the ids of all selected beans as a primitive long array, for loadState to read back.
     */
    public void onSaveInstanceState(Bundle out) {
        Set<Long> boxed = getSelectedSet();
        long[] unboxed = Utility.toPrimitiveLongArray(boxed);
        out.putLongArray("com.samsung.vvm.activity.MessagesAdapter.checkedItems", unboxed);
    }

    /**
     * Keeps the given list object itself, so changes the caller later makes to it show up here
     * after the next refresh.
     */
    public void setData(@NonNull ArrayList<MessageBean> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * The icon follows the host's speaker flag; the log line also reads audioManager, so
     * getGroupView must already have set it.
     */
    private void updateSpeakerIcon(ImageView speakerButton) {
        Log.i(TAG, "setSpeakerState, bind, mCallback.isSpeakerOn() = " + callback.isSpeakerOn() +
                ", mAudioManager.isSpeakerphoneOn()  = " + audioManager.isSpeakerphoneOn());
        speakerButton.setImageResource(callback.isSpeakerOn() ? R.drawable.ic_speaker : R.drawable.ic_speaker_off);
    }

    /**
     * Sets the icon from the flag passed in rather than from the host's state; the log line reads
     * audioManager, so it must already be set.
     */
    public void setSpeakerState(ImageView speakerButton, boolean isSpeakerOn) {
        Log.i(TAG, "setSpeakerState, bind, isSpeakerOn = " + isSpeakerOn +
                ", mCallback.isSpeakerOn() = " + callback.isSpeakerOn() +
                ", mAudioManager.isSpeakerphoneOn()  = " + audioManager.isSpeakerphoneOn());
        speakerButton.setImageResource(isSpeakerOn ? R.drawable.ic_speaker : R.drawable.ic_speaker_off);
    }

    /**
     * Dials the contact's number. Headers, faxes, failed deliveries, beans without a contact and
     * unknown senders do nothing.
     */
    public void callClicked(Context context, MessageBean bean) {

        if (bean.isHeader()) {
            return;
        } else if (bean.isFax() || bean.isDeliveryFailed()) {
            return;
        }
        Contact contactBean = bean.getContact();
        String number = null;
        if (contactBean != null) {
            number = contactBean.mContactNumber;
            if (VolteUtility.isUnknownSender(contactBean)) {
                return;
            }
            Utility.callNumber(number, context);
        }
    }

    /**
     * Opens messaging to the contact's number under the same conditions as callClicked.
     */
    public void messageClickedClicked(Context context, MessageBean bean) {
        if (bean.isHeader()) {
            return;
        } else if (bean.isFax() || bean.isDeliveryFailed()) {
            return;
        }

        Contact contactBean = bean.getContact();
        String number = null;
        if (contactBean != null) {
            number = contactBean.mContactNumber;
            if (VolteUtility.isUnknownSender(contactBean)) {
                return;
            }
            Utility.sendMessage(number, context);
        }
    }

    /**
     * Takes effect through getChildrenCount on the next refresh; this method does not redraw.
     */
    public void showChildViews(boolean show) {
        showChildViews = show;
    }

    public void showCheckMark(boolean shouldShow) {
        showCheckMarks = shouldShow;
    }

    /**
     * Selects or clears every message bean, skipping headers, without notifying the host or
     * redrawing.
     */
    public void toggleAll(boolean checked) {
        for (MessageBean bean : messages) {
            if (!bean.isHeader()) {
                bean.setSelected(checked);
            }
        }
    }

    /**
     * Counts message beans only, leaving out headers.
     */
    public int getMessageCount() {
        int count = 0;
        for (MessageBean bean : messages) {
            if (!bean.isHeader()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts beans whose selected flag is set, checking every entry of the list.
     */
    public int getSelectedCount() {
        int count = 0;
        for (MessageBean bean : messages) {
            if (bean.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the live list rather than a copy, so callers see and share the adapter's own data.
     */
    public ArrayList<MessageBean> getTotalList() {
        return messages;
    }

    /**
     * Builds a new set of the ids of all selected beans, used by onSaveInstanceState.
     */
    public Set<Long> getSelectedSet() {
        Set<Long> items = new HashSet<>();
        for (MessageBean bean : messages) {
            if (bean.isSelected()) {
                items.add(bean.getId());
            }
        }
        return items;
    }

    /**
     * Stores the selection, then reports it to the host with the selected count taken after the
     * change.
     */
    public void updateSelected(MessageBean bean, boolean isSelected, boolean isChecked) {
        bean.setSelected(isSelected);
        if (callback != null) {
            callback.onAdapterSelectedChanged(bean.getId(), isSelected, getSelectedCount(), isChecked);
        }
    }

    /**
     * Only reports the requested favourite state to the host; the bean itself is not changed here.
     */
    public void updateFavorite(MessageBean bean, boolean isFavorite) {
        if (callback != null) {
            callback.onAdapterFavoriteChanged(bean.getId(), isFavorite);
        }
    }

    // Unchecks all elements.
    public void clearSelection() {
        for (MessageBean bean : messages) {
            bean.setSelected(false);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Holds the label view of a header row in the view's tag.
     */
    private class SectionViewHolder {
        TextView sectionTextView;

        public SectionViewHolder(View view) {
            sectionTextView = (TextView) view.findViewById(R.id.section_text_view);
        }
    }

    /**
     * Holds the views of a message row, looked up once per inflated view and reused on every later
     * bind.
     */
    private class MessageViewHolder {
        QuickContactBadge contactBadge;
        TextView sendersView;
        LinearLayout flagsContainer;
        ImageButton urgentIcon;
        ImageButton privateIcon;
        ImageButton faxIcon;
        ImageButton notesIcon;
        ImageButton starButton;
        TextView timeView;
        TextView durationView;
        TextView dateView;
        TextView contactTypeView;
        PhotoCheckBox checkmark;
        RoundedCornerRelativeLayout itemLayout;
        View listDivider;
        ImageView simIcon;
        TextView transcriptParentView;


        public MessageViewHolder(View view) {
            contactBadge = (QuickContactBadge) view.findViewById(R.id.contactBadge);
            sendersView = (TextView) view.findViewById(R.id.senders);
            flagsContainer = (LinearLayout) view.findViewById(R.id.flags_container);
            urgentIcon = (ImageButton) view.findViewById(R.id.urgent_icon);
            privateIcon = (ImageButton) view.findViewById(R.id.private_icon);
            faxIcon = (ImageButton) view.findViewById(R.id.fax);
            notesIcon = (ImageButton) view.findViewById(R.id.notes);
            starButton = (ImageButton) view.findViewById(R.id.star);
            timeView = (TextView) view.findViewById(R.id.timeView);
            durationView = (TextView) view.findViewById(R.id.duration);
            dateView = (TextView) view.findViewById(R.id.date);
            contactTypeView = (TextView) view.findViewById(R.id.contacttype);
            transcriptParentView = (TextView) view.findViewById(R.id.transcript_parent_item);
            checkmark = (PhotoCheckBox) view.findViewById(R.id.checkmark);
            itemLayout = (RoundedCornerRelativeLayout) view.findViewById(R.id.message_list_item);
            listDivider = (View) view.findViewById(R.id.list_divider);
            simIcon = (ImageView) view.findViewById(R.id.message_list_sim_icon);
        }
    }

    /**
     * Holds the player panel's views. The share button is hidden once at inflation when
     * VolteUtility.isGoogleFi() is true, and getChildView never shows it again.
     */
    private class ChildViewHolder {
        private ImageButton playPauseButton;
        private ImageButton deleteButton;
        private ImageButton speakerButton;
        private ImageButton shareButton;
        private ImageButton infoButton;
        private ImageButton messageButton;
        private ImageButton callButton;
        private SeekBar seekBar;
        private TextView playedTimeView;
        private TextView totalTimeView;
        private TextView transcriptView;
        private View listDivider;
        RoundedCornerLinearLayout childViewMain;

        public ChildViewHolder(View view) {
            playPauseButton = (ImageButton) view.findViewById(R.id.play_pause);
            deleteButton = (ImageButton) view.findViewById(R.id.delete);
            speakerButton = (ImageButton) view.findViewById(R.id.speaker_btn);
            shareButton = (ImageButton) view.findViewById(R.id.expanded_share);
            infoButton = (ImageButton) view.findViewById(R.id.expanded_info);
            messageButton = (ImageButton) view.findViewById(R.id.expanded_msg);
            callButton = (ImageButton) view.findViewById(R.id.expanded_call);
            seekBar = (SeekBar) view.findViewById(R.id.seekbar);
            playedTimeView = (TextView) view.findViewById(R.id.playedTime);
            totalTimeView = (TextView) view.findViewById(R.id.totalTime);
            transcriptView = (TextView) view.findViewById(R.id.transcript);
            childViewMain = (RoundedCornerLinearLayout) view.findViewById(R.id.child_view_main);
            listDivider = (View) view.findViewById(R.id.list_divider);

            shareButton.setVisibility(VolteUtility.isGoogleFi() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Views of the delete undo row; getGroupView binds their undo and delete-now handlers.
     */
    private class DeleteItemHolder {
        private LinearLayout undoLayout;
        private TextView deleteText;


        private DeleteItemHolder(View view) {
            undoLayout = (LinearLayout) view.findViewById(R.id.ll_undo);
            deleteText = (TextView) view.findViewById(R.id.tv_delete);
        }
    }

    /**
     * Views of the save undo row; getGroupView binds their undo and save-now handlers.
     */
    private class SaveItemHolder {
        private LinearLayout undoLayout;
        private TextView saveText;


        private SaveItemHolder(View view) {
            undoLayout = (LinearLayout) view.findViewById(R.id.ll_undo);
            saveText = (TextView) view.findViewById(R.id.tv_save);
        }
    }

    /**
     * Host side of the adapter: it carries out every user action, owns playback and speaker state,
     * and supplies the two-pane flag during binding.
     */
    public interface Callback {

        /**
         * Called with the bean id after the save delay, or at once when save-now is pressed.
         */
        void saveMessage(long id);

        void deleteMessage(long id);

        /**
         * Playback calls receive the bean and its group position; the adapter has already updated
         * the play icon before calling them.
         */
        void playMessage(MessageBean bean, int position);

        void pauseMessage(MessageBean bean, int position);

        void playOnCallInterrupt(MessageBean bean, int position);

        void resumeMessage(MessageBean bean, int position);

        /**
         * Called with the seek bar position during drags, and at the start and end of a drag.
         */
        void seekTo(int pos);

        /**
         * Gates both enabling the speaker button and seeking by the user.
         */
        boolean isPlayerInitialized();

        void onSeekbarTouchStart();

        void onSeekbarTouchStop();

        boolean isSpeakerOn();

        void setSpeakerOnByUser(boolean onByUser);

        void openMessage(MessageBean bean);

        void toggleSpeaker();

        void onAdapterSelectedChanged(long id, boolean isSelected, int count, boolean isChecked);

        void onAdapterFavoriteChanged(long id, boolean isFavorite);

        /**
         * undoSwipe is called once for each swipe that ends from its row, whether undone or
         * confirmed. stopSweep is called when a swipe animation starts, and startSweep when the
         * row's undo or confirm handler runs.
         */
        void undoSwipe();

        void startSweep();

        void stopSweep();

        boolean getIsTwoPane();

        String getLastUpdatedTime();

        /**
         * Receives the bean id, narrowed to int, when all-files access is missing for sharing.
         */
        void getStoragePermissionAndShare(int position);
    }
}
