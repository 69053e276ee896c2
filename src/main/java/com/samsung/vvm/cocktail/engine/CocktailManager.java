/*
 * Drives the voicemail edge-panel (cocktail) display. Public methods can be called from any
 * thread: they pack requests into android Messages and post them to a Handler on the main looper.
 * That Handler builds RemoteViews and pushes them through SlookCocktailManager to every cocktail
 * id registered for CocktailProvider. There are two views: a single-message view with play/pause,
 * speaker and an optional next button, and a consolidated summary of unheard messages. Taps return
 * as broadcast PendingIntents, which performUpdate routes to CocktailPlayer or the registered
 * ICocktailListener. Player events arrive through mCocktailPlayerListener and are either forwarded
 * to that listener or reposted to the Handler to refresh buttons and elapsed time.
 */
package com.samsung.vvm.cocktail.engine;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.cocktail.CocktailConstant;
import com.samsung.vvm.cocktail.engine.view.CocktailPlayer;
import com.samsung.vvm.common.provider.Contact;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.contact.ContactCache;
import com.samsung.vvm.media.MediaManager;
import com.samsung.vvm.media.IPlayer;
import com.samsung.vvm.media.player.ISecondaryPlayerListener;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaUtils;

public class CocktailManager {
    /**
     * These values are stored in CockTailMessageObject.isAutoPlay. showMessageView starts playback
     * only when the value is INITIATE_PLAYBACK and the download status is 1.
     */
    private static final int INITIATE_PLAYBACK = 1;
    private static final int DO_NOT_INITIATE_PLAYBACK = 0;
    private static final String TAG = CocktailManager.class.getSimpleName();

    /**
     * Static, and set by the constructor to the application context. The Handler-side builders
     * check it for null before touching the panel.
     */
    private static Context mContext = null;
    private static CocktailManager sInstance = null;

    private CocktailPlayer mCocktailPlayer = null;
    private ICocktailListener mCocktailListener = null;
    /**
     * The single-message view last built by showMessageView. updateDuration, updatePlayPause and
     * updateSpeaker edit it in place and push it again. So a single view must have been shown
     * before duration (5) or speaker (4) messages arrive, because those paths dereference it
     * without a check.
     */
    private RemoteViews mSingleMessageRemoteView = null;

    public static CocktailManager getInstance() {
        if (sInstance == null) {
            sInstance = new CocktailManager();
        }
        return sInstance;
    }

    private CocktailManager() {
        mCocktailPlayer = CocktailPlayer.getInstance();
        mContext = Vmail.getAppContext();
    }

    private String getStringfromResource(int stringId) {
        return mContext.getResources().getString(stringId);
    }

    /**
     * Turns userAction into arg1 1 or 0 and posts code 7. The Handler then closes the panels and
     * calls onUserRequestDismiss(true) for 1 or onConsolidatedDismiss for 0.
     */
    public void dismissConsolidatedView(boolean userAction) {
        int action = 0;
        action =  userAction == true ? 1:0;
        mCocktailUiHandler.sendMessage(getUpdatedMessage(7,action));
    }

    /**
     * Posts code 1 with arg1 1 for a user tap and 0 otherwise. The Handler tells the player the
     * view is gone before closing it, then chooses the listener callback from arg1.
     */
    public void dismissSingleView(boolean userAction) {
        Log.d(TAG, "dismissSingleView");
        int action = 0;
        action =  userAction == true ? 1:0;
        mCocktailUiHandler.sendMessage(getUpdatedMessage(1,action));
    }

    /**
     * All three values travel together in one ConsolidatedViewObj in msg.obj, because a Message
     * has only two int args.
     */
    public void displayConsolidatedView(int unreadCount, boolean urgent, int faxMsgCount) {
        Log.d(TAG, "displayConsolidatedView unreadCount=" + unreadCount);
        Message msg = new Message();
        msg.what = 6;

        ConsolidatedViewObj consolObj = new ConsolidatedViewObj();
        consolObj.faxCount = faxMsgCount;
        consolObj.urgentMsg = urgent;
        consolObj.unheardCount = unreadCount;
        msg.obj = consolObj;

        mCocktailUiHandler.sendMessage(msg);
    }

    /**
     * Reports idle both when there is no player and when its state is IDLE.
     */
    public boolean isPlayerIdle() {
        return mCocktailPlayer == null || MediaState.IDLE == mCocktailPlayer.getPlayerState();
    }

    /**
     * Ignored while a message is playing, so a new request cannot replace the view of active
     * playback.
     */
    public void displaySingleView(long msgId, int isDownloadComplete, boolean doStartPlayback, boolean playNext, boolean isDG) {
        Log.d(TAG, "displaySingleView msgId=" + msgId + " isDown="
                + isDownloadComplete + " doStartPlay=" + doStartPlayback + " playnext="
                + playNext);

        if (mCocktailPlayer.isPlaying()) {
            Log.e(TAG, "displaySingleView: One message is already in play");
            return;
        }

        // For these message kinds an auto-play request is not shown. The listener gets
        // onPlaybackCompleted at once instead, as if playback had finished. This path needs
        // registerListener to have run.
        if (isDG && doStartPlayback) {
            Log.e(TAG, "Skip for auto play and fax or DSN messages");
            mCocktailListener.onPlaybackCompleted();
            return;
        }

        // Drops any queued close-single-view (code 1) message, so a dismiss posted earlier cannot
        // close the view that is about to be shown.
        mCocktailUiHandler.removeMessages(1);

        Message msg = new Message();
        msg.what = 2;
        CockTailMessageObject cockTailMessageObject = new CockTailMessageObject();
        cockTailMessageObject.downloadStatus = isDownloadComplete;
        cockTailMessageObject.isAutoPlay = doStartPlayback ? INITIATE_PLAYBACK : DO_NOT_INITIATE_PLAYBACK;
        cockTailMessageObject.showPlayNext = playNext;
        // The message is loaded from the provider on the calling thread. If it is not found, null
        // reaches showMessageView, which then does nothing.
        cockTailMessageObject.message = VmailContent.Message.restoreMessageWithId(mContext, msgId);
        msg.obj = cockTailMessageObject;

        mCocktailUiHandler.sendMessage(msg);
    }

    /**
     * Returns null when there is no message. Otherwise the account, mailbox and message ids ride
     * as extras, so onUserPress can tell which message was tapped.
     */
    private PendingIntent getLaunchPendingIntent(VmailContent.Message message) {
        PendingIntent pintent = null;
        if (null == message) {
            //Do nothing here
        } else {
            Intent i = new Intent("com.samsung.vvm.cocktail.action.LAUNCH_APP");
            i.putExtra("accId", message.mAccountKey);
            i.putExtra("mailboxId", message.mMailboxKey);
            i.putExtra("msgId", message.mId);
            i.setPackage(mContext.getPackageName());
            // PendingIntent identity ignores extras. Every LAUNCH_APP intent built with request
            // code 0 therefore matches, and FLAG_CANCEL_CURRENT replaces the previous one, so only
            // the latest view's ids are delivered.
            pintent = PendingIntent.getBroadcast(mContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return pintent;
    }

    /**
     * An action-only broadcast kept to this package. It is used for close, next, speaker, play-all
     * and the consolidated view's launch tap.
     */
    private PendingIntent getPendingIntent(String action){
        Intent i = new Intent(action).setPackage(mContext.getPackageName());
        PendingIntent pintent = PendingIntent.getBroadcast(mContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pintent;
    }

    /**
     * The message must be non-null. performUpdate reads msgId back from this intent for
     * initiatePlayPause.
     */
    private PendingIntent getPlayPendingIntent(VmailContent.Message message) {
        Intent i = new Intent("com.samsung.vvm.cocktail.action.PLAY_PAUSE");
        i.putExtra("accId", message.mAccountKey);
        i.putExtra("mailboxId", message.mMailboxKey);
        i.putExtra("msgId", message.mId);
        i.setPackage(mContext.getPackageName());
        PendingIntent pintent = PendingIntent.getBroadcast(mContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pintent;
    }

    /**
     * Builds a Handler message whose arg1 carries the user-action flag the dismiss cases test.
     */
    private Message getUpdatedMessage(int msgName, int action) {
        Message msg = new Message();
        msg.what = msgName;
        msg.arg1 = action;
        return msg;
    }

    /**
     * Calls the listener directly on the caller's thread rather than through the Handler.
     */
    public void initiatePlayAll() {
        Log.d(TAG, "initiatePlayAll");
        if (mCocktailListener != null) {
            mCocktailListener.onPlayAll();
        } else {
            Log.e(TAG, ">>>>> Listner is not registered. Check controller code <<<<");
        }
    }

    /**
     * Routes the broadcast actions wired by the views. Actions not listed here fall through with
     * no effect.
     */
    public void performUpdate(Intent intent) {
        Log.d(TAG, "performUpdate() context:" + mContext + " action :" + intent.getAction());
        if ("com.samsung.vvm.cocktail.action.CLOSE_COCKTAIL".equals(intent.getAction())) {
            dismissSingleView(true);
        } else if ("com.samsung.vvm.cocktail.action.AUTO_DISMISS".equals(intent.getAction())) {
            // An automatic dismiss is skipped while the player is playing or paused, so an active
            // session keeps its panel.
            if (!(mCocktailPlayer.isPlaying() || mCocktailPlayer.isPaused())) {
                dismissSingleView(false);
            }
        } else if ("com.samsung.vvm.cocktail.action.PLAY_PAUSE".equals(intent.getAction())) {
            // Passes -1 when the intent carries no msgId extra.
            mCocktailPlayer.initiatePlayPause(intent.getLongExtra("msgId", -1));
        } else if ("com.samsung.vvm.cocktail.action.SPEAKER_ACTION".equals(intent.getAction())) {
            mCocktailPlayer.toggleSpeaker();
        } else if ("com.samsung.vvm.cocktail.action.LAUNCH_APP".equals(intent.getAction())) {
            // The single view's LAUNCH_APP intent carries message ids; the consolidated view's
            // carries none. This call needs a registered listener.
            mCocktailListener.onUserPress(intent);
        } else if("com.samsung.vvm.cocktail.action.CLOSE_CONSOLIDATED".equals(intent.getAction())) {
            dismissConsolidatedView(true);
        }
    }

    public void playNext() {
        Log.d(TAG, "playNext");
        mCocktailPlayer.onPlayNext();
    }

    public String getPlayerKey() {
        return mCocktailPlayer == null ? null : mCocktailPlayer.getKey();
    }

    /**
     * Also hooks mCocktailPlayerListener into the player, so player callbacks reach this class
     * only after the first call. A later call replaces the listener.
     */
    public void registerListener(ICocktailListener cocktailListener) {
        mCocktailListener = cocktailListener;
        mCocktailPlayer.registerListener(mCocktailPlayerListener);
    }

    public void sessionCleanup(boolean release) {
        Log.d(TAG, "sessionCleanup");
        mCocktailPlayer.releasePlayer(release);
    }

    /**
     * Payload for code 6, read back in handleMessage.
     */
    class ConsolidatedViewObj {
        int unheardCount = 0;
        boolean urgentMsg = false;
        int faxCount = 0;
    }

    /**
     * Payload for code 2. For downloadStatus, showMessageView treats 0 as a progress bar with
     * disabled controls, 2 as the download-failed text, and only 1 as allowing auto-play.
     */
    class CockTailMessageObject {
        VmailContent.Message message = null;
        int downloadStatus = 0;
        int isAutoPlay = 0;
        boolean showPlayNext = false;
    }

    /**
     * This Handler runs on the main looper, whichever thread first calls getInstance(). Codes: 2 show
     * single view, 1 close single view, 8 close only, 5 duration tick, 6 show consolidated view, 7
     * close consolidated view, 3 play/pause plus speaker, 4 speaker only.
     */
    private final Handler mCocktailUiHandler = new Handler(Looper.getMainLooper()){
        // Codes not handled in the switch are silently ignored.
        @Override
        public void handleMessage(Message msg) {
            // Duration updates are frequent, so they are not logged
            if (5 != msg.what) {
                Log.d(TAG, "mCocktailUiHandler handleMessage() msg.what "
                        + CocktailConstant.getCocktailManagerString(msg.what));
            }
            switch (msg.what) {
            case 2:
                // Unpacks the object built by displaySingleView and draws the single view.
                CockTailMessageObject cockTailMessageObject = (CockTailMessageObject) msg.obj;
                showMessageView(cockTailMessageObject.message,
                        cockTailMessageObject.downloadStatus,
                        cockTailMessageObject.isAutoPlay,
                        cockTailMessageObject.showPlayNext);
                break;
            case 1:
                Log.i(TAG, "MSG_CLOSE_SINGLE_VIEW userAction=" + (msg.arg1 == 1));
                // The player is told first, so it can react to the dismissal before the panel
                // disappears and the listener is notified.
                mCocktailPlayer.onViewDismissed();
                closeCocktailView();
                if (msg.arg1 == 1) {
                    mCocktailListener.onUserRequestDismiss(false);
                } else {
                    mCocktailListener.onSingleViewDismiss();
                }
                break;
            case 8:
                closeCocktailView();
                break;
            case 5:
                // msg.obj may be null, and updateDuration then shows zero time. arg1 holds the
                // elapsed playback position.
                IPlayer mediaPlayer = (IPlayer) msg.obj;
                updateDuration(mediaPlayer, msg.arg1);
                break;
            case 6:
                ConsolidatedViewObj consolObj = (ConsolidatedViewObj) msg.obj;
                showConsolidatedView(consolObj.unheardCount, consolObj.urgentMsg,
                        consolObj.faxCount);
                break;
            case 7:
                    Log.i(TAG, "MSG_CLOSE_CONSOLIDATED_VIEW userAction=" + (msg.arg1 == 1));
                    closeCocktailView();
                    if (msg.arg1 == 1) {
                        mCocktailListener.onUserRequestDismiss(true);
                    } else {
                        mCocktailListener.onConsolidatedDismiss();
                    }
                break;
            case 3:
                // A control update refreshes the play/pause icon and then the speaker icon, and
                // each pushes the view separately.
                updatePlayPause((IPlayer) msg.obj,1);
                updateSpeaker((IPlayer) msg.obj);
                break;
            case 4:
                updateSpeaker((IPlayer) msg.obj);
                break;
            }
        }

        // Closes every panel id registered for CocktailProvider. Nothing happens when there is no
        // context or no registered id.
        private void closeCocktailView() {
            Log.d(TAG, "closeCocktail");
            if (mContext != null) {
                SlookCocktailManager cocktailManager = SlookCocktailManager.getInstance(mContext);
                int[] cocktailIds = cocktailManager.getCocktailIds(new ComponentName(mContext, CocktailProvider.class));
                for (int i = 0; i < cocktailIds.length; i++) {
                    cocktailManager.closeCocktail(cocktailIds[i], 65536);
                }
            }
        }

        // Rebuilds the RemoteViews from scratch each time, so nothing from a previously shown
        // message carries over. A null message or context leaves the panel as it was.
        private void showMessageView(VmailContent.Message message, int isDownloadComplete, int isAutoPlay, boolean showPlayNext) {
            if (mContext != null && null != message) {
                // Use the layout with a next button when requested
                if (showPlayNext) {
                    // The next button appears only in this layout, and its tap broadcasts
                    // PLAY_NEXT.
                    mSingleMessageRemoteView = new RemoteViews(mContext.getPackageName(), R.layout.cocktail_view_next);
                    mSingleMessageRemoteView.setOnClickPendingIntent(R.id.btn_next,
                            getPendingIntent("com.samsung.vvm.cocktail.action.PLAY_NEXT"));
                } else {
                    mSingleMessageRemoteView = new RemoteViews(mContext.getPackageName(), R.layout.cocktail_view);
                }

                //Show urgent icon for urgent messages
                mSingleMessageRemoteView.setViewVisibility(R.id.urgent_icon, message.isUrgentMessage() ? View.VISIBLE : View.GONE);

                // if download in progress show progress bar
                mSingleMessageRemoteView.setViewVisibility(R.id.download_progress,
                        (isDownloadComplete == 0) ? View.VISIBLE : View.INVISIBLE);

                // A failed download replaces the sender name with the failure text.
                if (2 == isDownloadComplete) {
                    mSingleMessageRemoteView.setTextViewText(R.id.sender_name,
                            getStringfromResource(R.string.edge_download_failed));
                } else {
                    mSingleMessageRemoteView.setTextViewText(R.id.sender_name,getContactinfo(message.mId));
                }

                mSingleMessageRemoteView.setViewVisibility(R.id.duration, View.VISIBLE);
                // For a non-voice message, the duration slot shows a fax or delivery label instead
                // of a time, and both controls start out disabled.
                if (!message.isVoiceMessage()) {
                    mSingleMessageRemoteView.setTextViewText(R.id.duration,
                            (message.isFaxMessage() ? getStringfromResource(R.string.separator_messagetype_fax)
                                    : getStringfromResource(R.string.separator_messagetype_delivery)));
                    mSingleMessageRemoteView.setImageViewResource(R.id.btn_play_pause, R.drawable.btn_play_disabled);
                    mSingleMessageRemoteView.setImageViewResource(R.id.btn_speaker,R.drawable.btn_spk_off_disabled);
                } else if(2 == isDownloadComplete) {
                    mSingleMessageRemoteView.setViewVisibility(R.id.duration, View.GONE);
                } else {
                    //Enable duration
                    mSingleMessageRemoteView.setTextViewText(R.id.duration,
                            MediaUtils.getDurationStr(message.mMessageDuration));
                }

                // This block runs after the message-type block, so its play icon choice wins.
                // Status 0 always ends with both controls disabled.
                if (isDownloadComplete == 0) {
                    mSingleMessageRemoteView.setImageViewResource(R.id.btn_play_pause,R.drawable.btn_play_disabled);
                    mSingleMessageRemoteView.setImageViewResource(R.id.btn_speaker,R.drawable.btn_spk_off_disabled);
                } else {
                    mSingleMessageRemoteView.setImageViewResource(R.id.btn_play_pause,R.drawable.btn_play);
                    mSingleMessageRemoteView.setContentDescription(R.id.btn_play_pause,getStringfromResource(R.string.play));
                }

                // Click intents must be attached before the CocktailInfo is built, so the pushed
                // view carries them.
                setPendingIntent(mSingleMessageRemoteView, message, isDownloadComplete);
                SlookCocktailManager cocktailManager = SlookCocktailManager.getInstance(mContext);
                // One CocktailInfo is built and shared by every panel id.
                SlookCocktailManager.CocktailInfo info = getCocktailInfo(mSingleMessageRemoteView);
                int[] cocktailIds = cocktailManager.getCocktailIds(new ComponentName(mContext, CocktailProvider.class));
                for (int i = 0; i < cocktailIds.length; i++) {
                    Log.d(TAG, "showCocktail() cocktailId:" + cocktailIds[i] + " info:" + info);
                    //update contents
                    cocktailManager.updateCocktail(cocktailIds[i], info);
                    // show cocktail
                    cocktailManager.showCocktail(cocktailIds[i]);
                    // Each pass pushes the view to every id again through updateCocktail and
                    // updateSpeaker. With two ids, for example, each id receives the view several
                    // times.
                    updateCocktail(mSingleMessageRemoteView);
                    if (isDownloadComplete != 0) {
                        // With a null player, updateSpeaker reads the speaker state from
                        // MediaManager.
                        updateSpeaker(null);
                    }
                }
                // Auto-play starts only after the view is shown and only for a finished download.
                // It uses the same player entry point as a tap on play.
                if (INITIATE_PLAYBACK == isAutoPlay && 1 == isDownloadComplete) {
                    mCocktailPlayer.initiatePlayPause(message.mId);
                }
            }
        }

        // Reloads the message by id and prefers a non-empty cached contact name over the stored
        // display name. It returns null when the id is -1 or no single view has been built yet.
        private String getContactinfo(long msgId) {
            String senderInfo = null;
            if (msgId != -1L && mSingleMessageRemoteView != null) {
                VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(mContext, msgId);
                senderInfo = msg.mDisplayName;
                Contact contact = ContactCache.getInstance().retrieve(msg.mDisplayName);
                if (contact != null && !TextUtils.isEmpty(contact.mContactName)) {
                    senderInfo = contact.mContactName;
                }
            }
            return senderInfo;
        }

        // Wraps a RemoteViews with the same category value that closeCocktailView passes when
        // closing.
        private SlookCocktailManager.CocktailInfo getCocktailInfo(RemoteViews remoteView) {
            return new SlookCocktailManager.CocktailInfo.Builder(
                    remoteView).setCategory(65536).build();
        }

        private void showConsolidatedView(int unreadCount, boolean isUrgentMessage,
                int faxMessageCount) {
            if (mContext != null) {
                RemoteViews mRemoteCocktailView = new RemoteViews(mContext.getPackageName(),
                        R.layout.cocktail_consolidated_view);
                // More than one unheard message picks the plural string, formatted with the count.
                // For example 3 gives no_of_new_voicemails with 3, while 1 or 0 gives
                // new_vm_header.
                mRemoteCocktailView.setTextViewText(R.id.voicemail_count,
                        String.format(
                                mContext.getString(unreadCount > 1 ? R.string.no_of_new_voicemails
                                        : R.string.new_vm_header), unreadCount));

                // Set pending intent to close cocktail
                mRemoteCocktailView.setOnClickPendingIntent(R.id.btn_close_cocktail,
                        getPendingIntent("com.samsung.vvm.cocktail.action.CLOSE_CONSOLIDATED"));
                mRemoteCocktailView.setViewVisibility(R.id.urgent_icon, isUrgentMessage ? View.VISIBLE : View.GONE);

                // Hide the play all button for basic feature code or when all messages are faxes
                if (VolteUtility.isBasicFeatureCode(-1L) || unreadCount == faxMessageCount) {
                    mRemoteCocktailView.setViewVisibility(R.id.play_all_background, View.INVISIBLE);
                } else {
                    mRemoteCocktailView.setViewVisibility(R.id.play_all_background, View.VISIBLE);
                    mRemoteCocktailView.setOnClickPendingIntent(R.id.btn_play_all,
                            getPendingIntent("com.samsung.vvm.cocktail.action.PLAY_ALL"));
                }
                // A tap anywhere on the panel broadcasts LAUNCH_APP with no message ids.
                mRemoteCocktailView.setOnClickPendingIntent(R.id.cocktail_layout,
                        getPendingIntent("com.samsung.vvm.cocktail.action.LAUNCH_APP"));
                SlookCocktailManager cocktailManager = SlookCocktailManager.getInstance(mContext);
                SlookCocktailManager.CocktailInfo info = getCocktailInfo(mRemoteCocktailView);
                int[] cocktailIds = cocktailManager.getCocktailIds(new ComponentName(mContext, CocktailProvider.class));
                for (int i = 0; i < cocktailIds.length; i++) {
                    Log.d(TAG, "showCocktail() cocktailId:" + cocktailIds[i] + " info:" + info);
                    //update contents
                    cocktailManager.updateCocktail(cocktailIds[i], info);
                    // show cocktail
                    cocktailManager.showCocktail(cocktailIds[i]);
                }
            }
        }
        // Pushes new contents to every id without calling showCocktail. It is used for incremental
        // changes to a panel that is already visible.
        private void updateCocktail(RemoteViews remoteView) {
            SlookCocktailManager cocktailManager = SlookCocktailManager.getInstance(mContext);
            SlookCocktailManager.CocktailInfo info = getCocktailInfo(remoteView);
            int[] cocktailIds = cocktailManager.getCocktailIds(new ComponentName(mContext,
                    CocktailProvider.class));
            for (int i = 0; i < cocktailIds.length; i++) {
                cocktailManager.updateCocktail(cocktailIds[i], info);
            }
        }

        // Shows zero for a null player, otherwise the elapsed milliseconds from arg1. Either way
        // the whole view is pushed again.
        private void updateDuration(IPlayer mediaPlayer, int playBackDuration) {
            if (mediaPlayer == null) {
                mSingleMessageRemoteView.setTextViewText(R.id.duration, MediaUtils.millisToTime(0L));
                updateCocktail(mSingleMessageRemoteView);
            } else {
                mSingleMessageRemoteView.setTextViewText(R.id.duration, MediaUtils.millisToTime(playBackDuration));
                updateCocktail(mSingleMessageRemoteView);
            }
        }

        // Only changes the view when a single view exists. States not listed keep the current
        // icon, but the view is still pushed. downloadStatus does not affect the result.
        private void updatePlayPause(IPlayer mediaPlayer, int downloadStatus) {
            if (mSingleMessageRemoteView != null) {
                switch (mediaPlayer.getState()) {
                case AUDIO_RESETTING:
                case PLAYBACK_PAUSED:
                case CALL_INTERRUPT:
                    mSingleMessageRemoteView.setImageViewResource(R.id.btn_play_pause,R.drawable.cocktail_btn_play);
                    mSingleMessageRemoteView.setContentDescription(R.id.btn_play_pause,getStringfromResource(R.string.play));
                    break;
                case PLAYING:
                    mSingleMessageRemoteView.setImageViewResource(R.id.btn_play_pause,R.drawable.cocktail_btn_pause);
                    mSingleMessageRemoteView.setContentDescription(R.id.btn_play_pause,getStringfromResource(R.string.pause));
                    break;
                case IDLE:
                    mSingleMessageRemoteView.setImageViewResource(R.id.btn_play_pause,R.drawable.cocktail_btn_play);
                    mSingleMessageRemoteView.setContentDescription(R.id.btn_play_pause,getStringfromResource(R.string.play));
                    break;
                }
                updateCocktail(mSingleMessageRemoteView);
            }
        }

        // The icon and its accessibility text follow the given player's speaker state, or
        // MediaManager's when no player is given.
        private void updateSpeaker(IPlayer mediaPlayer) {
            boolean speakerState = false;
            if (null == mediaPlayer) {
                speakerState = MediaManager.getInstance().isSpeakerOn();
            } else {
                speakerState = mediaPlayer.isSpeakerOn();
            }

            if (speakerState) {
                mSingleMessageRemoteView.setImageViewResource(R.id.btn_speaker,
                        R.drawable.cocktail_btn_speaker_on);
                mSingleMessageRemoteView.setContentDescription(R.id.btn_speaker,
                        getStringfromResource(R.string.speaker_turned_on));
            } else {
                mSingleMessageRemoteView.setImageViewResource(R.id.btn_speaker,
                        R.drawable.cocktail_btn_speaker_off);
                mSingleMessageRemoteView.setContentDescription(R.id.btn_speaker,
                        getStringfromResource(R.string.speaker_turned_off));
            }
            updateCocktail(mSingleMessageRemoteView);
        }
    };

    /**
     * The close button is always wired. Play is wired only for voice messages whose status is not
     * 0, and speaker only when the message itself reports a finished download. A tap on the body
     * always launches.
     */
    private void setPendingIntent(RemoteViews rv, VmailContent.Message message, int isDownloadComplete){
        rv.setOnClickPendingIntent(R.id.btn_close_cocktail, getPendingIntent("com.samsung.vvm.cocktail.action.CLOSE_COCKTAIL"));
        if(message.isVoiceMessage()){
            if(isDownloadComplete != 0)
                rv.setOnClickPendingIntent(R.id.btn_play_pause, getPlayPendingIntent(message));

            if(message.isDownloadComplete()){
                rv.setOnClickPendingIntent(R.id.btn_speaker,
                        getPendingIntent("com.samsung.vvm.cocktail.action.SPEAKER_ACTION"));
            }
        }
        rv.setOnClickPendingIntent(R.id.cocktail_layout, getLaunchPendingIntent(message));
    }

    /**
     * Posts the player-chosen code (3 or 4 in the switch) with the player in msg.obj, so the icons
     * are updated on the main looper.
     */
    private void updateMediaControls(int msgId, IPlayer mediaPlayerControl){
        Message msg = new Message();
        msg.what = msgId;
        msg.obj = mediaPlayerControl;
        mCocktailUiHandler.sendMessage(msg);
    }

    /**
     * Carries the elapsed time in arg1 for code 5.
     */
    private void updateMediaDuration(int msgId, IPlayer mediaPlayerControl, int duration) {
        Message msg = new Message();
        msg.what = msgId;
        msg.arg1 = duration;
        msg.obj = mediaPlayerControl;
        mCocktailUiHandler.sendMessage(msg);
    }

    /**
     * Bridges player events. UI refreshes are reposted to the Handler, and state changes go
     * straight to ICocktailListener on the player's calling thread, skipped when no listener is
     * set.
     */
    protected ISecondaryPlayerListener mCocktailPlayerListener = new ISecondaryPlayerListener() {

        @Override
        public void onUpdateDuration(int msgId, IPlayer player, int duration,long msgKey) {
            updateMediaDuration(msgId, player, duration);
        }

        @Override
        public void onPlaybackPaused() {
            if (null != mCocktailListener)
                mCocktailListener.onPlaybackPaused();
        }

        @Override
        public void onNextPlayPerformed() {
            // Unlike its neighbours, this callback needs a registered listener.
            mCocktailListener.onPlayNext();
        }

        // Intentionally empty: closing a message needs no panel change here.
        @Override
        public void onMessageClosed() {
        }

        @Override
        public void onPlaybackStarted(long key) {
            if (null != mCocktailListener)
                mCocktailListener.onPlaybackStarted();
        }

        @Override
        public void onPlaybackResumed() {
             if (null != mCocktailListener)
                 mCocktailListener.onPlaybackResumed();
        }

        @Override
        public void onPlaybackCompleted() {
             if (null != mCocktailListener)
                 mCocktailListener.onPlaybackCompleted();
        }

        @Override
        public void onMediaControlUpdate(int msgId, IPlayer mediaPlayerControl) {
            updateMediaControls(msgId, mediaPlayerControl);
        }

        @Override
        public void onError() {
             if (null != mCocktailListener)
                mCocktailListener.onError();
        }

        @Override
        public void onRetryDownload() {
            if (null != mCocktailListener) {
                mCocktailListener.onRetryDownload();
            }
        }
    };

    /**
     * Posts code 8, which closes the panels without notifying the player or the listener.
     */
    public void closeViewLayout() {
        mCocktailUiHandler.sendEmptyMessage(8);
    }

    /**
     * Reports the player's playing and paused flags for logging.
     */
    @Override
    public String toString() {
        String status = "CocktailManager:\n" + " isPlaying="
                + mCocktailPlayer.isPlaying() + " isPaused=" + mCocktailPlayer.isPaused();
        return status;
    }
}
