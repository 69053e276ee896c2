// Stands in for the carrier's voicemail IMAP server: one client connection, answered command by command.
package com.samsung.vvm.stub.imap;

import static com.samsung.vvm.stub.imap.VoicemailImapServer.ascii;

import com.samsung.vvm.stub.imap.VoicemailImapServer.Msg;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** RFC 3501 subset plus the carrier commands, for one socket, on its own thread. */
final class ImapSession implements Runnable {
    private static final String CAPABILITIES = "IMAP4rev1 ID UIDPLUS QUOTA METADATA AUTH=DIGEST-MD5";
    private static final String[] SYSTEM_FLAGS = {"\\Answered", "\\Flagged", "\\Deleted", "\\Seen", "\\Draft"};
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss Z", Locale.US);
    private static final DateTimeFormatter DATE_TIME_IN = DateTimeFormatter.ofPattern("d-MMM-yyyy HH:mm:ss Z", Locale.US);
    private static final Pattern LITERAL = Pattern.compile("\\{(\\d+)(\\+?)\\}$");

    private final VoicemailImapServer mServer;
    private final Socket mSocket;
    private InputStream mIn;
    private OutputStream mOut;
    private boolean mAuthenticated;
    private boolean mLoggedOut;
    private String mSelected;
    private boolean mReadOnly;
    // the command being parsed
    private String mText;
    private int mPos;
    private final Deque<byte[]> mLiterals = new ArrayDeque<>();

    ImapSession(VoicemailImapServer server, Socket socket) {
        mServer = server;
        mSocket = socket;
    }

    @Override
    public void run() {
        try (Socket socket = mSocket) {
            mIn = new BufferedInputStream(socket.getInputStream());
            mOut = new BufferedOutputStream(socket.getOutputStream());
            send("* OK voicemail IMAP server ready");
            while (!mLoggedOut) {
                mOut.flush();
                String tag = "*";
                String result;
                try {
                    List<Object> command = readCommand();
                    if (command == null) break;
                    if (command.isEmpty()) continue;
                    tag = String.valueOf(command.get(0));
                    String name = str(command.get(1)).toUpperCase(Locale.ROOT);
                    List<Object> args = new ArrayList<>(command.subList(2, command.size()));
                    if (name.equals("AUTHENTICATE")) {
                        result = authenticate(str(args.get(0)));
                    } else {
                        synchronized (mServer) {
                            result = handle(name, args);
                        }
                    }
                } catch (RuntimeException e) { // a malformed command
                    result = "BAD " + (e.getMessage() == null ? "invalid arguments" : e.getMessage().replaceAll("[\r\n]", " "));
                }
                if (result == null) break;
                send(tag + " " + result);
            }
            mOut.flush();
        } catch (IOException e) {
            // client went away
        } finally {
            mServer.sessionEnded(mSocket);
        }
    }

    private void send(String line) throws IOException {
        mOut.write(ascii(line + "\r\n"));
    }

    /** One line without its CRLF, or null at end of stream. */
    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = mIn.read()) != '\n'; line.write(c)) {
            if (c < 0) return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
        }
        String s = line.toString(StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    // ---- command syntax: atoms and quoted strings as String, NIL as null, {n} literals as byte[], lists as List ----

    /** Reads one command, answering "+" to each {n} literal, and splits it into tokens. */
    private List<Object> readCommand() throws IOException {
        StringBuilder text = new StringBuilder();
        mLiterals.clear();
        for (String line; ; ) {
            if ((line = readLine()) == null) return null;
            text.append(line);
            Matcher m = LITERAL.matcher(line);
            if (!m.find()) break;
            // A {n+} literal is read with no continuation request, as LITERAL+ allows, although
            // CAPABILITIES does not advertise LITERAL+.
            if (m.group(2).isEmpty()) {
                send("+ Ready for literal data");
                mOut.flush();
            }
            byte[] literal = mIn.readNBytes(Integer.parseInt(m.group(1)));
            if (literal.length < Integer.parseInt(m.group(1))) return null;
            mLiterals.add(literal);
        }
        mText = text.toString();
        mPos = 0;
        return tokens(false);
    }

    private List<Object> tokens(boolean nested) {
        List<Object> out = new ArrayList<>();
        while (true) {
            while (mPos < mText.length() && mText.charAt(mPos) == ' ') mPos++;
            if (mPos >= mText.length() || mText.charAt(mPos) == ')') {
                if (nested != mPos < mText.length()) throw new IllegalArgumentException("unbalanced parenthesis");
                mPos++;
                return out;
            }
            char c = mText.charAt(mPos);
            if (c == '(') {
                mPos++;
                out.add(tokens(true));
            } else if (c == '"') {
                StringBuilder sb = new StringBuilder();
                while (++mPos < mText.length() && mText.charAt(mPos) != '"') {
                    sb.append(mText.charAt(mPos) == '\\' ? mText.charAt(++mPos) : mText.charAt(mPos));
                }
                if (mPos++ >= mText.length()) throw new IllegalArgumentException("unterminated string");
                out.add(sb.toString());
            } else if (c == '{' && mText.indexOf('}', mPos) > 0 && !mLiterals.isEmpty()) {
                mPos = mText.indexOf('}', mPos) + 1;
                out.add(mLiterals.poll());
            } else {
                // an atom; text in [...] stays part of it, as in BODY.PEEK[HEADER.FIELDS (date)]<0.10>
                int start = mPos;
                for (int depth = 0; mPos < mText.length(); mPos++) {
                    char a = mText.charAt(mPos);
                    if (a == '[') depth++;
                    else if (a == ']') depth--;
                    else if (depth <= 0 && (a == ' ' || a == '(' || a == ')')) break;
                }
                String atom = mText.substring(start, mPos);
                out.add(atom.equalsIgnoreCase("NIL") ? null : atom);
            }
        }
    }

    private static String str(Object token) {
        if (token instanceof List) throw new IllegalArgumentException("list not expected");
        return token instanceof byte[] ? new String((byte[]) token, StandardCharsets.ISO_8859_1) : (String) token;
    }

    private static List<?> list(Object token) {
        return token instanceof List ? (List<?>) token : Arrays.asList(token);
    }

    private static String astring(String s) {
        return s.matches("[A-Za-z0-9_./$-]+") ? s : MimeEntity.quote(s);
    }

    // ---- commands ----

    private String handle(String cmd, List<Object> args) throws IOException {
        boolean uid = cmd.equals("UID");
        if (uid) cmd = str(args.remove(0)).toUpperCase(Locale.ROOT);
        String done = "OK " + (uid ? "UID " : "") + cmd + " completed";
        switch (cmd) {
            case "CAPABILITY": send("* CAPABILITY " + CAPABILITIES); return done;
            case "NOOP": if (mSelected != null) send("* " + messages().size() + " EXISTS"); return done;
            case "ID": send("* ID NIL"); return done;
            case "LOGOUT": send("* BYE logging out"); mLoggedOut = true; return done;
            case "LOGIN": return login(str(args.get(0)), str(args.get(1)));
            case "CHANGE_TUI_PWD": case "XCHANGE_TUI_PWD": return changePassword(params(args), done);
            case "SETMETADATA": // also before login: the AT&T client sends its ClientID entry ahead of LOGIN
                // The mailbox argument is not read, so every entry goes into one server-wide
                // store, whereas RFC 5464 keeps server entries and per-mailbox entries apart.
                List<?> pairs = list(args.get(1));
                for (int i = 0; i < pairs.size(); i += 2) {
                    mServer.setMetadata(str(pairs.get(i)), i + 1 < pairs.size() ? str(pairs.get(i + 1)) : null);
                }
                return done;
            default: if (!mAuthenticated) return "BAD " + cmd + " needs login first";
        }
        switch (cmd) {
            case "SELECT": case "EXAMINE": return select(cmd, str(args.get(0)), done);
            case "LIST": return list(str(args.get(0)) + str(args.get(1)), done);
            case "STATUS": return status(str(args.get(0)), list(args.get(1)), done);
            case "APPEND": return append(args);
            case "GETQUOTAROOT":
                if (mServer.canonical(str(args.get(0))) == null) return "NO mailbox does not exist";
                send("* QUOTAROOT " + astring(str(args.get(0))) + " \"\"");
                send("* QUOTA \"\" " + mServer.quotaList());
                return done;
            case "GETMETADATA": return getMetadata(args, done);
            case "CLOSE_NUT": case "XCLOSE_NUT": mServer.closeNut(); return done;
            case "CHANGE_VM_LANG":
                String lang = params(args).get("LANG");
                return lang != null && lang.matches("\\d{1,9}") && mServer.changeLanguage(Integer.parseInt(lang)) ? done : "NO invalid language";
            case "FETCH": case "STORE": case "SEARCH": case "COPY": case "EXPUNGE":
                if (mSelected == null) return "BAD no mailbox selected";
                break;
            // Commands not handled above, such as CREATE, DELETE, RENAME, SUBSCRIBE, LSUB, CHECK,
            // CLOSE and STARTTLS, end here with BAD once logged in; before login the first switch
            // already answers them with BAD.
            default: return "BAD unknown command " + cmd;
        }
        switch (cmd) {
            case "FETCH": return fetch(str(args.get(0)), uid, list(args.get(1)), done);
            case "STORE": return store(str(args.get(0)), uid, str(args.get(1)).toUpperCase(Locale.ROOT), args.subList(2, args.size()), done);
            case "SEARCH": return search(uid, args, done);
            case "COPY": return copy(str(args.get(0)), uid, str(args.get(1)), done);
            default: return expunge(done);
        }
    }

    private List<Msg> messages() {
        return mServer.folder(mSelected);
    }

    private String login(String user, String password) {
        if (!mServer.getUser().equals(user)) return "NO unknown user";
        if (!mServer.getPassword().equals(password)) return "NO invalid password";
        mAuthenticated = true;
        return "OK LOGIN completed";
    }

    /**
     * RFC 2831 DIGEST-MD5, qop=auth, algorithm=md5-sess: challenge, client response checked against
     * the stored password, rspauth, empty line, tagged result. The challenge has no space after its
     * commas because the app's DigestAuth splits it at bare commas.
     */
    private String authenticate(String mechanism) throws IOException {
        if (!"DIGEST-MD5".equalsIgnoreCase(mechanism)) return "NO unsupported authentication mechanism";
        String realm = mSocket.getLocalAddress().getHostAddress();
        String nonce = Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
        send("+ " + base64("realm=\"" + realm + "\",nonce=\"" + nonce + "\",qop=\"auth\",charset=utf-8,algorithm=md5-sess"));
        mOut.flush();
        String line = readLine();
        if (line == null) return null;
        if (line.trim().equals("*")) return "BAD authentication cancelled";
        Map<String, String> r = new HashMap<>();
        try {
            for (String pair : new String(Base64.getDecoder().decode(line.trim()), StandardCharsets.UTF_8).split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
                int eq = pair.indexOf('=');
                if (eq > 0) r.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim().replaceAll("^\"|\"$", ""));
            }
        } catch (IllegalArgumentException e) {
            return "BAD invalid base64";
        }
        String user;
        String password;
        synchronized (mServer) {
            user = mServer.getUser();
            password = mServer.getPassword();
        }
        if (!user.equals(r.get("username"))) return "NO unknown user";
        String uri = r.getOrDefault("digest-uri", "");
        if (!nonce.equals(r.get("nonce")) || !"auth".equals(r.get("qop")) || !uri.startsWith("imap/")) return "NO invalid password";
        byte[] userHash = md5(utf8(user + ":" + r.get("realm") + ":" + password));
        // A1 never gets the ":authzid" part that RFC 2831 appends when the client sends one, so
        // only responses computed without an authzid verify.
        byte[] a1 = Arrays.copyOf(userHash, 16 + utf8(":" + nonce + ":" + r.get("cnonce")).length);
        System.arraycopy(utf8(":" + nonce + ":" + r.get("cnonce")), 0, a1, 16, a1.length - 16);
        String prefix = hex(md5(a1)) + ":" + nonce + ":" + r.get("nc") + ":" + r.get("cnonce") + ":auth:";
        if (!hex(md5(utf8(prefix + hex(md5(utf8("AUTHENTICATE:" + uri)))))).equals(r.get("response"))) return "NO invalid password";
        send("+ " + base64("rspauth=" + hex(md5(utf8(prefix + hex(md5(utf8(":" + uri))))))));
        mOut.flush();
        if (readLine() == null) return null;
        mAuthenticated = true;
        return "OK AUTHENTICATE completed";
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(utf8(s));
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        return String.format("%032x", new BigInteger(1, data));
    }

    /** KEY=value words (PWD=1234 OLD_PWD=0000 USER=x, Lang=5), keys upper-cased. */
    private static Map<String, String> params(List<Object> args) {
        Map<String, String> map = new HashMap<>();
        for (Object arg : args) {
            String s = str(arg);
            if (s != null && s.indexOf('=') > 0) map.put(s.substring(0, s.indexOf('=')).toUpperCase(Locale.ROOT), s.substring(s.indexOf('=') + 1));
        }
        return map;
    }

    /** Also allowed before login (the app's unauthenticated password update); then OLD_PWD must match. */
    private String changePassword(Map<String, String> p, String done) {
        if (!p.containsKey("PWD")) return "BAD PWD= missing";
        if (!p.getOrDefault("USER", "").isEmpty() && !p.get("USER").equals(mServer.getUser())) return "NO unknown user";
        String error = mServer.changePassword(p.getOrDefault("OLD_PWD", ""), p.get("PWD"), mAuthenticated);
        return error == null ? done : "NO " + error;
    }

    private String select(String cmd, String name, String done) throws IOException {
        mSelected = mServer.canonical(name);
        if (mSelected == null) return "NO mailbox does not exist";
        mReadOnly = cmd.equals("EXAMINE");
        send("* FLAGS (\\Answered \\Flagged \\Deleted \\Seen \\Draft $CNS-Greeting-On)");
        send("* OK [PERMANENTFLAGS (\\Answered \\Flagged \\Deleted \\Seen \\Draft $CNS-Greeting-On \\*)] flags permitted");
        send("* " + messages().size() + " EXISTS");
        // Always 0, because no message ever carries \Recent here, while RFC 3501 counts the
        // messages that are new to this session.
        send("* 0 RECENT");
        send("* OK [UIDVALIDITY " + mServer.mUidValidity + "] UIDs valid");
        send("* OK [UIDNEXT " + mServer.nextUid() + "] predicted next UID");
        return done.replace("OK ", "OK [" + (mReadOnly ? "READ-ONLY" : "READ-WRITE") + "] ");
    }

    /** LIST reference+pattern (* and % wildcards); an empty pattern asks for the hierarchy delimiter. */
    private String list(String pattern, String done) throws IOException {
        if (pattern.isEmpty()) send("* LIST (\\Noselect) \"/\" \"\"");
        String regex = "(?i)" + Pattern.quote(pattern).replace("*", "\\E.*\\Q").replace("%", "\\E[^/]*\\Q");
        for (String folder : mServer.folderNames()) {
            if (folder.matches(regex) && (folder.equals(VoicemailImapServer.INBOX) || folder.matches(regex.substring(4)))) {
                send("* LIST (\\HasNoChildren) \"/\" " + astring(folder));
            }
        }
        return done;
    }

    private String status(String name, List<?> items, String done) throws IOException {
        List<Msg> msgs = mServer.folder(name);
        if (msgs == null) return "NO mailbox does not exist";
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            String key = str(item).toUpperCase(Locale.ROOT);
            long value = switch (key) {
                case "MESSAGES" -> msgs.size();
                case "UIDNEXT" -> mServer.nextUid();
                case "UIDVALIDITY" -> mServer.mUidValidity;
                case "UNSEEN" -> msgs.stream().filter(m -> !m.mFlags.contains("\\Seen")).count();
                case "RECENT" -> 0;
                default -> throw new IllegalArgumentException("unknown status item " + key);
            };
            sb.append(sb.length() == 0 ? "" : " ").append(key).append(' ').append(value);
        }
        send("* STATUS " + astring(mServer.canonical(name)) + " (" + sb + ")");
        return done;
    }

    /** APPEND mailbox [(flags)] ["date-time"] {n}; answers APPENDUID (UIDPLUS). */
    private String append(List<Object> args) {
        String folder = mServer.canonical(str(args.get(0)));
        if (!(args.get(args.size() - 1) instanceof byte[])) throw new IllegalArgumentException("APPEND needs a literal");
        byte[] data = (byte[]) args.get(args.size() - 1);
        List<String> flags = new ArrayList<>();
        long date = System.currentTimeMillis();
        for (Object arg : args.subList(1, args.size() - 1)) {
            if (arg instanceof List) {
                for (Object f : (List<?>) arg) flags.add(canonicalFlag(str(f)));
            } else if (arg != null) {
                date = ZonedDateTime.parse(str(arg).trim(), DATE_TIME_IN).toInstant().toEpochMilli();
            }
        }
        if (folder == null) return "NO [TRYCREATE] mailbox does not exist";
        if (mServer.isFull(folder, data.length)) return "NO [OVERQUOTA] quota exceeded";
        return "OK [APPENDUID " + mServer.mUidValidity + " " + mServer.store(folder, data, date, flags) + "] APPEND completed";
    }

    /** GETMETADATA [(options)] mailbox entry|(entries): one untagged reply holding every entry. */
    private String getMetadata(List<Object> args, String done) throws IOException {
        // An options list such as MAXSIZE or DEPTH is skipped unread, so every entry is returned
        // in full.
        int i = args.get(0) instanceof List ? 1 : 0;
        String mailbox = str(args.get(i));
        StringBuilder sb = new StringBuilder();
        for (Object entry : list(args.get(i + 1))) {
            sb.append(sb.length() == 0 ? "" : " ").append(astring(str(entry))).append(' ').append(MimeEntity.nstring(mServer.getMetadata(str(entry))));
        }
        send("* " + mServer.metadataReplyName(mailbox) + " " + astring(mailbox) + " (" + sb + ")");
        return done;
    }

    /** Sequence set like 1:*,3,5:7; '*' is the largest value. */
    private static boolean inSet(String set, long value, long max) {
        for (String range : set.split(",")) {
            String[] ends = range.split(":");
            long a = ends[0].equals("*") ? max : Long.parseLong(ends[0]);
            long b = ends.length < 2 ? a : ends[1].equals("*") ? max : Long.parseLong(ends[1]);
            if (value >= Math.min(a, b) && value <= Math.max(a, b)) return true;
        }
        return false;
    }

    /** Indexes (0-based) of the selected mailbox's messages named by set, as UIDs or sequence numbers. */
    private List<Integer> indexes(String set, boolean uid) {
        List<Msg> msgs = messages();
        long max = msgs.isEmpty() ? 0 : uid ? msgs.get(msgs.size() - 1).mUid : msgs.size();
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < msgs.size(); i++) {
            if (inSet(set, uid ? msgs.get(i).mUid : i + 1, max)) out.add(i);
        }
        return out;
    }

    private static String canonicalFlag(String flag) {
        for (String f : SYSTEM_FLAGS) if (f.equalsIgnoreCase(flag)) return f;
        return flag;
    }

    private static String flagList(Msg m) {
        return "(" + String.join(" ", m.mFlags) + ")";
    }

    /** UID, FLAGS, INTERNALDATE, RFC822.SIZE, ENVELOPE, BODYSTRUCTURE, BODY[section]<partial> and BODY.PEEK[...]. */
    private String fetch(String set, boolean uid, List<?> requested, String done) throws IOException {
        List<String> items = new ArrayList<>();
        for (Object o : requested) items.add(str(o));
        if (uid && items.stream().noneMatch(s -> s.equalsIgnoreCase("UID"))) items.add(0, "UID");
        // a non-PEEK body fetch sets \Seen, and the new flags are reported (RFC 3501 6.4.5)
        boolean marksSeen = !mReadOnly && items.stream().anyMatch(s -> s.toUpperCase(Locale.ROOT).startsWith("BODY["));
        boolean flagsAsked = items.stream().anyMatch(s -> s.equalsIgnoreCase("FLAGS"));
        for (int index : indexes(set, uid)) {
            Msg m = messages().get(index);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            boolean newlySeen = marksSeen && m.mFlags.add("\\Seen");
            out.write(ascii("* " + (index + 1) + " FETCH ("));
            for (String item : items) {
                String up = item.toUpperCase(Locale.ROOT);
                StringBuilder sb = new StringBuilder(item == items.get(0) ? "" : " ");
                byte[] literal = null;
                if (up.equals("UID")) {
                    sb.append("UID ").append(m.mUid);
                } else if (up.equals("FLAGS")) {
                    sb.append("FLAGS ").append(flagList(m));
                } else if (up.equals("INTERNALDATE")) {
                    sb.append("INTERNALDATE \"").append(DATE_TIME.format(Instant.ofEpochMilli(m.mInternalDate).atZone(ZoneId.systemDefault()))).append('"');
                } else if (up.equals("RFC822.SIZE")) {
                    sb.append("RFC822.SIZE ").append(m.mData.length);
                } else if (up.equals("ENVELOPE")) {
                    m.mime().envelope(sb.append("ENVELOPE "));
                } else if (up.equals("BODYSTRUCTURE")) {
                    m.mime().bodyStructure(sb.append("BODYSTRUCTURE "));
                } else if (up.startsWith("BODY[") || up.startsWith("BODY.PEEK[")) {
                    int close = item.lastIndexOf(']');
                    String section = item.substring(item.indexOf('[') + 1, close);
                    literal = m.mime().section(section);
                    sb.append("BODY[").append(section).append(']');
                    if (item.startsWith("<", close + 1) && literal != null) {
                        String[] range = item.substring(close + 2, item.length() - 1).split("\\.");
                        int start = (int) Math.min(Long.parseLong(range[0]), literal.length);
                        long end = range.length > 1 ? Math.min(start + Long.parseLong(range[1]), literal.length) : literal.length;
                        literal = Arrays.copyOfRange(literal, start, (int) end);
                        sb.append('<').append(start).append('>');
                    }
                    sb.append(literal == null ? " NIL" : " {" + literal.length + "}\r\n");
                } else {
                    // RFC 3501 items not handled above, including the ALL, FAST and FULL macros,
                    // BODY without brackets, and RFC822, RFC822.HEADER and RFC822.TEXT, end here
                    // and give a BAD reply.
                    throw new IllegalArgumentException("unknown fetch item " + item);
                }
                out.write(ascii(sb.toString()));
                if (literal != null) out.write(literal);
            }
            if (newlySeen && !flagsAsked) out.write(ascii(" FLAGS " + flagList(m)));
            out.write(ascii(")\r\n"));
            out.writeTo(mOut);
        }
        return done;
    }

    /** STORE set FLAGS|+FLAGS|-FLAGS[.SILENT] (flag ...). */
    private String store(String set, boolean uid, String op, List<Object> args, String done) throws IOException {
        if (mReadOnly) return "NO mailbox is read-only";
        boolean silent = op.endsWith(".SILENT");
        op = op.replace(".SILENT", "");
        if (!op.equals("FLAGS") && !op.equals("+FLAGS") && !op.equals("-FLAGS")) throw new IllegalArgumentException("unknown store item " + op);
        List<String> flags = new ArrayList<>();
        for (Object arg : args) for (Object f : list(arg)) flags.add(canonicalFlag(str(f)));
        for (int index : indexes(set, uid)) {
            Msg m = messages().get(index);
            if (op.equals("FLAGS")) m.mFlags.clear();
            if (op.equals("-FLAGS")) flags.forEach(m.mFlags::remove); else m.mFlags.addAll(flags);
            if (!silent) send("* " + (index + 1) + " FETCH (" + (uid ? "UID " + m.mUid + " " : "") + "FLAGS " + flagList(m) + ")");
        }
        return done;
    }

    /** SEARCH [CHARSET x] keys: ALL, NOT, UID set, sequence set, flag keys, HEADER name text, TEXT text. */
    private String search(boolean uid, List<Object> args, String done) throws IOException {
        // The charset name after CHARSET is skipped without any check, whereas RFC 3501 answers NO
        // [BADCHARSET] for a charset the server does not support.
        if (!args.isEmpty() && "CHARSET".equalsIgnoreCase(String.valueOf(args.get(0)))) args = args.subList(2, args.size());
        List<Msg> msgs = messages();
        StringBuilder sb = new StringBuilder("* SEARCH");
        for (int i = 0; i < msgs.size(); i++) {
            Deque<Object> keys = new ArrayDeque<>(args);
            boolean all = true;
            while (!keys.isEmpty()) all = matches(keys, msgs.get(i), i + 1) && all;
            if (all) sb.append(' ').append(uid ? msgs.get(i).mUid : i + 1);
        }
        send(sb.toString());
        return done;
    }

    /** Takes one search key, with its arguments, from keys and tests message m (sequence number seq). */
    private boolean matches(Deque<Object> keys, Msg m, int seq) {
        Object token = keys.poll();
        if (token instanceof List) {
            Deque<Object> sub = new ArrayDeque<>((List<?>) token);
            boolean all = true;
            while (!sub.isEmpty()) all = matches(sub, m, seq) && all;
            return all;
        }
        String key = str(token).toUpperCase(Locale.ROOT);
        List<Msg> msgs = messages();
        switch (key) {
            case "ALL": return true;
            case "SEEN": case "DELETED": case "FLAGGED": case "ANSWERED": case "DRAFT": return m.mFlags.contains("\\" + key);
            case "UNSEEN": case "UNDELETED": case "UNFLAGGED": case "UNANSWERED": case "UNDRAFT": return !m.mFlags.contains("\\" + key.substring(2));
            case "NOT": return !matches(keys, m, seq);
            case "UID": return inSet(str(keys.poll()), m.mUid, msgs.get(msgs.size() - 1).mUid);
            case "HEADER":
                String header = m.mime().header(str(keys.poll()));
                String text = str(keys.poll()).toLowerCase(Locale.ROOT);
                return header != null && header.toLowerCase(Locale.ROOT).contains(text);
            case "TEXT": return new String(m.mData, StandardCharsets.ISO_8859_1).toLowerCase(Locale.ROOT).contains(str(keys.poll()).toLowerCase(Locale.ROOT));
            default:
                // All keys are ANDed; OR, the date keys, FROM, TO, SUBJECT, BODY, LARGER, SMALLER,
                // NEW, OLD, RECENT and KEYWORD are not handled and reach this branch, which
                // throws, so the command gets BAD.
                if (!key.matches("[0-9*:,]+")) throw new IllegalArgumentException("unknown search key " + key);
                return inSet(key, seq, msgs.size());
        }
    }

    /** COPY set mailbox; answers COPYUID (UIDPLUS). */
    private String copy(String set, boolean uid, String target, String done) {
        String folder = mServer.canonical(target);
        if (folder == null) return "NO [TRYCREATE] mailbox does not exist";
        List<String> from = new ArrayList<>();
        List<String> to = new ArrayList<>();
        for (int index : indexes(set, uid)) {
            Msg m = messages().get(index);
            from.add(String.valueOf(m.mUid));
            to.add(String.valueOf(mServer.store(folder, m.mData, m.mInternalDate, new ArrayList<>(m.mFlags))));
        }
        return from.isEmpty() ? done : done.replace("OK ", "OK [COPYUID " + mServer.mUidValidity + " " + String.join(",", from) + " " + String.join(",", to) + "] ");
    }

    /** Removes the \Deleted messages of the selected mailbox, reporting each. */
    private String expunge(String done) throws IOException {
        if (mReadOnly) return "NO mailbox is read-only";
        List<Msg> msgs = messages();
        for (int i = 0; i < msgs.size(); ) {
            if (msgs.get(i).mFlags.contains("\\Deleted")) {
                msgs.remove(i);
                send("* " + (i + 1) + " EXPUNGE");
            } else {
                i++;
            }
        }
        return done;
    }
}
