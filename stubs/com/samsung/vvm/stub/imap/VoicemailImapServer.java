// Stands in for the carrier's voicemail IMAP server (srv/ipt of the STATUS SMS), on 127.0.0.1 only.
package com.samsung.vvm.stub.imap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A small voicemail IMAP server: one user, the folders INBOX and Greetings kept in memory, the
 * carrier commands (TUI password, close NUT, TUI language), QUOTA, METADATA and DIGEST-MD5.
 * Each connection is served by an {@link ImapSession} on its own thread; all state is guarded by
 * this object's lock.
 *
 * <p>Start: {@code java -cp <classes> com.samsung.vvm.stub.imap.VoicemailImapServer <port|0> [emlDir|-] [user] [password]}
 */
public class VoicemailImapServer {
    public static final String INBOX = "INBOX";
    public static final String GREETINGS = "Greetings";

    /** One stored message; flags compare without case, as IMAP flags do. */
    static final class Msg {
        final long mUid;
        final byte[] mData;
        final long mInternalDate;
        final Set<String> mFlags = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        private MimeEntity mMime;

        Msg(long uid, byte[] data, long internalDate) {
            mUid = uid;
            mData = data;
            mInternalDate = internalDate;
        }

        synchronized MimeEntity mime() {
            if (mMime == null) mMime = new MimeEntity(mData, 0, mData.length);
            return mMime;
        }
    }

    private final Map<String, List<Msg>> mFolders = new LinkedHashMap<>();
    private final Map<String, String> mMetadata = new TreeMap<>();
    private final Map<Integer, String> mMailingLists = new TreeMap<>();
    private final List<Socket> mClients = new ArrayList<>();
    final long mUidValidity = System.currentTimeMillis() / 1000;
    private long mNextUid = 1;
    private String mUser;
    private String mPassword;
    private int mPasswordMinLength = 4;
    private int mPasswordMaxLength = 15;
    private Set<Integer> mLanguages = new TreeSet<>(Arrays.asList(1, 2, 3, 4, 5, 6));
    private int mLanguage;
    private boolean mNutClosed;
    private long mStorageLimitKb = 10240;
    private int mMessageLimit = 40;
    private int mGreetingLimit = 10;
    private String mMetadataReplyName;
    private ServerSocket mServerSocket;
    private Thread mAcceptThread;

    public VoicemailImapServer(String user, String password) {
        mUser = user;
        mPassword = password;
        mFolders.put(INBOX, new ArrayList<>());
        mFolders.put(GREETINGS, new ArrayList<>());
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: VoicemailImapServer <port|0> [emlDir|-] [user] [password]");
            System.exit(2);
        }
        VoicemailImapServer server = new VoicemailImapServer(args.length > 2 ? args[2] : "vvm", args.length > 3 ? args[3] : "1234");
        if (args.length > 1 && !"-".equals(args[1])) server.loadEmlFolder(new File(args[1]));
        int port = server.start(Integer.parseInt(args[0]));
        System.out.println("voicemail IMAP server on 127.0.0.1:" + port + " user=" + server.mUser + " messages=" + server.getUids(INBOX).size());
        server.mAcceptThread.join();
    }

    /** Listens on 127.0.0.1 at port (0 picks a free one) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        ServerSocket serverSocket = mServerSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        mAcceptThread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    synchronized (this) {
                        mClients.add(socket);
                    }
                    Thread session = new Thread(new ImapSession(this, socket), "imap-session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "imap-accept");
        mAcceptThread.setDaemon(true);
        mAcceptThread.start();
        return serverSocket.getLocalPort();
    }

    public synchronized int getPort() {
        return mServerSocket == null ? -1 : mServerSocket.getLocalPort();
    }

    /** Closes the listening socket and every open connection. */
    public synchronized void stop() throws IOException {
        if (mServerSocket != null) mServerSocket.close();
        for (Socket s : mClients) s.close();
        mClients.clear();
    }

    synchronized void sessionEnded(Socket socket) {
        mClients.remove(socket);
    }

    // ---- messages ----

    /** Adds every *.eml file of dir to INBOX, and of dir/Greetings to Greetings, in name order; returns the count. */
    public int loadEmlFolder(File dir) throws IOException {
        int count = 0;
        for (String folder : mFolders.keySet()) {
            File[] files = (INBOX.equals(folder) ? dir : new File(dir, folder)).listFiles((d, n) -> n.endsWith(".eml"));
            if (files == null) continue;
            Arrays.sort(files);
            for (File f : files) {
                addMessage(folder, Files.readAllBytes(f.toPath()));
                count++;
            }
        }
        return count;
    }

    public long addMessage(InputStream in) throws IOException {
        return addMessage(INBOX, in.readAllBytes());
    }

    /** Stores a message (bare LF line ends become CRLF) with its Date header as INTERNALDATE (else now); returns its UID. */
    public long addMessage(String folder, byte[] eml, String... flags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(eml.length + 64);
        for (int i = 0; i < eml.length; i++) {
            if (eml[i] == '\n' && (i == 0 || eml[i - 1] != '\r')) out.write('\r');
            out.write(eml[i]);
        }
        byte[] data = out.toByteArray();
        long date = System.currentTimeMillis();
        String header = new MimeEntity(data, 0, data.length).header("Date");
        try {
            date = ZonedDateTime.parse(header.replaceAll("\\s*\\(.*\\)$", ""), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            // no or unreadable Date header: now
        }
        return store(folder, data, date, Arrays.asList(flags));
    }

    synchronized long store(String folder, byte[] data, long internalDate, List<String> flags) {
        Msg msg = new Msg(mNextUid++, data, internalDate);
        msg.mFlags.addAll(flags);
        folder(folder).add(msg);
        return msg.mUid;
    }

    /** The stored name of a folder (INBOX in any case), or null when there is none. */
    synchronized String canonical(String name) {
        for (String f : mFolders.keySet()) {
            if (f.equals(name) || (f.equals(INBOX) && f.equalsIgnoreCase(name))) return f;
        }
        return null;
    }

    synchronized List<Msg> folder(String name) {
        return mFolders.get(canonical(name));
    }

    synchronized Set<String> folderNames() {
        return mFolders.keySet();
    }

    synchronized long nextUid() {
        return mNextUid;
    }

    public synchronized List<Long> getUids(String folder) {
        List<Long> uids = new ArrayList<>();
        for (Msg m : folder(folder)) uids.add(m.mUid);
        return uids;
    }

    private Msg find(String folder, long uid) {
        return folder(folder).stream().filter(m -> m.mUid == uid).findFirst().orElse(null);
    }

    /** The stored bytes of a message, or null when it is gone. */
    public synchronized byte[] getMessage(String folder, long uid) {
        Msg m = find(folder, uid);
        return m == null ? null : m.mData.clone();
    }

    /** A copy of the message's flags, or null when it is gone. */
    public synchronized Set<String> getFlags(String folder, long uid) {
        Msg m = find(folder, uid);
        return m == null ? null : new TreeSet<>(m.mFlags);
    }

    // ---- account: password, TUI language, NUT ----

    public synchronized String getUser() { return mUser; }
    public synchronized String getPassword() { return mPassword; }
    public synchronized void setPassword(String password) { mPassword = password; }
    public synchronized void setPasswordLength(int min, int max) { mPasswordMinLength = min; mPasswordMaxLength = max; }

    /** CHANGE_TUI_PWD: null when changed, else the reason in the words the app's PasswordChangeException knows. */
    synchronized String changePassword(String oldPassword, String newPassword, boolean authenticated) {
        if (!(oldPassword.isEmpty() && authenticated) && !oldPassword.equals(mPassword)) return "old password mismatch";
        if (!newPassword.matches("[0-9]*")) return "password contains invalid characters";
        if (newPassword.length() < mPasswordMinLength) return "password too short";
        if (newPassword.length() > mPasswordMaxLength) return "password too long";
        mPassword = newPassword;
        return null;
    }

    /** The TUI language last set by CHANGE_VM_LANG, 0 before that. */
    public synchronized int getLanguage() { return mLanguage; }
    public synchronized void setSupportedLanguages(Integer... codes) { mLanguages = new TreeSet<>(Arrays.asList(codes)); }

    synchronized boolean changeLanguage(int code) {
        if (mLanguages.contains(code)) mLanguage = code;
        return mLanguages.contains(code);
    }

    public synchronized boolean isNutClosed() { return mNutClosed; }
    synchronized void closeNut() { mNutClosed = true; }

    // ---- quota ----

    public synchronized void setQuota(long storageKb, int messages, int greetings) {
        mStorageLimitKb = storageKb;
        mMessageLimit = messages;
        mGreetingLimit = greetings;
    }

    public synchronized long getStorageUsedKb() {
        return (mFolders.values().stream().flatMap(List::stream).mapToLong(m -> m.mData.length).sum() + 1023) / 1024;
    }

    /**
     * The QUOTA list: STORAGE in KB, INBOX messages as MESSAGE (read on AT&T) and voice (read on VZW
     * and Google Fi), greetings as x-voice-greeting.
     */
    synchronized String quotaList() {
        int inbox = mFolders.get(INBOX).size();
        return "(STORAGE " + getStorageUsedKb() + " " + mStorageLimitKb + " MESSAGE " + inbox + " " + mMessageLimit + " voice " + inbox
                + " " + mMessageLimit + " x-voice-greeting " + mFolders.get(GREETINGS).size() + " " + mGreetingLimit + ")";
    }

    synchronized boolean isFull(String folder, int adding) {
        return folder(folder).size() >= (GREETINGS.equals(folder) ? mGreetingLimit : mMessageLimit)
                || getStorageUsedKb() * 1024 + adding > mStorageLimitKb * 1024;
    }

    // ---- metadata ----

    /**
     * Entry values by full path (e.g. /private/VVM/GreetingTypesAllowed); null is NIL. Mailing lists
     * written as .../ModifyMailingList_n are read back as .../RetrieveMailingList_n ("[a,b]") and
     * .../RetrieveAllMailingLists or .../RetrieveMailingLists ("MailingList1=[a,b],MailingList2=[c]").
     */
    public synchronized String getMetadata(String entry) {
        String name = entry.substring(entry.lastIndexOf('/') + 1);
        if (name.equals("RetrieveAllMailingLists") || name.equals("RetrieveMailingLists")) {
            List<String> lists = new ArrayList<>();
            mMailingLists.forEach((id, value) -> lists.add("MailingList" + id + "=" + value));
            return lists.isEmpty() ? null : String.join(",", lists);
        }
        if (name.matches("RetrieveMailingList_\\d+")) return mMailingLists.get(Integer.valueOf(name.substring(20)));
        return mMetadata.get(entry);
    }

    public synchronized void setMetadata(String entry, String value) {
        String name = entry.substring(entry.lastIndexOf('/') + 1);
        if (name.matches("ModifyMailingList_\\d+")) {
            Integer id = Integer.valueOf(name.substring(18));
            if (value == null) mMailingLists.remove(id); else mMailingLists.put(id, value);
        } else if (value == null) {
            mMetadata.remove(entry);
        } else {
            mMetadata.put(entry, value);
        }
    }

    /**
     * Sets the keyword of the untagged GETMETADATA reply. Null (the default) answers GETMETADATA to
     * the "" form and METADATA to the mailbox form, as the VZW and AT&T readers expect; ATC, TLS and
     * KDO slots read METADATA.
     */
    public synchronized void setMetadataReplyName(String name) { mMetadataReplyName = name; }

    synchronized String metadataReplyName(String mailbox) {
        return mMetadataReplyName != null ? mMetadataReplyName : mailbox.isEmpty() ? "GETMETADATA" : "METADATA";
    }

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
