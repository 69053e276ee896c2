/*
 * Supplies the baseline answers to the protocol-capability queries for one account. The
 * constructor fixes every feature flag: optional features such as badge, CDG, compose, fax,
 * forward/reply, transcription and tablet support start off, while trash, sent, draft, archive,
 * mailbox update, auto refresh and read/favorite sync start on. Most getters simply return those
 * flags. The menu, quota, greeting, record-time and search hooks return 0, null or false without
 * using their arguments. All state is protected, so a subtype can change any default in its own
 * constructor before callers read it.
 */
package com.samsung.vvm.capability;

import android.content.Context;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.common.provider.VmailContent;

import java.util.List;

public class DefaultProtocolCapabilities implements IProtocolCapability {
   
    /**
     * Evaluates to 18000 (300 times 60); the unit is not set anywhere in this class.
     */
    protected static final long DURATION_FIVE_MIN    = 300 * 60;
    /**
     * Evaluates to 10800 (180 times 60).
     */
    protected static final long DURATION_THREE_MIN   = 180 * 60;

    /**
     * Static and not final, so a subtype that reassigns it changes the tag for every instance of
     * this class and its subtypes.
     */
    protected static String TAG = "DefaultProtocolCapabilities";

    /**
     * Holds -1 only until the constructor runs, which always stores the passed id; setAccountId
     * can replace it later.
     */
    protected long mAccountId = -1;

    protected int MAX_NUMBER_OF_VOICEMAILS = 40;

    protected int MAX_NUMBER_OF_VOICEMAILS_FOR_LOCAL_FOLDERS = 1000;

    /**
     * maxCdg returns this value. Zero matches the default of CDG being off.
     */
    protected int MAX_NUMBER_OF_CDG = 0;

    protected Context mContext;

    protected boolean mBadge;

    protected boolean mCdg;

    protected boolean mCompose;

    protected boolean mFax;

    protected boolean mForwardReply;

    protected boolean mTranscript;

    protected boolean mTabletSupport;
    
    protected boolean mEnableTrash;
    
    protected boolean mEnableSent;
    
    protected boolean mEnableDraft;
    
    protected boolean mEnableArchieve;
    
    protected boolean mMailboxUpdate;
    
    protected boolean mAutoRefreshOn;
    
    protected boolean mSyncFavorite;
    
    protected boolean mSyncRead;

    protected boolean mMailboxSizeFeatureOn;

    public boolean isMailboxSizeFeatureOn() {
        return mMailboxSizeFeatureOn;
    }

    /**
     * The context comes from the application, not from the caller, so an instance keeps no
     * reference to an activity.
     */
    public DefaultProtocolCapabilities(long accountId) {
        mContext = Vmail.getAppContext();
        mBadge = false;
        mCdg = false;
        mCompose = false;
        mFax = false;
        mForwardReply = false;
        mTranscript = false;
        mTabletSupport = false;
        mEnableTrash = true;
        mEnableSent = true;
        mEnableDraft = true;
        mEnableArchieve = true;
        mMailboxUpdate = true;
        mAutoRefreshOn = true;
        mSyncFavorite = true;
        mSyncRead = true;
        mAccountId = accountId;
        mMailboxSizeFeatureOn = false;
    }

    @Override
    public boolean badge() {
        return mBadge;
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
    public boolean fax() {
        return mFax;
    }

    @Override
    public boolean forwardReply() {
        return mForwardReply;
    }

    /**
     * Returns 0 and leaves both the inflater and the menu untouched.
     */
    @Override
    public int getListContextMenuOption(MenuInflater inflater, ContextMenu menu) {
        return 0;
    }

    @Override
    public int getListOptionsMenu() {
        return 0;
    }

    @Override
    public long getMailboxQuota(long mailboxId) {
        return 0;
    }

    @Override
    public int getMaxCustomeGreetingLength() {
        return 0;
    }

    @Override
    public long getMaxRecordTime() {
        return 0;
    }

    @Override
    public int getMaxVoiceGreetingLength() {
        return 0;
    }

    /**
     * Returns null rather than an empty list, so a caller of the default must check for null
     * before iterating.
     */
    @Override
    public List<Integer> getOptionsMenuForList() {
        return null;
    }

    @Override
    public List<Integer> getOptionsMenuForViewer() {
        return null;
    }

    @Override
    public boolean isAutoRefreshOn() {
        return mAutoRefreshOn;
    }

    @Override
    public boolean isMailboxUpdateOn() {
        return mMailboxUpdate;
    }

    @Override
    public int onCreateListOptionsMenu(MenuInflater inflater, Menu menu) {
        return 0;
    }

    /**
     * Changes only the stored id. The flags chosen in the constructor stay as they are.
     */
    @Override
    public void setAccountId(long accountId) {
        mAccountId = accountId;
    }

    @Override
    public boolean tabletEnabled() {
        return mTabletSupport;
    }

    @Override
    public boolean transcription() {
        return mTranscript;
    }

    @Override
    public int maxCdg() {
        return MAX_NUMBER_OF_CDG;
    }

    @Override
    public int onCreateViewOptionsMenu(MenuInflater inflater, Menu menu) {
        return 0;
    }

    @Override
    public boolean syncReadToServer() {
        return mSyncRead;
    }

    @Override
    public boolean syncFavoriteToServer() {
        return mSyncFavorite;
    }

    /**
     * A constant, not a field, so only an override can turn the expanded menu on.
     */
    @Override
    public boolean showExpandedMenu() {
        return false;
    }

    @Override
    public boolean showUpgradeMessage(VmailContent.Message email) {
        return false;
    }

    @Override
    public CharSequence getTranscriptionString(Context context, VmailContent.Message message) {
        // Yields null for every message, meaning the default has no transcription text to show.
        return null;
    }

    @Override
    public int getSearchArray() {
        return 0;
    }

}
