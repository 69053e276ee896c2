/*
 * Declares the set of per-account protocol queries the app asks about a voicemail/mail backend.
 * These include which features and folders are enabled, size and time limits, hooks for building
 * list and viewer menus, sync-to-server switches, and transcription text.
 * DefaultProtocolCapabilities answers all of them with fixed defaults.
 */
package com.samsung.vvm.capability;

import android.content.Context;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;

import com.samsung.vvm.common.provider.VmailContent;

import java.util.List;

public interface IProtocolCapability {

    boolean badge();

    long getMailboxQuota(long mailboxId);

    int maxCdg();

    boolean enableArchieve();

    boolean enableDraft();

    boolean enableSent();

    boolean enableTrash();

    boolean transcription();

    boolean cdg();

    boolean compose();

    boolean fax();

    boolean forwardReply();

    long getMaxRecordTime();

    int getMaxCustomeGreetingLength();

    int getMaxVoiceGreetingLength();

    boolean tabletEnabled();

    int getSearchArray();

    List<Integer> getOptionsMenuForList();

    List<Integer> getOptionsMenuForViewer();

    int getListOptionsMenu();

    int getListContextMenuOption(MenuInflater inflater, ContextMenu menu);

    int onCreateListOptionsMenu(MenuInflater inflater, Menu menu);

    int onCreateViewOptionsMenu(MenuInflater inflater, Menu menu);

    /**
     * Lets one implementation be re-pointed at another account after it has been created.
     */
    void setAccountId(long accountId);

    boolean showUpgradeMessage(VmailContent.Message selectedMessage);
    
    boolean isMailboxUpdateOn();
    
    boolean isAutoRefreshOn();
    
    boolean syncReadToServer();
    
    boolean syncFavoriteToServer();

    boolean showExpandedMenu();
    
    /**
     * Takes the context as an argument, so an implementation can build text without holding its
     * own context.
     */
    CharSequence getTranscriptionString(Context context, VmailContent.Message message);
    boolean isMailboxSizeFeatureOn();
}
