package com.samsung.vvm.carrier.att.volte.capability;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.R;
import com.samsung.vvm.carrier.CarrierUtility;
import com.samsung.vvm.carrier.vzw.volte.capabilities.DefaultVolteCapability;
import com.samsung.vvm.common.provider.VmailContent;

/**
 * This class contains VVM capability for ATT volte based carriers.
 * If there is some change in between default capability then
 * overide that methods/constants in this class.
 */
public class AttPlanCapability extends  DefaultVolteCapability {
    
    /**
     * Runs after the DefaultVolteCapability constructor, so every field assigned here replaces the
     * default it set for this subscription.
     */
    public AttPlanCapability(long subId) {
        super(subId);
        TAG = "UnifiedVVM_" + AttPlanCapability.class.getSimpleName();
        MAX_NUMBER_OF_VOICEMAILS = 40;

        // No CDG entries are allowed, which matches mCdg being turned off below.
        MAX_NUMBER_OF_CDG = 0;

        mTranscript = false;

        mCdg = false;

        mVmg = false;

        mWearSupport = false;

        mSyncFavorite = true;

        mBatchSync = false;

        /**
         * Chances of receiving multiple same number calls set this flag to false.or in
         * case if carrier does not support callers name set this flag to false.
         */
        mCallerNameSupport = false;

        /**
         * Indicate if the default status for the voicemail messages is "electronic UI[0]" or
         * conversation[1]
         */
        mDefaultStatus = "UI";

        // Accepted password length ranges from 7 to 15 characters.
        MIN_PASSWORD_LENGTH = 7;

        MAX_PASSWORD_LENGTH = 15;

        /**
         * In some cases, we need to block entering the sequential password(like "12345", "543210").
         * So we set the variable "mSequentialPwdAllowed" to "false".
         */
        mSequentialPwdAllowed = false;

        mTuiSkipped = true;

        mAluGreetings = true;

        mAlmostFullDialog = true;

        mNoteSupport = false;
        mUnheardSupported = true;
    }

    // Below method overrides transcription string when the provider doesn't have a transcription
    // string from server.
    @Override
    public CharSequence getTranscriptionString(Context context, VmailContent.Message message) {
        CharSequence transcriptionString;
        // TextUtils.isEmpty treats both null and an empty string as missing, so either one falls
        // back to a resource text.
        if (!TextUtils.isEmpty(message.mTranscription)) { // Transcription string has non empty
            // value
            transcriptionString = message.mTranscription;
        } else {
            boolean isFaxMessage = message.isFaxMessage();
            // Fax messages get their own fallback text, and every other message shares the generic
            // one.
            transcriptionString = context.getResources().getText(
                    isFaxMessage ? R.string.transcription_message_for_fax :
                            R.string.no_transcription_message_view_text);
        }
        return transcriptionString;
    }

    /**
     * Menu building is handed to the shared CarrierUtility helper.
     */
    @Override
    public int onCreateListOptionsMenu(MenuInflater inflater, Menu menu, Toolbar toolbar) {
        return CarrierUtility.onCreateListOptionsMenu(inflater, menu, toolbar);
    }

    @Override
    public int onCreateViewOptionsMenu(MenuInflater inflater, Menu menu, Toolbar toolbar) {
        return CarrierUtility.onCreateViewOptionsMenu(inflater, menu, toolbar, false);
    }

    /**
     * No message ever shows the upgrade prompt for this carrier.
     */
    @Override
    public boolean showUpgradeMessage(VmailContent.Message message) {
        return false;
    }

    @Override
    public boolean showExpandedMenu() {
        return true;
    }
}
