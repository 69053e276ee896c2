/*
 * Shows unheard inbox voicemails on the edge panel, either as one message at a time or as a
 * consolidated count. cocktailNotify runs its checks on a background task, builds a cursor of
 * unread inbox messages and picks a view. The engine's ICocktailListener callbacks then move
 * through that cursor with showNextCocktailPanel until it runs out, and endSession closes the
 * cursor and resets the shown-view state. mSession, mCursor, mCurrentMsgId and mCurrentMsgStatus
 * are shared by these background tasks, the engine callbacks and the receivers. A one-shot alarm,
 * a screen-off receiver and app-lifecycle callbacks dismiss the panel when no session is running.
 */
package com.samsung.vvm.cocktail;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.text.TextUtils;

import com.samsung.vvm.Controller;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.SortHelper;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.cocktail.engine.CocktailManager;
import com.samsung.vvm.cocktail.engine.ICocktailListener;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.provider.VmailContent.Message;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.lifecycle.ILifecycleListener;
import com.samsung.vvm.lifecycle.LifecycleTracker;
import com.samsung.vvm.notification.NotificationManager;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.vvmapp.VVMApplication;

public class CocktailController implements ICocktailListener, ILifecycleListener {

	public static final String TAG = "CocktailController";
	/**
	 * View states kept in mCurrentMsgStatus; the progress variant is chosen when the shown message
	 * has not finished downloading.
	 */
	private static final int NO_VIEW = 0;
	private static final int SINGLE_MESSAGE_VIEW = 1;
	private static final int CONSOLIDATED_VIEW = 2;
	private static final int SINGLE_MESSAGE_PROGRESS_VIEW = 3;

	/**
	 * Built when the class loads, so getInstance builds another one only if this field is null.
	 */
	private static volatile CocktailController sInstance = new CocktailController();
	/**
	 * Added to the current wall-clock time when the dismiss alarm is armed.
	 */
	private static int EDGE_DIMISS_TIME = 5000; // In milliseconds

	private ControllerResults mResult = new ControllerResults();
	/**
	 * -1 means no message is shown; endSession puts it back to -1.
	 */
	private long mAccountId = -1, mCurrentMsgId = -1; // Current message that's
														// being played
	private int mCurrentMsgStatus = NO_VIEW;
	private BroadcastReceiver mLockReciver, mCocktailAlarmReceiver;
	private Cursor mCursor = null;
	private CocktailManager mEngineHolder = null;
	/**
	 * mNotifyAgain records a new message that arrived during an active session, so
	 * doNotifyAfterSession can run cocktailNotify again once the cursor is used up; mSession is
	 * set by play-all and playback start or resume, and cleared on pause and session end.
	 */
	private volatile boolean mNotifyAgain = false, mSession = false;
	private Context mContext = null;

	/**
	 * mCurrAutoPlay is kept so that retries and download callbacks redraw with the same autoplay
	 * choice; mForeground, set by lifecycle callbacks, makes cocktailNotify skip the panel.
	 */
	private boolean mCurrAutoPlay = false, mForeground = false;
	private NotificationManager mNotificationManager;

	/**
	 * registerReceiver runs last, so both receivers exist before they are registered.
	 */
	private CocktailController() {
		mContext = Vmail.getAppContext();
		mEngineHolder = CocktailManager.getInstance();
		mEngineHolder.registerListener(this);
		mNotificationManager = NotificationManager.initNotificationManager();

		mLockReciver = new LockScreenReceiver();
		mCocktailAlarmReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Fires when the alarm set by initCocktailAlarm goes off; the panel is kept while
				// a session is active or the player is busy.
				if (!isSessionActive() && mEngineHolder.isPlayerIdle()) {
					dismissEdgeForAppAction(null);
				} else {
					Log.i(TAG, "Cocktail Timer expired when cocktail session is active");
				}
			}
		};

		registerReceiver();
	}

	/**
	 * Double-checked locking; the volatile field makes the built instance visible to other
	 * threads.
	 */
	public static CocktailController getInstance() {
		if (sInstance == null) {
			synchronized (CocktailController.class) {
				if (sInstance == null) {
					sInstance = new CocktailController();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Builds an instance only when none exists yet. That instance registers its own engine listener,
	 * receivers and lifecycle callback.
	 */
	public static void init() {
		getInstance();
	}

	/**
	 * The enabled and foreground checks run on the caller's thread; the remaining work runs on a
	 * background task, which reads the unheard counts and chooses the view.
	 */
	public void cocktailNotify(final long accountId, final boolean isNewMsg, final boolean upgradeDowngrade) {
		if (!DeviceConfig.isCocktailBarEnabled()) {
			Log.d(TAG, "Cocktail bar is not enabled!");
			return;
		}

		/**
		 * Dont disturb the user if application is in foreground
		 */

		if (mForeground) {
			Log.i(TAG, "Applicaiton is in foreground..No edge");
			return;
		}

		VmailAsyncTask.runAsyncParallel(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "cocktailNotify isNewMsg=" + isNewMsg + " mSession=" + mSession);

				// The account is stored before the lock check, so later callbacks and
				// doNotifyAfterSession use this account.
				mAccountId = accountId;

				if (VolteUtility.isScreenLocked(mContext)) {
					Log.d(TAG, "Secured lock!");
					return;
				}

				/*
				 * Here we check whether session is active
				 */
				if (isSessionActive()) {
					// Nothing is redrawn during a session; the flag makes doNotifyAfterSession
					// call this method again when the session's cursor ends.
					mNotifyAgain = isNewMsg;
					Log.e(TAG, ">>>> Voicemail cocktail session is in active state <<<< mSession=" + mSession
							+ " mCursor is null=" + (mCursor == null));

					if (!VmailContent.Message.isValidMessageId(mCurrentMsgId)) {
						Log.e(TAG, "Message id is invalid");
						return;
					}

					Message msg = Message.restoreMessageWithId(mContext, mCurrentMsgId);
					// Mailbox type 0 is the inbox
					Mailbox mailbox = Mailbox.restoreMailboxOfType(mContext, mAccountId, 0);

					if (msg == null || mailbox == null) {
						Log.e(TAG, "Mailbox or message object is null");
						return;
					}

					// The current message is no longer in the type-0 mailbox, so the engine moves
					// to the next one.
					if (msg.mMailboxKey != mailbox.mId) {
						Log.i(TAG, "Message Mailbox is changed." + msg.mId + "new mailboxKeys=" + msg.mMailboxKey
								+ " inbox Keyy=" + mailbox.mId);
						mEngineHolder.playNext();
					}
					return;
				} else {
					/*
					 * session is false. Lets try to initiate a new session
					 */
					updateSession(false);
				}

				int unheardCount = Message.getUnHeardMessageCount(mContext, accountId);
				Log.i(TAG, "unheardCount=" + unheardCount);

				// With nothing unheard, endSession(false) also dismisses any view that is still
				// shown.
				if (unheardCount == 0) {
					endSession(false);
				} else {
					// Any nonzero play-all preference leaves the panel untouched.
					int currentSettings = Preference.getInt("playall", mAccountId);

					if (currentSettings != 0) {
						// Do not update the cocktail if play all is on
						Log.i(TAG, ">>> Play all mode is on, no cocktailbar udpate=" + currentSettings);
						return;
					}
					
					boolean urgentFlag = false;
					if (Message.getUnreadUrgentMessageCount(mContext, accountId) > 0) {
						urgentFlag = true;
					}

					int fax = Message.getUnreadFaxMessageCount(mContext);

					// The cursor is rebuilt before the view is chosen, so the next
					// showNextCocktailPanel starts from its first row.
					updateUnreadMessageCursor();

					// An upgrade or downgrade while the consolidated view is shown refreshes its
					// counts in place.
					if (upgradeDowngrade && isRequestedMessageView(CONSOLIDATED_VIEW)) {
						// Consolidated view is present. Lets show that and
						// refresh values if needed
						initCocktailAlarm();
						mEngineHolder.displayConsolidatedView(unheardCount, urgentFlag, fax);
					} else {
						// Example: 3 unheard gives the consolidated view; 1 unheard with fax 0
						// gives a single view; 1 unheard with fax 1 is consolidated because the
						// counts are equal. In the single view, a new message is shown without
						// autoplay.
						if (unheardCount > 1 || unheardCount == fax) {
							Log.e(TAG, "Unheard count!" + unheardCount);
							mCurrentMsgStatus = CONSOLIDATED_VIEW;
							initCocktailAlarm();
							mEngineHolder.displayConsolidatedView(unheardCount, urgentFlag, fax);
						} else {
							initCocktailAlarm();
							showNextCocktailPanel(isNewMsg ? false : true);
						}
					}
				}
			}
		});
	}

	/**
	 * A viewerFile equal to the engine's player key means the app's viewer took over the same
	 * recording, so the layout is closed and the session ends without another view dismiss; any
	 * other value dismisses whichever view is shown.
	 */
	public void dismissEdgeForAppAction(final String viewerFile) {

		if (!DeviceConfig.isCocktailBarEnabled()) {
			return;
		}

		if (Debug.DEBUG) {
			new Exception().printStackTrace();
		}

		VmailAsyncTask.runAsyncParallel(new Runnable() {

			@Override
			public void run() {

				Log.i(TAG, "currentMsgId=" + mCurrentMsgId + " messageView=" + viewerFile + " cocktail path="
						+ mEngineHolder.getPlayerKey());

				if (!TextUtils.isEmpty(viewerFile) && viewerFile.equalsIgnoreCase(mEngineHolder.getPlayerKey())) {
					Log.d(TAG, "player hand-over. silent dismissing");
					ServiceLogger.postToNotification(mContext,
							TAG + " - Handover Handled filepath=" + viewerFile, true);
					mEngineHolder.closeViewLayout();
					endSession(true, false);
				} else {
					dismissExistingView();
				}
			}
		});
	}

	/**
	 * Clearing the notification removes the panel only when no session is running.
	 */
	public void dismissEdgeForNotification() {

		if (!DeviceConfig.isCocktailBarEnabled()) {
			return;
		}

		VmailAsyncTask.runAsyncParallel(new Runnable() {

			@Override
			public void run() {
				if (isSessionActive()) {
					Log.d(TAG, "Active session is on for notification clear");
				} else {
					dismissEdgeForAppAction(null);
				}
			}
		});
	}

	/**
	 * Asks the engine to dismiss both views whatever mCurrentMsgStatus holds, and leaves this
	 * controller's state unchanged.
	 */
	public void dismissGhostViews() {

		if (!DeviceConfig.isCocktailBarEnabled()) {
			return;
		}
		mEngineHolder.dismissSingleView(false);
		mEngineHolder.dismissConsolidatedView(false);
	}

	/**
	 * Picks the dismiss call from mCurrentMsgStatus; NO_VIEW does nothing, and the status itself
	 * is not reset here.
	 */
	private void dismissExistingView() {
		if (isRequestedMessageView(SINGLE_MESSAGE_VIEW)
				|| isRequestedMessageView(SINGLE_MESSAGE_PROGRESS_VIEW)) {
			mEngineHolder.dismissSingleView(false);
		} else if (isRequestedMessageView(CONSOLIDATED_VIEW)) {
			mEngineHolder.dismissConsolidatedView(false);
		}
	}

	/**
	 * Runs after the cursor is used up; it either closes everything or starts a new notify pass
	 * for messages that arrived during the session.
	 */
	private void doNotifyAfterSession() {
		VmailAsyncTask.runAsyncParallel(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "doNotifyAfterSession mNotifyAgain=" + mNotifyAgain);

				if (!mNotifyAgain) {
					endSession(false);
				} else {
					mNotifyAgain = false;
					cocktailNotify(mAccountId, true, false);
				}
			}
		});
	}

	private void endSession(boolean userRequestedDismiss) {
		endSession(userRequestedDismiss, true);
	}

	/**
	 * Removing the result callback stops download progress from redrawing a panel. The cursor is
	 * closed under the lock shared with the synchronized cursor readers. When userRequestedDismiss
	 * is true the view is already gone, so no dismiss is sent. The status is reset last so that
	 * dismissExistingView still sees the old view.
	 */
	private void endSession(boolean userRequestedDismiss, boolean sessionCleanup) {
		Controller.getInstance(mContext).removeResultCallback(mResult);
		mCurrAutoPlay = false;

		updateSession(false);
		mCurrentMsgId = -1;
		synchronized (this) {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
				mCursor = null;
			}
		}
		mEngineHolder.sessionCleanup(sessionCleanup);
		if (!userRequestedDismiss) {
			if (!isRequestedMessageView(NO_VIEW)) {
				dismissExistingView();
			}
		}
		mCurrentMsgStatus = NO_VIEW;
	}

	/**
	 * One-shot broadcast with the same action that the alarm receiver's filter listens for.
	 */
	private void initCocktailAlarm() {
		Intent intent = new Intent("com.samsung.vvm.cocktail");
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		VolteUtility.setAlarm(mContext, System.currentTimeMillis() + EDGE_DIMISS_TIME, sender);
	}

	/**
	 * True when rows remain after the current position; the engine uses this to know whether a
	 * next message exists.
	 */
	private synchronized boolean isNextMessagePresent() {
		if (mCursor == null) {
			Log.e(TAG, "null cursor for session end");
			return false;
		}
		return !mCursor.isLast();
	}

	private boolean isNonCocktailMessage(Message msg) {
		return !msg.isVoiceMessage();
	}

	public boolean isPanelPresent() {
		return DeviceConfig.isCocktailBarEnabled() && mCurrentMsgStatus != NO_VIEW;
	}

	private boolean isRequestedMessageView(int status) {
		return mCurrentMsgStatus == status;
	}

	/**
	 * The session is active only when the session flag is set and the cursor
	 * of unread messages is present.
	 */

	private boolean isSessionActive() {
		// Both parts are needed; endSession nulls the cursor, which ends the session even if
		// mSession was set.
		boolean isActive = (mSession) && (mCursor != null);
		Log.i(TAG,
				"mSession=" + mSession + " mCursor present=" + (mCursor != null) + " Session Status=" + isActive);
		return isActive;
	}

	@Override
	public void onApplicationBackground() {
		mForeground = false;
	}

	@Override
	public void onApplicationForeground() {
		// The flag is set before the enabled check, so cocktailNotify is suppressed either way.
		mForeground = true;

		if (!DeviceConfig.isCocktailBarEnabled()) {
			return;
		}

		VmailAsyncTask.runAsyncParallel(new Runnable() {

			@Override
			public void run() {
				if (!isSessionActive() && mEngineHolder.isPlayerIdle()) {
					dismissEdgeForAppAction(null);
				} else {
					Log.d(TAG, "Active session is on for application foreground");
				}
			}
		});

	}

	@Override
	public void onConsolidatedDismiss() {
		Log.i(TAG, "onRequestDismissConsolidated");
		endSession(false);
	}

	@Override
	public void onError() {
		if (Debug.DEBUG) {
			new Exception().printStackTrace();
		}

		// Skips the failing message and plays the next one.
		showNextCocktailPanel(true);
	}

	@Override
	public void onPlayAll() {
		Log.i(TAG, "onPlayAll");
		// Marks a session before advancing, so notify passes that arrive meanwhile only set
		// mNotifyAgain.
		updateSession(true);
		showNextCocktailPanel(true);
	}

	@Override
	public void onPlaybackCompleted() {
		Log.i(TAG, "onPlaybackCompleted");
		if (mCursor != null) {
			Log.i(TAG, "mCursorCoun=" + mCursor.getCount() + " currentIndex=" + mCursor.getPosition());
		}
		showNextCocktailPanel(true);
	}

	@Override
	public void onPlaybackPaused() {
		Log.i(TAG, "onPlaybackPaused");
		// Paused on a locked screen hides the panel; clearing the session lets the alarm and other
		// dismiss paths remove it later.
		if (VolteUtility.isScreenLocked(mContext)) {
			dismissExistingView();
		}

		updateSession(false);
	}

	@Override
	public void onPlaybackResumed() {
		Log.i(TAG, "onPlaybackResumed");
		updateSession(true);
	}

	@Override
	public void onPlaybackStarted() {
		Log.i(TAG, "onPlaybackStarted");
		updateSession(true);
	}

	@Override
	public void onPlayNext() {
		showNextCocktailPanel(true);
	}

	@Override
	public void onSingleViewDismiss() {
		Log.i(TAG, "onSingleViewDismiss");
		endSession(false);
	}

	@Override
	public void onUserPress(Intent intent) {
		// Each missing extra defaults to -1.
		long accId = intent.getLongExtra("accId", -1);
		long mailboxKey = intent.getLongExtra("mailboxId", -1);
		long msgId = intent.getLongExtra("msgId", -1);

		mNotificationManager.cancel(-1);

		Log.i(TAG, "onUserPress msgId=" + msgId + " mSingleMsg=" + mCurrentMsgStatus);

		if (isRequestedMessageView(SINGLE_MESSAGE_VIEW) || isRequestedMessageView(SINGLE_MESSAGE_PROGRESS_VIEW)) {
			// Single edge case
			Intent in;
			// mCurrentMsgId only decides between opening a message and opening the inbox; the ids
			// passed on come from the intent.
			if(mCurrentMsgId != -1) {
			 in = VVMApplication.createOpenMessageIntent(mContext, accId, mailboxKey, msgId);
			} else {
				in = VVMApplication.createOpenAccountInboxIntent(mContext, accId);
			}
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mContext.startActivity(in);
		} else {
			// User presses consolidated edge. Lets go to inbox view
			Intent in;
			if(mCurrentMsgId != -1) {
			 in = VVMApplication.createOpenMessageIntent(mContext, accId, mailboxKey, msgId);
			} else {
				in = VVMApplication.createOpenAccountInboxIntent(mContext, accId);
			}
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mContext.startActivity(in);
			// The consolidated panel is dismissed only after the activity has been started.
			mEngineHolder.dismissConsolidatedView(true);
		}
	}

	@Override
	public void onUserRequestDismiss(boolean userIntiated) {
		// The notification is cancelled only while a view is shown.
		if (!isRequestedMessageView(NO_VIEW)) {
			mNotificationManager.cancel(-1);
		}
		endSession(true);
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mLockReciver, filter);

		// Not exported, so the alarm action is accepted only from this app or the system.
		mContext.registerReceiver(mCocktailAlarmReceiver, new IntentFilter("com.samsung.vvm.cocktail"),
				null, null, Context.RECEIVER_NOT_EXPORTED);

		LifecycleTracker.getInstance().registerCallback(this);
	}

	/**
	 * Records the message, autoplay flag and view state before asking the engine to draw.
	 * messageType is 1 when downloaded, 0 when not, and 2 after a failed download. The download
	 * callback checks the stored state to decide whether to redraw.
	 */
	private void showCocktailPanel(Message msg, boolean autoPlay, int messageType) {

		if (msg == null) {
			if (Debug.DEBUG) {
				new Exception().printStackTrace();
			}
			Log.e(TAG, "Severe logical error.. end session and be safe");
			endSession(true);
			return;
		}

		mCurrAutoPlay = autoPlay;
		mCurrentMsgId = msg.mId;
		mCurrentMsgStatus = msg.isDownloadComplete() ? SINGLE_MESSAGE_VIEW : SINGLE_MESSAGE_PROGRESS_VIEW;

		Log.i(TAG, "showCocktailPanel for msgId=" + mCurrentMsgId);

		mEngineHolder.displaySingleView(mCurrentMsgId, messageType, autoPlay, isNextMessagePresent(),
				isNonCocktailMessage(msg));
	}

	private void showNextCocktailPanel(boolean autoPlay) {
		// Each call moves the shared cursor forward by one row.
		Message msg = updateNextUnheardMessage();

		if (msg == null) {
			Log.i(TAG, "End of unread messages");
			// The session ends first, so a new notify pass from doNotifyAfterSession sees no
			// active session.
			endSession(false);
			doNotifyAfterSession();
		} else {
			// Returns without redrawing if the cursor yields the message that is already shown.
			if (mCurrentMsgId == msg.mId) {
				if (Debug.DEBUG) {
					new Exception().printStackTrace();
				}
				Log.e(TAG,
						"###### Logical Error. Current Message and old message ID's are same #########");
				return;
			}
			showCocktailPanel(msg, autoPlay, msg.isDownloadComplete() ? 1 : 0);

			// For a message that is not downloaded, registers for results and starts the load;
			// ControllerResults redraws the panel when the load completes.
			if (!msg.isDownloadComplete()) {
				Controller controller = Controller.getInstance(mContext);
				controller.addResultCallback(mResult);
				controller.loadMessageForView(mAccountId, msg.mId);
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("CocktailController:\n");
		str.append(" isCocktailEnabled=" + DeviceConfig.isCocktailBarEnabled());
		str.append(" mCurrentMsgId=" + mCurrentMsgId);
		str.append(" mSession=" + mSession);
		str.append(" mAccountId=" + mAccountId);
		str.append(" mNotifyAgain=" + mNotifyAgain);
		str.append(" mCurrentMsgStatus=" + mCurrentMsgStatus);
		str.append(" mCurrAutoPlay=" + mCurrAutoPlay);
		str.append(" mForeground=" + mForeground);
		str.append(" mCursor=" + (mCursor == null ? null : mCursor.getCount()));
		return str.toString();
	}

	/**
	 * Returns null when the cursor is missing, closed or past its last row; otherwise column 0 is
	 * read as the message id and the message is loaded.
	 */
	private synchronized Message updateNextUnheardMessage() {
		Message msg = null;
		if (mCursor == null) {
			Log.e(TAG, "null cursor for session end");
			return null;
		}

		if (mCursor.isClosed()) {
			Log.e(TAG, "null cursor for session end");
			return null;
		}

		if (mCursor.moveToNext()) {
			long id = mCursor.getLong(0);
			msg = Message.restoreMessageWithId(mContext, id);
		} else {
			Log.i(TAG, "cursor for new messages finished");
		}

		return msg;
	}

	private void updateSession(boolean value) {
		mSession = value;
	}

	/**
	 * Queries unread messages of the account in type-0 mailboxes with flagLoaded 1 or 2, ordered
	 * by the account's sort setting. The new cursor sits before its first row.
	 */
	private synchronized void updateUnreadMessageCursor() {
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
			mCursor = null;
		}

		ContentResolver cr = mContext.getContentResolver();
		String filter = "accountKey=? AND flagRead=0 AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 0)"
				+ " AND flagLoaded IN (2,1)";

		int mSortType = SortHelper.getSortType(mAccountId);
		String order = SortHelper.getSortQuery(mSortType);

		mCursor = cr.query(Message.CONTENT_URI, null, filter,
				new String[] { Long.toString(mAccountId) }, order);
	}

	@Override
	public void onRetryDownload() {
		// With no valid current message, the retry moves on to the next unheard one.
		if (!VmailContent.Message.isValidMessageId(mCurrentMsgId)) {
			Log.e(TAG, "Invalid message id for retry download. Start Next Message");
			showNextCocktailPanel(true);
			return;
		}

		VmailContent.Message message = VmailContent.Message.restoreMessageWithId(mContext, mCurrentMsgId);
		if (message == null) {
			Log.e(TAG, "For retry download message object is null");
			showNextCocktailPanel(true);
			return;
		}
		showCocktailPanel(message, mCurrAutoPlay, message.isDownloadComplete() ? 1 : 0);
		Controller.getInstance(mContext).loadMessageForView(mAccountId, message.mId);
	}

	private class ControllerResults extends Controller.Result {

		@Override
		public void loadMessageForViewCallback(MessagingException result, long accountId, long msgId, int progress) {
			if (!DeviceConfig.isCocktailBarEnabled()) {
				return;
			}

			Log.d(TAG, "loadMessageForViewCallback");

			if (msgId != mCurrentMsgId) {
				Log.d(TAG, ">> msgId mismatch");
				return;
			}

			if (result != null && result.getExceptionType() != MessagingException.NO_ERROR) {
				Log.e(TAG, ">> exception=" + result.toString());
				Message msg = Message.restoreMessageWithId(mContext, msgId);
				if (msg == null) {
					Log.e(TAG, "Message is null for load message view. Something went wrong...return");
					return;
				}
				showCocktailPanel(msg, mCurrAutoPlay, 2);
				return;
			}

			if (progress != 100) {
				Log.d(TAG, "intermediate progress=" + progress);
				return;
			}

			if (!isRequestedMessageView(SINGLE_MESSAGE_PROGRESS_VIEW)) {
				Log.d(TAG, "Current message screen=" + mCurrentMsgStatus + " user moved to next screen");
				return;
			}

			Message msg = Message.restoreMessageWithId(mContext, msgId);
			if (msg == null) {
				Log.e(TAG, "Message is null for load message view. Something went wrong...return");
				return;
			}

			showCocktailPanel(msg, mCurrAutoPlay, msg.isDownloadComplete() ? 1 : 0);
		}

	}

	/**
	 * On screen off with a locked screen, the panel is hidden only when no session is active.
	 */
	private class LockScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive");
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				if (VolteUtility.isScreenLocked(mContext)) {
					if (!isSessionActive()) {
						dismissExistingView();
					}
				}
			}
		}
	}
}
