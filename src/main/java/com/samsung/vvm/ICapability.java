/*
 * Declares the queries callers use for voicemail behaviour: feature switches, numeric limits such
 * as password length, greeting length and refresh interval, and carrier- or message-dependent
 * text. It also declares hooks through which an implementation fills list, view and action-mode
 * menus.
 */
package com.samsung.vvm;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.common.provider.VmailContent;

public interface ICapability {
    // True if the capabilities configuration is appropriate for loading.
    boolean isOn();

    boolean isVmgEnabled();

    boolean compose();

    boolean transcription();
    boolean transcriptionVisible();

    boolean enableArchieve();
    boolean enableDraft();

    boolean enableTrash();

    boolean enableSent();

    /**
     * Takes the account id on each call, unlike the plain flags, so any account can be asked about
     * directly.
     */
    long getMailboxQuota(long accountId);

    boolean isMailboxLimit();

    boolean showExpandedMenu();

    boolean isSequentialPwdAllowed();

    /**
     * Receives both a Context and a message, so the returned text can vary per message.
     */
    CharSequence getTranscriptionString(Context context, VmailContent.Message message);

    int getMinPasswordLength();

    boolean isOldPasswordSupport();

    boolean isClearDataSupportDisable();

    int mailboxRefreshInterval();

    String getDefaultStatusForCarrier();

    boolean syncReadToServer();

    boolean syncFavoriteToServer();

    boolean autoRefreshRequired();

    // True if automatic mailbox refresh enabled.
    boolean isAutoRefreshOn();

    int maxCdg();

    boolean cdg();

    // Maximum length of voice signature greeting
    public int getMaxVoiceSigGreetingLength();

    // Maximum length of custom greeting
    int getMaxCustomGreetingLength();

    boolean ismEmailUpdate();

    boolean ismArchivePath();

    boolean showUpgradeMessage(VmailContent.Message message);

    boolean isCallerNameIdSupported();

    int getMaxPasswordLength();

    boolean isAlmostFullDialogSupported();

    // method to whether mailbox size UI has to show or not.
    boolean isMailboxSizeFeatureOn();

    public boolean isTuiSkippedSupported();

    public boolean isBatchSyncEnabled();

    public boolean isDefaultGreetingSet();

    public boolean isWearVvmSupported();

    public boolean isMultipleAccountSupported();

    /**
     * This is the only setter declared here; the other methods take no account id except
     * getMailboxQuota.
     */
    void setAccountId(long mAccountId);

    public boolean isNotesSupported();

    public boolean isV2TEnabled();

    public boolean isMailboxUpdateOn();

    public boolean isAluGreetingsSupported();
    /**
     * The list and view hooks also receive the toolbar and return an int whose meaning
     * implementations define.
     */
    public int onCreateListOptionsMenu(MenuInflater inflater, Menu menu, Toolbar toolbar);
    public int onCreateViewOptionsMenu(MenuInflater inflater, Menu menu, Toolbar toolbar);
    void onCreateActionModeListMenu(MenuInflater inflater, Menu menu);
}
