package com.samsung.vvm.mail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.mail.Folder;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.mail.store.ImapStore;
import com.samsung.vvm.mail.store.imap.Quota;
import com.samsung.vvm.utils.Log;

import java.util.HashMap;
import java.util.List;

/**
 * A remote message store of an account. ImapStore is the implementation; getInstance keeps one
 * per saved account.
 */
public abstract class Store {
    private static final String TAG = "UnifiedVVM_Store";

    private static final HashMap<Long, Store> sStores = new HashMap<>();

    protected Context mContext;
    protected Account mAccount;
    protected Transport mTransport;
    protected String mUsername;
    protected String mPassword;
    protected int mFlags;

    /**
     * The store of the account, made on first use. Only saved accounts are cached, so an account
     * being set up is always checked with the settings it holds now.
     */
    public static synchronized Store getInstance(Account account, Context context) throws MessagingException {
        Store store = account.isSaved() ? sStores.get(account.mId) : null;
        if (store == null) {
            Context appContext = context.getApplicationContext();
            store = ImapStore.newInstance(account, appContext != null ? appContext : context);
            if (account.isSaved()) {
                sStores.put(account.mId, store);
            }
        }
        return store;
    }

    /**
     * Forgets the account's store and closes its pooled connections.
     */
    public static void removeInstance(Account account, Context context) {
        Store store;
        synchronized (Store.class) {
            store = sStores.remove(account.mId);
        }
        if (store != null) {
            Log.i(TAG, "removeInstance accountId=" + account.mId);
            store.closeConnection();
        }
    }

    public abstract Folder getFolder(String name);

    public abstract Folder[] updateFolders() throws MessagingException;

    /**
     * The bundle holds "validate_result_code" (-1 when the settings work) and, on failure,
     * "validate_error_message".
     */
    public abstract Bundle checkSettings(Account account) throws MessagingException;

    public abstract void checkConnection(Account account, String destinationNo) throws MessagingException;

    public abstract void closeConnection();

    public abstract void closeNut() throws MessagingException;

    public abstract void logout() throws MessagingException;

    public abstract String getMetaData(StringBuilder command, String responseKey) throws MessagingException;

    public abstract void setMetaData(StringBuilder command);

    public abstract List<Quota> getQuotaRoot(String username, long accountId) throws MessagingException;

    public abstract void setLanguage(int languageId) throws MessagingException;

    public abstract void setPassword(StringBuilder command, boolean vmail) throws MessagingException;

    public abstract void uploadGreeting(StringBuilder command, byte[] bytes) throws MessagingException;

    /**
     * Reads /private/VVM/key with GETMETADATA. The server answers under METADATA on ATC, TLS and
     * KDO slots and under GETMETADATA elsewhere.
     */
    public String getMetaData(String key) throws MessagingException {
        StringBuilder command = new StringBuilder().append("GETMETADATA \"\" ").append("/private/VVM/").append(key);
        String responseKey = VolteUtility.isAtcTlsKdoOnSlot(mContext, mAccount.phoneId) ? "METADATA" : "GETMETADATA";
        return getMetaData(command, responseKey);
    }

    /**
     * Sets /private/VVM/key with SETMETADATA; an empty value or "NIL" removes it.
     */
    public void setMetaData(String key, String value) throws MessagingException {
        StringBuilder command = new StringBuilder();
        command.append("SETMETADATA \"\" (/private/VVM/").append(key).append(' ');
        if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("NIL")) {
            command.append("NIL");
        } else {
            command.append('"').append(value).append('"');
        }
        command.append(')');
        setMetaData(command);
    }

    /**
     * Changes the voicemail (TUI) password: CHANGE_TUI_PWD PWD=new OLD_PWD=old, or XCHANGE_TUI_PWD
     * on ATC, TLS and KDO slots.
     */
    public void setPassword(String oldPassword, String newPassword) throws MessagingException {
        StringBuilder command = new StringBuilder()
                .append(VolteUtility.isAtcTlsKdoOnSlot(mContext, mAccount.phoneId) ? "XCHANGE_TUI_PWD " : "CHANGE_TUI_PWD ")
                .append("PWD=").append(newPassword)
                .append(' ')
                .append("OLD_PWD=").append(oldPassword == null ? "" : oldPassword);
        setPassword(command, false);
    }
}
