/*
 * Holds the baseline capability set behind ICapability: feature flags and limits kept in protected
 * fields and returned by plain getters, so subclasses can change any default. The password and
 * greeting limit getters first look for a per-account Preference key under mAccountId and fall
 * back to the field default. The constructor binds the account and sets the numeric defaults;
 * setAccountId later changes which account's preferences those getters read. toString dumps most
 * flags for logging.
 */
package com.samsung.vvm;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.VmailContent;

public class DefaultCapabilities implements ICapability {
    /**
     * Scopes every Preference lookup in the limit getters.
     */
    protected long mAccountId;
    protected int MAX_NUMBER_OF_VOICEMAILS;
    /**
     * Returned by maxCdg; 0 unless a subclass changes it.
     */
    protected int MAX_NUMBER_OF_CDG;
    /**
     * Returned as-is by mailboxRefreshInterval.
     */
    protected int MAILBOX_REFRESH_INTERVAL;
    protected boolean mBatchSync = true;
    protected boolean mCdg = false;
    protected boolean mCompose = false;
    protected boolean mTranscript = false;
    protected boolean mEnableTrash = true;
    protected boolean mEnableSent = true;
    protected boolean mEnableDraft = true;
    protected boolean mEnableArchieve = true;
    protected boolean mMailboxUpdate = true;
    protected boolean mAutoRefreshOn = true;
    protected boolean mSyncFavorite = false;
    protected boolean mSyncRead = true;
    protected boolean mMailboxSizeFeatureOn = false;
    protected boolean mVmg = true;
    protected boolean mWearSupport = true;
    protected boolean mNoteSupport = true;
    protected boolean mPlayAllSupport = true;
    protected boolean mCallerNameSupport = true;
    /**
     * Null by default, so getDefaultStatusForCarrier returns null unless a subclass sets it.
     */
    protected String mDefaultStatus = null;
    /**
     * Defaults used only when the account has no matching preference key. The greeting and voice
     * signature values are multiplied by 1000 in their getters.
     */
    protected int MIN_PASSWORD_LENGTH = 4;
    protected int MAX_PASSWORD_LENGTH = 7;
    protected int MAX_GREETING_LEN = 60;
    protected int MAX_VOICE_SIG_LEN = 10;
    protected boolean mSequentialPwdAllowed = false;
    protected Context mContext;
    protected boolean mTuiSkipped = false;
    protected boolean mAluGreetings = false;
    protected boolean mAlmostFullDialog = true;
    protected boolean mUnheardSupported = false;
    protected boolean mDefaultGreetingSet = false;
    protected boolean mOldPasswordSupport = false;
    protected boolean mTranscriptionVisible = false;
    protected boolean mClearDataSupportDisable = false;
    protected boolean isV2TEnabled = false;
    protected boolean isOn = false;
    protected boolean isMailboxLimit = true;
    protected boolean mMultipleAccountSupport = false;
    protected boolean mArchivePath = false;
    protected boolean mEmailUpdate = false;
    /**
     * Non-final, so a subclass can replace it; toString prints it first to identify which
     * capability class produced the dump.
     */
    protected String TAG = "UnifiedVVM_DefaultCapabilities";
    protected boolean mAutoRefreshRequired;

    /**
     * Writes the numeric defaults, takes the application context from Vmail, then stores accountId
     * as the account whose preferences the limit getters read.
     */
    public DefaultCapabilities(long accountId) {
        mAccountId = -1;
        MAX_NUMBER_OF_VOICEMAILS = 40;
        MAX_NUMBER_OF_CDG = 0;
        MAILBOX_REFRESH_INTERVAL = 5;
        mAutoRefreshRequired = false;
        mContext = Vmail.getAppContext();
        mAccountId = accountId;
    }

    @Override
    public boolean autoRefreshRequired() {
        return mAutoRefreshRequired;
    }

    @Override
    public boolean cdg() {
        return mCdg;
    }

    @Override
    public boolean compose() {
        return mCompose;
    }

    @Override
    public boolean enableArchieve() {
        return mEnableArchieve;
    }

    @Override
    public boolean enableDraft() {
        return mEnableDraft;
    }

    @Override
    public boolean enableSent() {
        return mEnableSent;
    }

    @Override
    public boolean enableTrash() {
        return mEnableTrash;
    }

    @Override
    public String getDefaultStatusForCarrier() {
        return mDefaultStatus;
    }

    /**
     * Returns 0 for any account; the argument is not consulted.
     */
    @Override
    public long getMailboxQuota(long accountId) {
        return 0;
    }

    /**
     * Reads "g_len" for the account, or else MAX_GREETING_LEN, and multiplies by 1000: with no key
     * the result is 60 * 1000 = 60000, and a stored 30 gives 30000.
     */
    @Override
    public int getMaxCustomGreetingLength() {
        return 1000 * (Preference.containsKey(mAccountId, "g_len") ? Preference
                .getInt("g_len", mAccountId) : MAX_GREETING_LEN);
    }

    /**
     * Uses "pw_len_max" when the account has it, else MAX_PASSWORD_LENGTH (7).
     */
    @Override
    public int getMaxPasswordLength() {
        return Preference.containsKey(mAccountId, "pw_len_max") ? Preference
                .getInt("pw_len_max", mAccountId) : MAX_PASSWORD_LENGTH;
    }

    /**
     * Reads "vs_len", or else MAX_VOICE_SIG_LEN, times 1000: with no key the result is 10 * 1000 =
     * 10000.
     */
    @Override
    public int getMaxVoiceSigGreetingLength() {
        return 1000 * (Preference.containsKey(mAccountId, "vs_len") ? Preference
                .getInt("vs_len", mAccountId) : MAX_VOICE_SIG_LEN);
    }

    /**
     * Uses "pw_len_min" when the account has it, else MIN_PASSWORD_LENGTH (4).
     */
    @Override
    public int getMinPasswordLength() {
        return Preference.containsKey(mAccountId, "pw_len_min") ? Preference
                .getInt("pw_len_min", mAccountId) : MIN_PASSWORD_LENGTH;
    }

    @Override
    public CharSequence getTranscriptionString(Context context, VmailContent.Message message) {
        return null;
    }

    @Override
    public boolean isAlmostFullDialogSupported() {
        return mAlmostFullDialog;
    }

    @Override
    public boolean isAluGreetingsSupported() {
        return mAluGreetings;
    }

    @Override
    public boolean isAutoRefreshOn() {
        return mAutoRefreshOn;
    }

    @Override
    public boolean isBatchSyncEnabled() {
        return mBatchSync;
    }

    @Override
    public boolean isCallerNameIdSupported() {
        return mCallerNameSupport;
    }

    @Override
    public boolean isClearDataSupportDisable() {
        return mClearDataSupportDisable;
    }

    @Override
    public boolean isDefaultGreetingSet() {
        return mDefaultGreetingSet;
    }

    @Override
    public boolean isMailboxLimit() {
        return isMailboxLimit;
    }

    @Override
    public boolean isMailboxSizeFeatureOn() {
        return mMailboxSizeFeatureOn;
    }

    @Override
    public boolean isMailboxUpdateOn() {
        return mMailboxUpdate;
    }

    @Override
    public boolean isMultipleAccountSupported() {
        return mMultipleAccountSupport;
    }

    @Override
    public boolean isNotesSupported() {
        return mNoteSupport;
    }

    @Override
    public boolean isOldPasswordSupport() {
        return mOldPasswordSupport;
    }

    @Override
    public boolean isOn() {
        return isOn;
    }

    @Override
    public boolean isSequentialPwdAllowed() {
        return mSequentialPwdAllowed;
    }

    @Override
    public boolean isTuiSkippedSupported() {
        return mTuiSkipped;
    }

    @Override
    public boolean isV2TEnabled() {
        return isV2TEnabled;
    }

    @Override
    public boolean isVmgEnabled() {
        return mVmg;
    }

    @Override
    public boolean isWearVvmSupported() {
        return mWearSupport;
    }

    @Override
    public boolean ismArchivePath() {
        return mArchivePath;
    }

    @Override
    public boolean ismEmailUpdate() {
        return mEmailUpdate;
    }

    @Override
    public int mailboxRefreshInterval() {
        return MAILBOX_REFRESH_INTERVAL;
    }

    @Override
    public int maxCdg() {
        return MAX_NUMBER_OF_CDG;
    }

    @Override
    public int onCreateListOptionsMenu(MenuInflater inflater, Menu menu, Toolbar toolbar) {
        return 0;
    }

    @Override
    public void onCreateActionModeListMenu(MenuInflater inflater, Menu menu) {

    }

    @Override
    public boolean showExpandedMenu() {
        return false;
    }

    @Override
    public boolean showUpgradeMessage(VmailContent.Message msg) {
        return false;
    }

    @Override
    public void setAccountId(long accountId) {
        mAccountId = accountId;
    }

    @Override
    public boolean syncFavoriteToServer() {
        return mSyncFavorite;
    }

    @Override
    public boolean syncReadToServer() {
        return mSyncRead;
    }

    @Override
    public int onCreateViewOptionsMenu(MenuInflater inflater, Menu menu, Toolbar toolbar) {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" ").append(TAG);
        stringBuilder.append(" Account ID ").append(mAccountId);
        stringBuilder.append("\n mBatchSync : ").append(mBatchSync).append(" MAX_NUMBER_OF_VOICEMAILS : ").append(MAX_NUMBER_OF_VOICEMAILS);
        stringBuilder.append("\n mCdg : ").append(mCdg).append(" MAX_NUMBER_OF_CDG : ").append(MAX_NUMBER_OF_CDG).append(" mCompose: ").append(mCompose).append(" mEnableSent : ").append(mEnableSent);
        stringBuilder.append("\n mTranscript : ").append(mTranscript).append(" mEnableTrash : ").append(mEnableTrash);
        stringBuilder.append("\n mEnableDraft : ").append(mEnableDraft).append(" mEnableArchieve : ").append(mEnableArchieve).append(" mMailboxUpdate : ").append(mMailboxUpdate).append(" mAutoRefreshOn : ").append(mAutoRefreshOn);
        stringBuilder.append("\n mSyncFavorite : ").append(mSyncFavorite).append(" mSyncRead : ").append(mSyncRead).append(" mMailboxSizeFeatureOn : ").append(mMailboxSizeFeatureOn).append(" mVmg : ").append(mVmg);
        stringBuilder.append("\n mWearSupport : ").append(mWearSupport).append(" mNoteSupport : ").append(mNoteSupport).append(" mPlayAllSupport : ").append(mPlayAllSupport);
        stringBuilder.append("\n mCallerNameSupport : ").append(mCallerNameSupport).append(" mDefaultStatus : ").append(mDefaultStatus).append(" MIN_PASSWORD_LENGTH : ").append(MIN_PASSWORD_LENGTH);
        stringBuilder.append("\n MAX_PASSWORD_LENGTH : ").append(MAX_PASSWORD_LENGTH).append(" MAX_GREETING_LEN : ").append(MAX_GREETING_LEN).append(" MAX_VOICE_SIG_LEN : ").append(MAX_VOICE_SIG_LEN);
        stringBuilder.append("\n mSequentialPwdAllowed : ").append(mSequentialPwdAllowed).append(" mTuiSkipped : ").append(mTuiSkipped).append(" mAluGreetings : ").append(mAluGreetings).append(" mAlmostFullDialog=").append(mAlmostFullDialog);
        return stringBuilder.toString();
    }

    @Override
    public boolean transcription() {
        return mTranscript;
    }

    @Override
    public boolean transcriptionVisible() {
        return mTranscriptionVisible;
    }
}
