/*
 * Implements the IMAP side of the voicemail store: it turns an account's receive settings into a
 * MailTransport template, then runs carrier commands over pooled ImapConnection objects (quota,
 * metadata, language, password, greeting upload, CLOSE_NUT, folder listing). Each command method
 * takes a connection with getConnection, reads the tagged and untagged responses, and in finally
 * hands the connection back through recycleConnection. After an IOException the method closes the
 * connection and nulls it so it is not pooled. updateFolders maps LIST results to Mailbox rows
 * through loadFolder and flagParentMailboxes, using pathPrefix and the modified UTF-7 folder-name
 * codec.
 */
package com.samsung.vvm.mail.store;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.beetstra.jutf7.CharsetProvider;
import com.google.common.annotations.VisibleForTesting;
import com.samsung.vvm.LegacyConversions;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.carrier.vzw.volte.exception.CdgException;
import com.samsung.vvm.carrier.vzw.volte.exception.GetQuotaException;
import com.samsung.vvm.carrier.vzw.volte.exception.LanguageChangeException;
import com.samsung.vvm.carrier.vzw.volte.exception.PasswordChangeException;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.internet.MimeMessage;
import com.samsung.vvm.common.mail.AuthenticationFailedException;
import com.samsung.vvm.common.mail.Flag;
import com.samsung.vvm.common.mail.Folder;
import com.samsung.vvm.common.mail.Message;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.HostAuth;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.debug.Preferences;
import com.samsung.vvm.mail.Store;
import com.samsung.vvm.mail.Transport;
import com.samsung.vvm.mail.store.imap.ImapList;
import com.samsung.vvm.mail.store.imap.ImapResponse;
import com.samsung.vvm.mail.store.imap.ImapString;
import com.samsung.vvm.mail.store.imap.Quota;
import com.samsung.vvm.mail.transport.MailTransport;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

public class ImapStore extends Store {
    private static final String LOG_TAG = "UnifiedVVM_" + ImapStore.class.getSimpleName();
    /**
     * IMAP mailbox-name charset from the jutf7 library (the modified UTF-7 of RFC 3501);
     * decodeFolderName and encodeFolderName convert between it and Java strings.
     */
    private final static Charset imapCharset = (new CharsetProvider()).charsetForName("X-RFC-3501");
    /**
     * Idle connections ready for reuse; a lock-free queue so several threads can poll and add at
     * once without extra locking.
     */
    private final ConcurrentLinkedQueue<ImapConnection> connectionPool = new ConcurrentLinkedQueue<>();
    @VisibleForTesting
    static String clientInfo = null;
    @VisibleForTesting
    String pathPrefix;

    @VisibleForTesting
    String pathSuffix;

    /**
     * Reads the account's receive HostAuth and fails with "Unsupported protocol" unless it exists
     * and names imap. It then derives security, port and credentials, and stores them on the
     * transport template and in fields.
     */
    private ImapStore(Context context, Account account) throws MessagingException {
        if (Debug.DEBUG || Device.secEnabledDebugHigh()) Log.i(LOG_TAG, "### ImapStore new instance ### Account=" + account.toString());
        this.mContext = context;
        this.mAccount = account;
        HostAuth recvAuth = account.getOrCreateHostAuthRecv(context);
        if (recvAuth == null || !"imap".equalsIgnoreCase(recvAuth.mProtocol)) {
            throw new MessagingException("Unsupported protocol");
        }

        int connectionSecurity;
        int defaultPort;
        // TLS, KDO, LRA and Docomo always connect without transport security
        if(VolteUtility.getSalescodeDsds(Vmail.getAppContext(),account.phoneId).equals("TLS") ||
                VolteUtility.getSalescodeDsds(Vmail.getAppContext(),account.phoneId).equals("KDO") ||
                VolteUtility.getSalescodeDsds(Vmail.getAppContext(),account.phoneId).equals("LRA") ||
                VolteUtility.isDocomo()) {
            connectionSecurity = 0;
            defaultPort = 143;
        } else {
            // For other accounts the low flag bits pick the mode: bit 1 gives security 1 on 993,
            // bit 2 gives security 2 on 143, neither gives no security on 143. The first test
            // wins, so flags 3 behave like 1.
            if ((recvAuth.mFlags & 1) != 0) {
                connectionSecurity = 1;
                defaultPort = 993;
            } else if ((recvAuth.mFlags & 2) != 0) {
                connectionSecurity = 2;
                defaultPort = 143;
            } else {
                connectionSecurity = 0;
                defaultPort = 143;
            }
        }

        boolean trustCertificates = ((recvAuth.mFlags & 8) != 0);
        // A stored port overrides the default; -1 means none was set, so flags 1 with mPort -1
        // connects to 993.
        int port = defaultPort;
        if (recvAuth.mPort != -1) {
            port = recvAuth.mPort;
        }

        mTransport = new MailTransport("IMAP");
        mTransport.setHost(recvAuth.mAddress);
        mTransport.setPort(port);
        mTransport.setSecurity(connectionSecurity, trustCertificates);

        Log.i(LOG_TAG, "Host :" + recvAuth.mAddress);
        Log.i(LOG_TAG, "port :" + port);
        Log.i(LOG_TAG, "connectionSecurity :" + connectionSecurity);
        Log.i(LOG_TAG, "trustCertificates :" + trustCertificates);

        // The login array is read as [username, password]; with no login both stay null and
        // connections are built without credentials.
        String[] userInfoParts = recvAuth.getLogin();
        if (userInfoParts != null) {
            mUsername = userInfoParts[0];
            mPassword = userInfoParts[1];
        } else {
            mUsername = null;
            mPassword = null;
        }

        pathPrefix = recvAuth.mDomain;
        // Kept so isAuthFlagSet can test bit 0x10 later.
        mFlags = recvAuth.mFlags;
    }

    /**
     * Returns the folder for encodedName with its Mailbox row attached. It reuses the stored row's
     * hashes when the row was already saved, refreshes the row's fields from the LIST data, and
     * saves rows seen for the first time.
     */
    private ImapFolder loadFolder(Context context, long accountId, String encodedName, char delimiter, boolean selectable) {
        ImapFolder folder = (ImapFolder) getFolder(encodedName);
        Mailbox existingMailbox = Mailbox.getMailboxForPath(context, accountId, encodedName);

        if (existingMailbox.isSaved()) {
            folder.hashes = existingMailbox.getHashes();
        }

        // Mailbox type is inferred from the folder name on every call, so a renamed folder can
        // change type.
        int type = LegacyConversions.inferMailboxTypeFromName(context, encodedName);
        Utility.updateMailbox(existingMailbox, accountId, encodedName, delimiter, selectable, type);
        // Hashes are still null only for a row that was not saved before; such a row is saved here
        // so it exists after this call.
        if (folder.hashes == null) {
            folder.hashes = existingMailbox.getHashes();
            existingMailbox.save(mContext);
        }
        folder.mailbox = existingMailbox;
        return folder;
    }

    /**
     * Joins three arrays in order into a new one; for example [1,2], [3] and [] give [1,2,3].
     * Every argument must be non-null.
     */
    private static byte[] concatBytes(byte[] a, byte[] b, byte[] c) {
        byte[] d = new byte[a.length + b.length + c.length];
        int k = 0;
        for (int i = 0; i < a.length; ++i, k++) {
            d[k] = a[i];
        }
        for (int i = 0; i < b.length; ++i, k++) {
            d[k] = b[i];
        }
        for (int i = 0; i < c.length; ++i, k++) {
            d[k] = c[i];
        }
        return d;
    }

    public static Store newInstance(Account account, Context context) throws MessagingException {
        return new ImapStore(context, account);
    }

    /**
     * Comma-separates the UIDs in array order, e.g. UIDs 5, 7, 9 give "5,7,9"; an empty array
     * gives "".
     */
    static String joinUids(Message[] messages) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Message message : messages) {
            if (!first) {
                sb.append(',');
            }
            sb.append(message.getUid());
            first = false;
        }
        return sb.toString();
    }

    @VisibleForTesting
    static String buildClientInfo(String packageName, String osVersion, String version, String model, String id, String manufacturer, String operator) {
        Pattern unsafeCharPattern = Pattern.compile("[^a-zA-Z0-9-_\\+=;:\\.,/ ]");

        packageName = unsafeCharPattern.matcher(packageName).replaceAll("");
        osVersion = unsafeCharPattern.matcher(osVersion).replaceAll("");
        version = unsafeCharPattern.matcher(version).replaceAll("");
        model = unsafeCharPattern.matcher(model).replaceAll("");
        id = unsafeCharPattern.matcher(id).replaceAll("");
        manufacturer = unsafeCharPattern.matcher(manufacturer).replaceAll("");
        operator = unsafeCharPattern.matcher(operator).replaceAll("");

        StringBuffer clientInfo = new StringBuffer();
        clientInfo.append("\"name\" \"").append(packageName).append('"');
        clientInfo.append(" \"os\" \"android\"");
        // An empty OS version becomes "1.0". The build id is added inside the same quoted value,
        // e.g. "12; ABC".
        clientInfo.append(" \"os-version\" \"").append((osVersion.length() > 0) ? osVersion : "1.0");
        if (id.length() > 0) {
            clientInfo.append("; ").append(id);
        }
        clientInfo.append('"');
        if (manufacturer.length() > 0) {
            clientInfo.append(" \"vendor\" \"").append(manufacturer).append('"');
        }
        // Device model is sent only when the codename is exactly "REL". For example, name "com.x",
        // version "12", codename "REL", model "M1", id "" and vendor "v" give "name" "com.x" "os"
        // "android" "os-version" "12" "vendor" "v" "x-android-device-model" "M1".
        if ("REL".equals(version) && model.length() > 0) {
            clientInfo.append(" \"x-android-device-model\" \"").append(model).append('"');
        }
        if (operator.length() > 0) {
            clientInfo.append(" \"x-android-mobile-net-operator\" \"").append(operator).append('"');
        }
        return clientInfo.toString();
    }

    @VisibleForTesting
    static String buildClientId(Context context, String username, String osVersion, String version) {
        StringBuilder clientInfo = null;
        // The class lock ensures only one thread builds the shared string; each caller then
        // appends to its own copy so the cache is never changed.
        synchronized (ImapStore.class) {
            if (ImapStore.clientInfo == null) {
                ConnectionManager connManager = ConnectionManager.getInstance();
                String operator = connManager.getNetworkOperatorName();
                if (operator == null) {
                    operator = "";
                }
                ImapStore.clientInfo = buildClientInfo(context.getPackageName(), Build.VERSION.RELEASE, Build.VERSION.CODENAME, Build.MODEL, Build.ID, Build.MANUFACTURER, operator);
            }
            clientInfo = new StringBuilder(ImapStore.clientInfo);
        }

        try {
            String deviceUniqueId = Preferences.getPreferences(context).getDeviceUID();
            // AGUID is SHA-1 over the username bytes then the device UID bytes. Its 20-byte digest
            // encodes to 28 Base64 characters with no line break, so the same user on another
            // device gets another value.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(username.getBytes(Charset.defaultCharset()));
            messageDigest.update(deviceUniqueId.getBytes(Charset.defaultCharset()));
            String base64 = Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP);
            clientInfo.append(" \"AGUID\" \"");
            clientInfo.append(base64);
            clientInfo.append('"');
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Log.i(LOG_TAG, "couldn't obtain SHA-1 hash for device UID");
        }

        String result = clientInfo.toString();
        return result;
    }

    /**
     * Decodes the modified UTF-7 name first, then strips the prefix only if it leads the decoded
     * name. For example, prefix "VM/" turns "VM/Greetings" into "Greetings", while "Other" stays
     * unchanged.
     */
    static String decodeFolderName(String name, String prefix) {
        name = imapCharset.decode(ByteBuffer.wrap(Utility.toAscii(name))).toString();

        if (prefix != null && name.startsWith(prefix)) {
            name = name.substring(prefix.length());
        }
        return name;
    }

    /**
     * Reverse of decodeFolderName: prepends the prefix, then encodes to the modified UTF-7 ASCII
     * form. For example, prefix "VM/" and "Greetings" give "VM/Greetings". INBOX in any case is
     * passed through bare, with no prefix.
     */
    static String encodeFolderName(String name, String prefix) {
        String folderName = name;
        if (!"INBOX".equalsIgnoreCase(folderName)) {
            if (prefix != null) {
                folderName = prefix + folderName;
            }
            ByteBuffer encoded = imapCharset.encode(folderName);
            // The encoder's buffer may be larger than its content, so only limit() bytes are
            // copied.
            byte[] rawBytes = new byte[encoded.limit()];
            encoded.get(rawBytes);
            folderName = Utility.fromAscii(rawBytes);
        }
        return folderName;
    }

    /**
     * Persists every folder's Mailbox after parent flags have been set.
     */
    private static void refreshFolders(Context context, HashMap<String, ImapFolder> folders) {
        for (ImapFolder folder : folders.values()) {
            folder.saveMailbox(context);
        }
    }

    /**
     * Gives each new connection a clone of the configured transport, so host, port and security
     * are set once here and connections do not share one transport instance.
     */
    Transport createTransport() {
        return mTransport.clone();
    }

    @Override
    public void checkConnection(Account account, String destinationNo) throws MessagingException {
        ImapConnection imapConnection = getConnection();
        try {
            imapConnection.setDestinationNo(destinationNo);
            imapConnection.open(account.mId, false);
        } catch (MessagingException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            imapConnection.close();
            imapConnection.clearDestinationNo();
            imapConnection = null;
            e.printStackTrace();
            throw new MessagingException(MessagingException.getDetailedIoException(e));
        } finally {
            if (imapConnection != null) {
                imapConnection.clearDestinationNo();
                recycleConnection(imapConnection);
            }
        }

    }

    @Override
    public Bundle checkSettings(Account account) throws MessagingException {
        int result = -1;
        Bundle bundle = new Bundle();
        ImapConnection imapConnection = new ImapConnection(this, mUsername, mPassword);

        try {
            // With no account the open uses id -1.
            imapConnection.open(account == null ? -1 : account.mId, false);
        } catch (IOException ioe) {
            bundle.putString("validate_error_message", ioe.getMessage());
            result = 1;
            imapConnection.close();
            imapConnection = null;
        } catch (AuthenticationFailedException authFailedException) {
            imapConnection.close();
            imapConnection = null;
            throw authFailedException;
        } finally {
            if (imapConnection != null) {
                recycleConnection(imapConnection);
            }
        }
        bundle.putInt("validate_result_code", result);
        return bundle;
    }

    @Override
    public void closeConnection() {
        // Closes every pooled connection from a snapshot array; unlike logout it leaves them in
        // the queue.
        ConcurrentLinkedQueue<ImapConnection> connectionPool = this.connectionPool;
        ImapConnection[] imapConnections = connectionPool.toArray(new ImapConnection[connectionPool.size()]);
        for (ImapConnection imapConnection : imapConnections) {
            imapConnection.close();
        }
    }

    @Override
    public void closeNut() throws MessagingException {
        ImapConnection imapConnection = getConnection();
        try {
            String command = "CLOSE_NUT";
            if (VolteUtility.isAtcTlsKdoOnSlot(mContext, mAccount.phoneId))
                command = "X" + command;
            List<ImapResponse> responses;
            responses = imapConnection.executeCommand(command, true, false);
            for (ImapResponse response : responses) {
                // && binds tighter than ||, so this reads as BAD of any kind, or NO only when
                // tagged; untagged NO lines are passed over.
                if (response.isBad() || response.isNo() && response.isTagged()) {
                    throw new MessagingException(response.getStatusResponseTextOrEmpty().getString());
                } else if (response.isTagged()) {
                    // ignore
                }
            }
        } catch (IOException ioe) {
            imapConnection.close();
            imapConnection = null;
            throw new MessagingException(MessagingException.getDetailedIoException(ioe));
        } catch (MessagingException e) {
            // Every MessagingException, including the one just thrown for BAD or NO, is rebuilt
            // from its type and message.
            throw new MessagingException(e.getExceptionType(), e.getMessage());
        } finally {
            if (imapConnection != null) {
                recycleConnection(imapConnection);
            }
        }
    }

    /**
     * Appends the suffix once; for example prefix "VM" with suffix "/" gives "VM/", and further
     * calls see the suffix already present and leave it alone.
     */
    void appendSuffixToPrefix() {
        if (!TextUtils.isEmpty(pathPrefix) && !TextUtils.isEmpty(pathSuffix) && !pathPrefix.endsWith(pathSuffix)) {
            pathPrefix = pathPrefix + pathSuffix;
        }
    }

    @Override
    public Folder getFolder(String name) {
        return ImapFolderFactory.getImapFolder(mAccount, this, name);
    }

    @Override
    @NonNull
    public String getMetaData(StringBuilder commandBuilder, String dataKey) throws MessagingException {
        String result;
        ImapConnection imapConnection = getConnection();
        StringBuilder builder = new StringBuilder();
        try {
            String command = commandBuilder.toString();
            List<ImapResponse> responses = imapConnection.executeCommand(command, true, false);
            for (ImapResponse response : responses) {
                if (response.isBad() || response.isNo() && response.isTagged()) {
                    throw new CdgException(response.getStatusResponseTextOrEmpty().getString());
                } else if (response.isDataResponse(0, dataKey)) {
                    // Element 2 must be a list of at least two items. If item 1 of it is a
                    // non-empty list, all its strings are joined; otherwise item 1 is read as a
                    // single string. For example, a response of the form "* KEY x (name "abc")"
                    // yields "abc".
                    ImapList list = response.getListOrEmpty(2);
                    if (list != null && list.size() > 1) {
                        list = list.getListOrEmpty(1);
                        if (list.size() > 0) {
                            for (int count = 0; count < list.size(); count++) {
                                builder.append(list.getStringOrEmpty(count).getString());
                            }
                        } else {
                            list = response.getListOrEmpty(2);
                            builder.append(list.getStringOrEmpty(1).getString());
                        }

                    }
                } else {
                    if (response.isTagged()) {
                        // ignore
                    }
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
            // Only the exception type is kept here; the status text from a BAD or NO response is
            // not carried over.
            throw new MessagingException(e.getExceptionType());
        } catch (IOException e) {
            imapConnection.close();
            imapConnection = null;
            e.printStackTrace();
            throw new MessagingException(MessagingException.getDetailedIoException(e));
        } finally {
            if (imapConnection != null) {
                recycleConnection(imapConnection);
            }
        }
        result = builder.toString();
        return result;
    }

    @Override
    public List<Quota> getQuotaRoot(String username, long accountId) throws MessagingException {

        ImapConnection imapConnection = getConnection();
        int phoneId = Account.getPhoneId(mContext, accountId);
        try {
            String command = "GETQUOTAROOT " + username;
            List<ImapResponse> responses = imapConnection.executeCommand(command, true, false);
            boolean quotaRootSeen = false;
            for (ImapResponse response : responses) {
                if (response.isDataResponse(0, "QUOTAROOT")) {
                    quotaRootSeen = true;
                } else if (quotaRootSeen && response.isDataResponse(0, "QUOTA")) {
                    List<Quota> quota = Quota.getQuotaFromImapList(response.getListOrEmpty(2));
                    return quota;
                } else if (response.isNo() || response.isBad()) {
                    String statusText = response.getStatusResponseTextOrEmpty().getString();
                    String errorText;
                    if (Preference.getBoolean("close_nut_done", accountId)) {
                        if (DeviceConfig.isVerizonFeature(Vmail.getAppContext())) {
                            errorText = String.format(Vmail.getAppContext().getString(R.string.error_sorry), 9997);
                        } else {
                            errorText = Vmail.getAppContext().getString(VolteUtility.getSalescodeDsds(Vmail.getAppContext(),phoneId).equals("CCT")
                                    ? R.string.error_sorry_se_cct : R.string.error_sorry_se);
                        }
                    } else if(VolteUtility.getSalescodeDsds(Vmail.getAppContext(),phoneId).equals("CCT")) {
                        errorText = String.format(Vmail.getAppContext().getString(R.string.error_please_try_again_cct), 9997);
                    } else if(VolteUtility.isTlsKdoOnSlot(Vmail.getAppContext(), phoneId)) {
                        errorText = String.format(Vmail.getAppContext().getString(R.string.error_please_try_again_tls));
                    } else {
                        errorText = String.format(Vmail.getAppContext().getString(VolteUtility.getSalescodeDsds(Vmail.getAppContext(),phoneId).equals("ATC")
                                ? R.string.error_please_try_again_atc : R.string.error_please_try_again), 9997);
                    }
                    throw new GetQuotaException(statusText, errorText);
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            imapConnection.close();
            imapConnection = null;
            e.printStackTrace();
            throw new MessagingException(MessagingException.getDetailedIoException(e));
        } finally {
            if (imapConnection != null) {
                recycleConnection(imapConnection);
            }
        }
        return null;
    }

    long getAccountId() {
        return mAccount.mId;
    }

    ImapConnection getConnection() {
        return acquireConnection(true);
    }

    /**
     * Takes the first pooled connection that answers NOOP after being re-bound to this store and
     * its current credentials. Connections that fail the probe are closed and dropped, so a stale
     * socket is never handed out.
     */
    ImapConnection acquireConnection(boolean create) {
        ImapConnection imapConnection;
        while ((imapConnection = connectionPool.poll()) != null) {
            try {
                imapConnection.setStore(this, mUsername, mPassword);
                imapConnection.executeSimpleCommand("NOOP");
                break;
            } catch (MessagingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            imapConnection.close();
        }

        // A new connection is made only when the pool yields nothing usable and create is true;
        // with create false the result may be null.
        if (create && imapConnection == null) {
            imapConnection = new ImapConnection(this, mUsername, mPassword);
        }
        return imapConnection;
    }

    Context getContext() {
        return mContext;
    }

    @Override
    public void logout() throws MessagingException {
        Exception exception = null;
        ConcurrentLinkedQueue<ImapConnection> connectionPool = this.connectionPool;
        ImapConnection[] imapConnections = connectionPool.toArray(new ImapConnection[connectionPool.size()]);
        connectionPool.clear();

        for (ImapConnection imapConnection : imapConnections) {
            try {
                imapConnection.logout(true);
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
            }
        }
        if (exception != null) {
            throw MessagingException.obtain(1);
        }
    }

    int getPhoneId() {
        return mAccount.phoneId;
    }

    boolean hasPrefixWithoutSuffix() {
        return TextUtils.isEmpty(pathSuffix) && !TextUtils.isEmpty(pathPrefix);
    }

    /**
     * Pools only connections that still have a transport; null or already-closed ones are dropped.
     * Responses held from the last command are released first.
     */
    void recycleConnection(ImapConnection imapConnection) {
        if (imapConnection != null && imapConnection.transport != null) {
            Log.i(LOG_TAG, "poolConection : " + imapConnection.toString());
            imapConnection.destroyResponses();
            connectionPool.add(imapConnection);
        }
    }

    void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    @Override
    public void setLanguage(int languageId) throws LanguageChangeException {
        String command = "CHANGE_VM_LANG" + " Lang=" + Integer.toString(languageId);
        List<ImapResponse> responses;

        ImapConnection imapConnection = getConnection();
        try {
            responses = imapConnection.executeCommand(command, true, false);
            for (ImapResponse response : responses) {
                if (response.isBad() || response.isNo() && response.isTagged()) {
                    throw new LanguageChangeException(response.getStatusResponseTextOrEmpty().getString());
                } else if (response.isTagged()) {
                    // ignore
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            imapConnection.close();
            imapConnection = null;
            throw new LanguageChangeException(MessagingException.getDetailedIoException(ioe));
        } catch (MessagingException e) {
            e.printStackTrace();
            throw new LanguageChangeException(e.getExceptionType(), e.getMessage());
        } finally {
            if (imapConnection != null) {
                recycleConnection(imapConnection);
            }
        }
    }

    @Override
    public void setMetaData(StringBuilder commandBuilder) {
        try {
            ImapConnection imapConnection = getConnection();
            try {
                String cmd = commandBuilder.toString();
                List<ImapResponse> responses = imapConnection.executeCommand(cmd, true, false);

                for (ImapResponse response : responses) {
                    if (response.isBad() || response.isNo() && response.isTagged()) {
                        throw new CdgException(response.getStatusResponseTextOrEmpty().getString());
                    } else if (response.isTagged()) {
                        // ignore
                    }
                }
            } catch (MessagingException e) {
                e.printStackTrace();
                throw new MessagingException(e.getExceptionType());
            } catch (IOException e) {
                imapConnection.close();
                imapConnection = null;
                e.printStackTrace();
                throw new MessagingException(MessagingException.getDetailedIoException(e));
            } finally {
                if (imapConnection != null) {
                    recycleConnection(imapConnection);
                }
            }
        } catch (MessagingException e) {
            // The overridden signature declares no checked exceptions
            throw sneakyThrow(e);
        }
    }

    @Override
    public void setPassword(StringBuilder commandBuilder, boolean vmail) throws PasswordChangeException {

        ImapConnection imapConnection = getConnection();
        try {
            List<ImapResponse> responses;
            String cmd = commandBuilder.toString();
            responses = imapConnection.executeCommand(cmd, true, vmail);
            for (ImapResponse response : responses) {
                if (response.isBad() || response.isNo() && response.isTagged()) {
                    throw new PasswordChangeException(response.getStatusResponseTextOrEmpty().getString());
                } else if (response.isTagged()) {
                    // ignore
                }
            }
        } catch (IOException ioe) {
            imapConnection.close();
            imapConnection = null;
            throw new PasswordChangeException(MessagingException.getDetailedIoException(ioe));
        } catch (MessagingException e) {
            throw new PasswordChangeException(e.getExceptionType(), e.getMessage());
        } finally {
            if (imapConnection != null) {
                recycleConnection(imapConnection);
            }
        }
    }

    void setPathSuffix(String pathSuffix) {
        this.pathSuffix = pathSuffix;
    }

    /**
     * True only when bit 0x10 of the flags copied from the host auth is set.
     */
    boolean isAuthFlagSet() {
        return (mFlags & 0x10) == 16;
    }

    @Override
    public Folder[] updateFolders() throws MessagingException {
        List<ImapResponse> responses;
        ImapConnection imapConnection = getConnection();
        try {
            HashMap<String, ImapFolder> mailboxes = new HashMap<>();

            imapConnection.executeSimpleCommand("NOOP");

            if (pathPrefix != null) {
                responses = imapConnection.executeSimpleCommand("LIST \"\" \"" + pathPrefix + "*\"");
            } else {
                responses = imapConnection.executeSimpleCommand("LIST \"\" \"*\"");
            }


            for (ImapResponse response : responses) {
                if (response.isDataResponse(0, "LIST")) {
                    ImapString encodedName = response.getStringOrEmpty(3);
                    if (encodedName.isEmpty()) {
                        continue;
                    }

                    String decodedName = decodeFolderName(encodedName.getString(), pathPrefix);
                    // INBOX is skipped here and added once below, so the map always holds exactly
                    // one INBOX entry whatever the server reports.
                    if ("INBOX".equalsIgnoreCase(decodedName)) {
                        continue;
                    }
                    boolean selectable = !response.getListOrEmpty(1).contains("\\NOSELECT");
                    String delimiterString = response.getStringOrEmpty(2).getString();
                    // A missing delimiter is stored as '\0'; flagParentMailboxes then finds no
                    // parent for the folder unless its name contains that character.
                    char delimiter = '\0';
                    if (!TextUtils.isEmpty(delimiterString)) {
                        delimiter = delimiterString.charAt(0);
                    }
                    ImapFolder imapFolder = loadFolder(mContext, mAccount.mId, decodedName, delimiter, selectable);
                    // Duplicate decoded names overwrite each other, so the last LIST line wins.
                    mailboxes.put(decodedName, imapFolder);
                }
            }

            ImapFolder inbox = loadFolder(mContext, mAccount.mId, "INBOX", '\0', true);
            mailboxes.put("INBOX", inbox);

            // Parent flags must be set before refreshFolders saves the rows, or the flag change
            // would not be stored.
            flagParentMailboxes(mailboxes);
            refreshFolders(mContext, mailboxes);

            Folder[] folders = mailboxes.values().toArray(new Folder[0]);

            return folders;
        } catch (IOException ioe) {
            imapConnection.close();
            imapConnection = null;
            throw new MessagingException(MessagingException.getDetailedIoException(ioe));
        } catch (AuthenticationFailedException authFailException) {
            imapConnection.close();
            imapConnection = null;
            throw authFailException;
        } finally {
            if (imapConnection != null) {
                recycleConnection(imapConnection);
            }
        }
    }

    @Override
    public void uploadGreeting(StringBuilder commandBuilder, byte[] bytes) throws MessagingException {
        String headerIntro = "Content-Type: audio/amr\nContent-Transfer-Encoding: binary\n\n";
        String headerOutro = " )";

        ImapConnection imapConnection = getConnection();
        try {
            List<byte[]> data = new ArrayList<>(2);
            // String.getBytes uses the platform default charset; the header and outro are plain
            // ASCII.
            byte[] header = concatBytes(headerIntro.getBytes(), bytes, headerOutro.getBytes());
            data.add(commandBuilder.toString().getBytes());
            data.add(header);

            imapConnection.sendRawData(data, false);
        } catch (MessagingException e) {
            e.printStackTrace();
            throw new MessagingException(e.getExceptionType());
        } catch (IOException e) {
            imapConnection.close();
            imapConnection = null;
            e.printStackTrace();
            throw new MessagingException(MessagingException.getDetailedIoException(e));
        } finally {
            if (imapConnection != null) {
                recycleConnection(imapConnection);
            }
        }
    }

    /**
     * Message tied to an ImapFolder by UID. setFlag changes the local flag and also sends it to
     * the folder; applyFlagLocally changes only the in-memory flag.
     */
    static class FolderMessage extends MimeMessage {
        FolderMessage(String uid, ImapFolder folder) {
            this.mUid = uid;
            this.mFolder = folder;
        }

        public void applyFlagLocally(Flag flag, boolean set) {
            super.setFlag(flag, set);
        }

        public void updateSize(int size) {
            this.mSize = size;
        }

        @Override
        public void parse(InputStream in) throws IOException {
            super.parse(in);
        }

        @Override
        public void setFlag(Flag flag, boolean set) {
            super.setFlag(flag, set);
            // Sends the change to the server-side folder right after the local update, one message
            // and one flag at a time.
            mFolder.setFlags(new Message[]{this}, new Flag[]{flag}, set);
        }
    }

    /**
     * MessagingException that carries a separate status text next to its message, read back with
     * getText.
     */
    static class ImapStatusException extends MessagingException {
        String text;

        public ImapStatusException(String message, String text) {
            super(message);
            this.text = text;
        }

        public String getText() {
            return this.text;
        }
    }

    @VisibleForTesting
    static void flagParentMailboxes(HashMap<String, ImapFolder> folders) {
        for (Map.Entry<String, ImapFolder> entry : folders.entrySet()) {
            Mailbox m = entry.getValue().mailbox;
            int slash = m.mServerId.lastIndexOf(m.mDelimiter);
            if (slash != -1) {
                m = null;
                ImapFolder folder = folders.get(entry.getKey().substring(0, slash));
                if (folder != null) m = folder.mailbox;
                if (m != null) {
                    m.mFlags |= 3;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
