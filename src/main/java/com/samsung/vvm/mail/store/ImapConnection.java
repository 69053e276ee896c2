/*
 * Runs one IMAP session for an ImapStore. open() creates and opens the store's transport, reads
 * the greeting and CAPABILITY, switches to TLS when the transport can try it, sends ID, logs in
 * with DIGEST-MD5 or LOGIN, and learns the folder prefix and suffix through NAMESPACE and LIST.
 * Each send method calls open() first, so a command on a closed transport reconnects and logs in
 * again before it is written; replies are read through one shared ImapResponseParser until a
 * tagged completion arrives. The transport, parser, capability bits, login strings built by init
 * and a one-shot login override are shared by all calls. close() also drops the store, so setStore
 * must run again before the next open().
 */
package com.samsung.vvm.mail.store;

import android.text.TextUtils;
import android.util.Log;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.mail.AuthenticationFailedException;
import com.samsung.vvm.common.mail.CertificateValidationException;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.debug.Preferences;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.mail.Transport;
import com.samsung.vvm.mail.auth.DigestAuth;
import com.samsung.vvm.mail.store.ImapStore.ImapStatusException;
import com.samsung.vvm.mail.store.imap.ImapList;
import com.samsung.vvm.mail.store.imap.ImapResponse;
import com.samsung.vvm.mail.store.imap.ImapResponseParser;
import com.samsung.vvm.mail.store.imap.ImapUtility;
import com.samsung.vvm.mail.transport.DiscourseLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;

/**
 * A single IMAP connection of an {@link ImapStore}.
 * */
class ImapConnection {

    private static final String LOG_TAG = "UnifiedVVM_" + ImapConnection.class.getSimpleName();

    /**
     * Prefixes for the request and response lines sent to ServiceLogger, so the two directions can
     * be told apart in the debug log.
     */
    private static final String LOG_HEADER_IMAP_REQUEST = ">>> ";

    private static final String LOG_HEADER_IMAP_RESPONSE = "<<< ";

    /**
     * Read timeout in milliseconds (60 s). It is set after the socket opens and again after
     * STARTTLS, because the reopened TLS transport needs it applied once more.
     */
    private static final int SOCKET_READ_TIMEOUT = 60000;

    /**
     * The four capability flags are distinct powers of two (1, 2, 4, 8), so they can be ORed into
     * one mask and tested independently by hasCapability.
     */
    private static final int CAPABILITY_ID = 1;

    private static final int CAPABILITY_NAMESPACE = 1 << 1;

    private static final int CAPABILITY_STARTTLS = 1 << 2;

    private static final int CAPABILITY_UIDPLUS = 1 << 3;

    /**
     * Stays null until open() asks the store to create it; close() sets it back to null.
     */
    Transport transport;

    /** Counter for generating tags */
    private final AtomicInteger tagCounter = new AtomicInteger(0);

    /**
     * Set only by init when both user and password are non-null, as "LOGIN <user> <quoted
     * password>"; the user part is not quoted.
     */
    private String loginCommand;

    /**
     * When non-empty, login uses this in place of loginCommand. login's finally clears it, so it
     * covers a single login attempt.
     */
    private String loginCommandOverride = null;

    /**
     * Kept between opens: once an ID command is built, later opens reuse the stored value even if
     * buildClientId returns null.
     */
    private String idCommand = null;

    /** The store this connection belongs to. */
    private ImapStore store;

    /**
     * Bits are only ever ORed in and never cleared, so flags seen on an earlier open stay set
     * after reconnecting.
     */
    private int capabilities;

    /**
     * Store the last several requests and responses for debugging
     */
    private final DiscourseLogger discourseLogger = new DiscourseLogger(64);

    /**
     * Built over the transport's current input stream by reconnectParser; it must be rebuilt
     * whenever that stream changes, as after STARTTLS.
     */
    private ImapResponseParser responseParser;

    /**
     * Used as the DIGEST-MD5 user name and to look up the Account row that supplies the account id
     * and command tag.
     */
    private String accountEmail;

    private String accountPassword;

    /**
     * Constructs a new ImapConnection object for the given ImapStore.
     */
    /* package */ ImapConnection(final ImapStore store, final String user, final String password) {
        // With a null user or password, init builds no login command and leaves the credentials
        // null.
        init(store, user, password);
    }

    /**
     * Tests the response for each keyword and ORs in its bit. For example, a reply listing
     * "IMAP4rev1 ID UIDPLUS" gives 1 | 8 = 9; STARTTLS and NAMESPACE stay unset.
     */
    private void parseCapabilities(final ImapResponse capabilities) {
        if (capabilities.contains("ID")) {
            this.capabilities |= CAPABILITY_ID;
        }
        if (capabilities.contains("NAMESPACE")) {
            this.capabilities |= CAPABILITY_NAMESPACE;
        }
        if (capabilities.contains("UIDPLUS")) {
            this.capabilities |= CAPABILITY_UIDPLUS;
        }
        if (capabilities.contains("STARTTLS")) {
            this.capabilities |= CAPABILITY_STARTTLS;
        }
    }

    /**
     * Reconnects to the parser through the {@link ImapStore}'s {@link Transport}.
     */
    private void reconnectParser() {
        // Frees the responses held by the old parser before a new one is built over the
        // transport's present input stream.
        destroyParser();
        responseParser = new ImapResponseParser(transport.getInputStream(), discourseLogger);
    }

    /**
     * Runs the DIGEST-MD5 exchange: a tagged AUTHENTICATE, a continuation with the challenge, an
     * untagged digest reply, a second continuation answered with an empty line, and then a tagged
     * OK. Any other reply at any step throws AuthenticationFailedException.
     */
    private void doAuthenticate() throws MessagingException, IOException {
        // A failure of type 58 waits 3 s and restarts the exchange while the count is above zero.
        // Starting from 3, that allows up to four attempts in all; the fourth failure falls
        // through to the other branches.
        int authRetryCount = 3; // retries while the server reports error type 58
        while (true) {
            try {
                Log.i(LOG_TAG, "doAuthenticate");
                sendCommand("AUTHENTICATE DIGEST-MD5", false, false);
                ImapResponse response = readContinuation();
                if (response.isContinuationRequest()) {
                    // The first element of the continuation is the server challenge, handed
                    // unchanged to DigestAuth.
                    String challenge = response.getElementOrNone(0).toString();
                    String queryStg = challenge;
                    String responseType = "imap";
                    // When the sales code for the store's phone id is "ATC", the user name first
                    // passes through VolteUtility.getAtcUserName; otherwise accountEmail is used
                    // as is. Both branches use "imap" and the transport host.
                    if ((VolteUtility.getSalescodeDsds(Vmail.getAppContext(), store.getPhoneId()))
                            .equals("ATC")) {
                        String atcUserName = (VolteUtility.getAtcUserName(accountEmail));
                        DigestAuth da =
                                new DigestAuth(atcUserName, accountPassword, responseType, transport.getHost(),
                                        store.getPhoneId());
                        queryStg = da.generateDigestResponse(queryStg);
                    } else {
                        DigestAuth da =
                                new DigestAuth(accountEmail, accountPassword, responseType, transport.getHost(),
                                        store.getPhoneId());
                        queryStg = da.generateDigestResponse(queryStg);
                    }
                    // sending generated response to server
                    sendCommandWithoutTag(queryStg, true);
                    response = readContinuation();
                    if (response.isContinuationRequest()) {
                        // the server's rspauth value is not verified
                        response.getElementOrNone(0).toString();
                        // An empty line closes the exchange, after which the server sends the
                        // tagged completion.
                        sendCommandWithoutTag("", false);

                        ImapResponse finalResponse = readContinuation();
                        // The final reply must be both tagged and OK; an untagged reply here also
                        // counts as failure, and the alert text becomes the message.
                        if (!finalResponse.isTagged() || !finalResponse.isOk()) {
                            throw AuthenticationFailedException
                                    .obtain(store.getAccountId(), finalResponse.getAlertTextOrEmpty().getString(),
                                            null);
                        }
                        return;
                    } else {
                        throw AuthenticationFailedException
                                .obtain(store.getAccountId(), response.getStatusResponseTextOrEmpty().getString(),
                                        null);
                    }
                } else {
                    throw AuthenticationFailedException
                            .obtain(store.getAccountId(), response.getStatusResponseTextOrEmpty().getString(), null);
                }
            } catch (MessagingException mExp) {
                // The AuthenticationFailedExceptions thrown inside the try are caught here as
                // well, so their type decides between a retry, recording the auth state or
                // rethrowing. An IOException is not caught and propagates without a retry.
                if (mExp.getExceptionType() == 58
                        && authRetryCount > 0) {
                    authRetryCount--;
                    Utility.waitFor(3000);
                } else if (mExp.isAuthLoginFailedException()) {
                    // set auth state to failure state before closing
                    VolteUtility.setAuthState(store.getAccountId(), mExp.getExceptionType());
                    // close the current imap connection after saving the error state
                    close();
                    throw mExp;
                } else {
                    throw mExp;
                }
            }
        }
    }

    /**
     * Runs only when the server advertised NAMESPACE and the store does not report a prefix
     * without a suffix. A failed command leaves the list empty, and the store prefix is then
     * untouched.
     */
    private void fetchNamespace(final boolean capabilityEnabled) throws MessagingException {
        if (capabilityEnabled && !store.hasPrefixWithoutSuffix()) {
            List<ImapResponse> responses = Collections.emptyList();
            try {
                responses = executeSimple("NAMESPACE");
            } catch (final ImapStatusException imap) {
                if (Debug.DEBUG) {
                    Log.i(LOG_TAG, imap.toString());
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }

            // Every matching response overwrites the last, so the last one wins.
            for (final ImapResponse response1 : responses) {
                if (response1.isDataResponse(0, "NAMESPACE")) {
                    // Takes the first entry of the first namespace list. For example, NAMESPACE
                    // (("INBOX." ".")) NIL NIL gives prefix "INBOX." and suffix ".".
                    final ImapList namespaceList = response1.getListOrEmpty(1);
                    final ImapList namespace = namespaceList.getListOrEmpty(0);
                    final String pathPrefix = namespace.getStringOrEmpty(0).getString();

                    // An empty prefix leaves both the prefix and the suffix unchanged.
                    if (!TextUtils.isEmpty(pathPrefix)) {
                        store.setPathPrefix(ImapStore.decodeFolderName(pathPrefix, null));
                        store.setPathSuffix(namespace.getStringOrEmpty(1).getString());
                    }
                }
            }
        }
    }

    /**
     * Runs when the store reports a prefix but no suffix, asking the server for its hierarchy
     * delimiter.
     */
    private void fetchListPrefix() throws MessagingException {
        // Perform LIST "" "" if we don't have a suffix, if suffix is blank and prefix is blank it is empty
        // equivalent
        // to doing a LIST "" ""
        final boolean listRequired = store.hasPrefixWithoutSuffix();

        if (listRequired) {
            List<ImapResponse> responses = Collections.emptyList();
            try {
                responses = executeSimple("LIST \"\" \"\"");
            } catch (final ImapStatusException imap) {
                if (Debug.DEBUG) {
                    Log.i(LOG_TAG, imap.toString());
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }

            // In a reply such as LIST (\Noselect) "/" "", element 2 is the delimiter, here "/",
            // which becomes the path suffix. Errors leave responses empty and the suffix
            // unchanged.
            for (final ImapResponse response : responses) {
                if (response.isDataResponse(0, "LIST")) {
                    store.setPathSuffix(response.getStringOrEmpty(2).getString());
                }
            }
        }
    }

    /**
     * Logs in to the IMAP server.<br/>
     * DIGEST-MD5 authentication is used when it is enabled for the store; otherwise the LOGIN command is sent.
     */
    private void login(long accountId) throws MessagingException, IOException {
        // Each failure below closes the connection and leaves the login override cleared by the
        // finally block.
        try {
            // DIGEST-MD5 is chosen only when the MD5 preference is on, the store's auth flag is
            // set and VolteUtility.isDocomo() returns false; any other case sends a LOGIN command.
            if (Preferences.isMd5Enabled(store.getContext()) && store.isAuthFlagSet() && !VolteUtility.isDocomo()) {
                doAuthenticate();
            } else {
                // An optional metadata command from VolteUtility is sent before LOGIN. If the
                // server rejects it, executeCommand throws ImapStatusException, which the catch
                // below turns into an authentication failure.
                String mdmCommand = VolteUtility.getLoginMetaData(accountId);
                if (!TextUtils.isEmpty(mdmCommand)) {
                    executeCommand(mdmCommand, false, false);
                }

                loginWithCommand(TextUtils.isEmpty(loginCommandOverride) ? loginCommand : loginCommandOverride, false);
                // After a successful LOGIN, a stored auth state other than -1 is reset to -1.
                if (VolteUtility.getAuthState(store.getAccountId()) != -1) {
                    VolteUtility.setAuthState(store.getAccountId(), -1);
                }
            }
        } catch (final ImapStatusException e) {
            if (Debug.DEBUG) {
                Log.i(LOG_TAG, e.toString());
            }

            // The server's status text is preferred; the exception message is used only when that
            // text is empty.
            String loginFailedMessage = e.getText();
            if (TextUtils.isEmpty(loginFailedMessage)) {
                loginFailedMessage = e.getMessage();
            }

            // obtain maps the failure text to an exception type for the account. Type 83 leaves
            // the stored auth state as it was, and any other type is saved.
            final MessagingException messagingException =
                    AuthenticationFailedException.obtain(store.getAccountId(), loginFailedMessage, e);

            if (messagingException.getExceptionType() != 83) {
                Log.i(LOG_TAG, ">> Special error code handling....other session is active");
                // set auth state to failure state permanently
                VolteUtility.setAuthState(store.getAccountId(), messagingException.getExceptionType());
            }

            // set auth state to failure state before closing
            if (messagingException.getExceptionType() != 83) {
                VolteUtility.setAuthState(store.getAccountId(), messagingException.getExceptionType());
            }
            // close the current imap connection after saving the error state
            close();
            throw messagingException;
        } finally {
            // Runs on success and failure alike, so an override applies to one login attempt only.
            clearLoginOverride();
        }
    }

    /**
     * Skipped when the server lacks the ID capability or the host ends with ".secureserver.net",
     * compared in lower case.
     */
    private void sendIdCommand(final boolean capabilityEnabled, final String serverId) throws MessagingException {
        if (!capabilityEnabled) {
            return;
        }

        final String host = transport.getHost();
        if (host.toLowerCase().endsWith(".secureserver.net")) {
            return;
        }
        // The client id is built from the app context, account email, host and the flattened
        // capability text of the server.
        final String id = ImapStore.buildClientId(store.getContext(), accountEmail, host, serverId);
        if (id != null) {
            idCommand = "ID (" + id + ')';
        } else if (isIdCommandUnsupported()) {
            idCommand = "ID NIL";
        }

        // A rejected or failed ID command is only logged; the session setup continues.
        if (idCommand != null) {
            try {
                executeSimple(idCommand);
            } catch (final ImapStatusException imap) {
                if (Debug.DEBUG) {
                    Log.i(LOG_TAG, imap.toString());
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches the transport to TLS when it can try TLS security.
     *
     * @return the capabilities read after STARTTLS, or null if TLS was not tried
     */
    private ImapResponse startTlsIfRequired(final boolean isStartTlsCapable)
            throws MessagingException, IOException {
        // When the transport can try TLS, STARTTLS must be advertised or setup fails with
        // MessagingException(2). When it cannot, nothing is sent and null tells open() to keep the
        // first capability response.
        if (transport.canTryTlsSecurity()) {
            if (isStartTlsCapable) {
                executeSimple("STARTTLS");
                // The socket is reopened for TLS, so the timeout and the parser are set up again
                // for the new stream before any reply is read.
                transport.reopenTls();
                transport.setSoTimeout(SOCKET_READ_TIMEOUT);
                reconnectParser();

                // capabilities are read again after STARTTLS
                return getCapabilityResponse();
            } else {
                if (Debug.DEBUG) {
                    Log.i(LOG_TAG, "TLS not supported but required");
                }
                // TLS required
                throw new MessagingException(2);
            }
        }
        return null;
    }

    /**
     * Tests one flag in the mask. For example, with capabilities 9 and CAPABILITY_NAMESPACE 2, 9 &
     * 2 = 0, so the result is false.
     */
    private boolean hasCapability(final int capability) {
        return (capabilities & capability) != 0;
    }

    public static boolean isIdCommandUnsupported() {
        return false;
    }

    /**
     * Sends a LOGIN command and reads its responses; a failed login updates the auth state.
     */
    private void loginWithCommand(String command, final boolean sensitive) throws MessagingException, IOException {
        // the LOGIN command carries the password
        sendCommand(command, true, false);
        // Reads replies until the tagged completion; untagged lines before it are gathered only
        // for the log.
        final List<ImapResponse> responses = new ArrayList<>();
        ImapResponse response;
        do {
            response = responseParser.readResponse();
            responses.add(response);
        } while (!response.isTagged());
        ServiceLogger.logIMAPTransaction(LOG_HEADER_IMAP_RESPONSE + responses.toString());
        // A non-OK reply is treated as failure only when sensitive is false, as login always
        // passes.
        if (!response.isOk() && !sensitive) {
            MessagingException exception = AuthenticationFailedException
                    .obtain(store.getAccountId(), response.getStatusResponseTextOrEmpty().getString(), null);
            Log.i(LOG_TAG, " get message exception type : " + exception.getExceptionType());
            // Type 83 leaves the stored auth state untouched; any other type is recorded before
            // throwing.
            if (exception.getExceptionType() != 83) {
                Log.i(LOG_TAG, ">> Special error code handling....other session is active");
                VolteUtility.setAuthState(store.getAccountId(), exception.getExceptionType());
            }
            destroyParser();
            // The connection is closed only for a login-failure type; other failures keep the
            // transport and leave only the parser's responses freed.
            if (exception.isAuthLoginFailedException()) {
                // close the current imap connection after saving the error state
                close();
            }
            throw exception;
        }
    }

    /**
     * Sends CAPABILITY and returns the first response whose element 0 is "CAPABILITY".
     * Capabilities reported only inside a tagged OK response code are not found here and cause the
     * exception.
     */
    private ImapResponse getCapabilityResponse() throws MessagingException, IOException {
        final List<ImapResponse> capabilityResponses = executeSimple("CAPABILITY");
        ImapResponse capabilityResponse = null;
        for (final ImapResponse r : capabilityResponses) {
            if (r.is(0, "CAPABILITY")) {
                capabilityResponse = r;
                break;
            }
        }
        if (capabilityResponse == null) {
            throw new MessagingException("Invalid CAPABILITY response received");
        }
        return capabilityResponse;
    }

    /**
     * Sends a tagged command to the server, opening the connection first if needed.
     *
     * @param command
     * @return the tag of the command
     */
    String sendCommand(final String command, final boolean sensitive, boolean validateAccountId)
            throws MessagingException, IOException {
        // The Account row is looked up by email on every call. Without a row, open() receives -1
        // and the tag comes from the local counter.
        Account accountRow = (accountEmail != null)
                ? Account.restoreAccountWithEmailAddress(Vmail.getAppContext(), accountEmail) : null;

        Log.i(LOG_TAG, "sendCommand acct =" + (accountRow == null));

        // Inside open() this call returns at once, because the transport is already open; on a
        // closed transport it reconnects first. With validateAccountId true, open() skips the
        // login.
        open((accountRow == null) ? -1 : accountRow.mId, validateAccountId);
        //Without an account, a new tag is generated for each request.
        String tag = (accountRow == null) ? Integer.toString(tagCounter.incrementAndGet())
                : accountRow.getTag();

        String commandToSend = tag + ' ' + command;
        // When sensitive, the transport, the discourse log and ServiceLogger all receive the
        // redaction text in place of the line.
        transport.writeLine(commandToSend, sensitive ? "[IMAP command redacted]" : null);
        discourseLogger.addSentCommand(sensitive ? "[IMAP command redacted]" : commandToSend);

        //log to debug file of Calling application.
        ServiceLogger.logIMAPTransaction(LOG_HEADER_IMAP_REQUEST
                + (sensitive ? "[IMAP command redacted]" : commandToSend));
        return tag;
    }

    /*
     * Sends a command without a tag; used during authentication.
     */

    void sendCommandWithoutTag(final String command, final boolean sensitive) throws MessagingException, IOException {
        // Used for DIGEST-MD5 replies, which go out without a tag. open() runs with
        // validateAccountId false, so a closed transport is reopened with a full login.
        Log.i(LOG_TAG, "sendCommandWithoutTag command =" + (sensitive ? "[IMAP command redacted]" : command));
        Account accountRow = (accountEmail != null)
                ? Account.restoreAccountWithEmailAddress(Vmail.getAppContext(), accountEmail) : null;
        open((accountRow == null) ? -1 : accountRow.mId, false);
        transport.writeLine(command, sensitive ? "[IMAP command redacted]" : null);
        discourseLogger.addSentCommand(sensitive ? "[IMAP command redacted]" : command);
        //log to debug file of Calling application.
        ServiceLogger.logIMAPTransaction(LOG_HEADER_IMAP_REQUEST + (sensitive ? "[IMAP command redacted]" : command));
    }

    /**
     * Writes a command made of several parts: only the first part gets the tag. Each later part
     * waits for a continuation request and fails if any other reply comes.
     */
    String sendComplexCommand(final List<String> commands, final boolean sensitive)
            throws MessagingException, IOException {
        boolean skipTagAppend;
        Account accountRow = (accountEmail != null)
                ? Account.restoreAccountWithEmailAddress(Vmail.getAppContext(), accountEmail) : null;
        skipTagAppend = true;

        Log.i(LOG_TAG, "sendComplexCommand acct =" + skipTagAppend);
        //Without an account, a new tag is generated for each request.
        long acct = (accountRow == null) ? -1 : accountRow.mId;

        open(acct, false);
        String tag = (accountRow == null) ? Integer.toString(tagCounter.incrementAndGet())
                : accountRow.getTag();
        int requestIndex = 0;
        // For example, with parts ["APPEND INBOX {10}", "0123456789"] and tag 7, it writes "7
        // APPEND INBOX {10}", reads a "+" reply, then writes the ten bytes of data.
        for (String command : commands) {
            if (requestIndex != 0) {
                if (!readContinuation().isContinuationRequest()) {
                    throw new MessagingException("Expected continuation request");
                }
            } else {
                command = tag + ' ' + command;
            }
            transport.writeLine(command, null);
            discourseLogger.addSentCommand(sensitive ? "[IMAP command redacted]" : command);
            //log to debug file of Calling application.
            ServiceLogger.logIMAPTransaction(LOG_HEADER_IMAP_REQUEST
                    + (sensitive ? "[IMAP command redacted]" : command));
            requestIndex++;
        }
        return tag;
    }

    /**
     * Like {@link #sendComplexCommand(List, boolean)}, but writes each part as raw bytes.
     */
    String sendComplexCommandAsBytes(final List<byte[]> commands, final boolean sensitive)
            throws MessagingException, IOException {

        // Works as sendComplexCommand, but writes each part with writeLineFromBytes and records
        // nothing in the discourse log or ServiceLogger.
        boolean skipTagAppend = true;

        Account accountRow = (accountEmail != null)
                ? Account.restoreAccountWithEmailAddress(Vmail.getAppContext(), accountEmail) : null;

        Log.i(LOG_TAG, "sendComplexCommandAsBytes acct =" + skipTagAppend);
        //Without an account, a new tag is generated for each request.
        long acct = (accountRow == null) ? -1 : accountRow.mId;

        open(acct, false);

        String tag = (accountRow == null) ? Integer.toString(tagCounter.incrementAndGet())
                : accountRow.getTag();
        int requestIndex = 0;

        for (byte[] commandBytes : commands) {
            if (requestIndex != 0) {
                if (!readContinuation().isContinuationRequest()) {
                    throw new MessagingException("Expected continuation request");
                }
            } else {
                // Only the first part goes through a String with the platform default charset to
                // prepend the tag; later parts are written byte for byte.
                String command = tag + ' ' + new String(commandBytes);
                commandBytes = command.getBytes();
            }
            transport.writeLineFromBytes(commandBytes, null);
            requestIndex++;
        }
        return tag;
    }

    /**
     * A null user or password keeps the previous credentials and login command. The store is
     * replaced in every case.
     */
    void init(final ImapStore store, final String user, final String password) {
        if (user != null && password != null) {
            accountEmail = user;
            accountPassword = password;
            loginCommand = "LOGIN " + accountEmail + ' ' + ImapUtility.imapQuoted(accountPassword);
        }
        this.store = store;
    }

    /**
     * Sets the override login string, provided by a Login Helper.
     *
     * @param loginString
     */
    public void setLoginOverride(String loginString) {
        // Built with the current accountEmail, so init must have set the user first; the next
        // login consumes it.
        loginCommandOverride = "LOGIN " + accountEmail + ' ' + ImapUtility.imapQuoted(loginString);
    }

    /**
     * Closes the connection and releases all resources. This connection can not be used again until
     * {@link #open(long, boolean)} is called.
     */
    public void close() {
        // After this the store is null, so open() cannot create a new transport until setStore or
        // init supplies a store again.
        if (transport != null) {
            transport.close();
            transport = null;
        }
        destroyParser();
        responseParser = null;
        store = null;
    }

    /**
     * Frees the responses the parser holds; the parser object stays in place for later reads.
     */
    void destroyParser() {
        if (responseParser != null) {
            responseParser.destroyResponses();
        }
    }

    /**
     * Sends the parts, then reads to the tagged completion, throwing ImapStatusException when it
     * is not OK.
     */
    List<ImapResponse> executeComplexCommand(final List<String> command, final boolean sensitive)
            throws MessagingException, IOException {
        sendComplexCommand(command, sensitive);
        return readTaggedResponses();
    }

    List<ImapResponse> executeComplexCommandAsBytes(final List<byte[]> commands, final boolean sensitive)
            throws MessagingException, IOException {
        sendComplexCommandAsBytes(commands, sensitive);
        return readTaggedResponses();
    }

    List<ImapResponse> executeSimple(final String command) throws MessagingException, IOException {
        return executeCommand(command, false, false);
    }

    List<ImapResponse> executeCommand(final String command, boolean ignoreFailure, boolean validateAccountId)
            throws MessagingException, IOException {
        return executeCommandWithFlags(command, false /* not sensitive */, ignoreFailure, validateAccountId);
    }

    /**
     * skipAuthentication is passed to sendCommand as validateAccountId, so when true a reconnect
     * opens the session without logging in.
     */
    List<ImapResponse> executeCommandWithFlags(String command, final boolean sensitive,
                                               final boolean ignoreFailure, boolean skipAuthentication)
            throws MessagingException, IOException {
        sendCommand(command, sensitive, skipAuthentication);
        final List<ImapResponse> responses = readResponsesNoThrow(ignoreFailure);
        return responses;
    }

    /**
     * Reads the response lines of a command up to and including the tagged command-completion response.
     *
     * @return all responses read, the tagged one last
     * @throws ImapStatusException if the tagged response is not OK
     */
    List<ImapResponse> readTaggedResponses() throws IOException, MessagingException {
        // Reads until the tagged completion, so every untagged data line of the command is
        // returned with the completion last.
        List<ImapResponse> responses = new ArrayList<>();
        ImapResponse response;
        do {
            response = responseParser.readResponse();
            responses.add(response);
        } while (!response.isTagged());
        ServiceLogger.logIMAPTransaction(LOG_HEADER_IMAP_RESPONSE + responses.toString());
        // The response text and alert are taken before the parser's responses are freed, then
        // carried in the ImapStatusException.
        if (!response.isOk()) {
            final String toString = response.toString();
            final String alertText = response.getAlertTextOrEmpty().getString();
            destroyParser();

            throw new ImapStatusException(toString, alertText);
        }
        return responses;
    }

    List<ImapResponse> readResponsesNoThrow(final boolean ignoreFailure) throws IOException, MessagingException {
        List<ImapResponse> responses = new ArrayList<>();
        ImapResponse response;
        do {
            response = responseParser.readResponse();
            responses.add(response);
        } while (!response.isTagged());
        ServiceLogger.logIMAPTransaction(LOG_HEADER_IMAP_RESPONSE + responses.toString());
        // Same as readTaggedResponses, except that ignoreFailure true returns the list with a
        // non-OK completion instead of throwing.
        if (!response.isOk() && !ignoreFailure) {
            final String toString = response.toString();
            final String alertText = response.getAlertTextOrEmpty().getString();
            destroyParser();
            throw new ImapStatusException(toString, alertText);
        }
        return responses;
    }


    void logLastDiscourse() {
        discourseLogger.logLastDiscourse();
    }

    /**
     * Sends LOGOUT and reads with byeExpected true up to the tagged reply, so the untagged BYE is
     * read as expected. Only the final reply is logged and its status is not checked.
     */
    void logout(final boolean sensitive) throws MessagingException, IOException {
        sendCommand("LOGOUT", false, false);
        ImapResponse response;
        do {
            response = readResponse(true);
        } while (!response.isTagged());
        ServiceLogger.logIMAPTransaction(LOG_HEADER_IMAP_RESPONSE + response.toString());
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        if (transport != null) {
            s.append("mTransport>>" + transport.toString() + "<<");
        }
        s.append(" this=" + hashCode());
        return s.toString();
    }

    void open(final long accoutunId, boolean validateAccountId) throws MessagingException, IOException {
        // Returning early on an open transport is what lets the setup steps below send commands
        // through sendCommand, which calls open() again.
        if (transport != null && transport.isOpen()) {
            return;
        }

        boolean setupDone = false;
        try {
            // A transport that failed earlier is kept and reopened, so only the first open asks
            // the store to create one.
            if (transport == null) {
                transport = store.createTransport();
            }

            transport.open(accoutunId);
            transport.setSoTimeout(SOCKET_READ_TIMEOUT);

            reconnectParser();
            // consume the server greeting
            responseParser.readResponse();

            final ImapResponse capabilities = getCapabilityResponse();
            final boolean isStartTlsCapable = capabilities.contains("STARTTLS");

            // Capabilities read after STARTTLS replace the pre-TLS ones, because the server may
            // advertise different ones on the secure stream.
            ImapResponse newCapabilities = startTlsIfRequired(isStartTlsCapable);
            if (newCapabilities != null) {
                parseCapabilities(newCapabilities);
            } else {
                parseCapabilities(capabilities);
            }

            // Flattened text of the capabilities in effect, passed to the ID command as the server
            // id.
            final String serverId = (newCapabilities != null ? newCapabilities : capabilities).flatten();

            final boolean capabilityId = hasCapability(CAPABILITY_ID);
            sendIdCommand(capabilityId, serverId);
            final boolean capabilityNamespace = hasCapability(CAPABILITY_NAMESPACE);
            // With validateAccountId true, setup stops after ID: no login, namespace or prefix
            // discovery.
            if (!validateAccountId) {
                login(accoutunId);
                fetchNamespace(capabilityNamespace);
                fetchListPrefix();
                // Add suffix for servers that need it
                store.appendSuffixToPrefix();
            }
            // Set only after every step succeeded, so the finally block closes a half-set-up
            // transport and the next open() starts from a fresh socket.
            setupDone = true;
        } catch (final SSLException e) {
            if (Debug.DEBUG || Device.secEnabledDebugHigh()) {
                Log.i(LOG_TAG, e.toString());
            }
            // TLS handshake failures surface as CertificateValidationException with the SSL
            // message and cause.
            throw new CertificateValidationException(e.getMessage(), e);
        } catch (final IOException ioe) {
            if (Debug.DEBUG || Device.secEnabledDebugHigh()) {
                Log.i(LOG_TAG, ioe.toString());
            }
            throw ioe;
        } finally {
            // Runs on success too, freeing the responses gathered during setup.
            destroyParser();
            if (!setupDone && transport != null) {
                transport.close();
            }
        }
    }

    /**
     * Reads a response from the parser.
     *
     * @return an ImapResponse from the IMAP server.
     */
    /* package */
    ImapResponse readResponse(boolean byeExpected) throws IOException, MessagingException {
        // Reads one reply; byeExpected true tells the parser that an untagged BYE is expected, as
        // during logout.
        return responseParser.readResponse(byeExpected);
    }

    /**
     * Read a {@link ImapResponse} and return without changing the socket read timeout.
     */
    ImapResponse readContinuation() throws IOException, MessagingException {
        // Used while a command waits for a "+" continuation, as in DIGEST-MD5 and multi-part
        // commands.
        return responseParser.readResponse(false);
    }

    /**
     * clear login override
     */
    public void clearLoginOverride() {
        loginCommandOverride = null;
    }

    List<ImapResponse> executeSimpleCommand(final String command) throws MessagingException, IOException {
        return executeSimple(command);
    }

    List<ImapResponse> executeSimpleCommand(final String command, boolean ignoreFailure, boolean validateAccountId)
            throws MessagingException, IOException {
        return executeCommand(command, ignoreFailure, validateAccountId);
    }

    /**
     * Re-runs init, giving a closed connection a store again and optionally new credentials.
     */
    void setStore(final ImapStore store, final String user, final String password) {
        init(store, user, password);
    }

    void destroyResponses() {
        destroyParser();
    }

    List<ImapResponse> sendRawData(final List<byte[]> data, final boolean sensitive)
            throws MessagingException, IOException {
        // Sends raw byte parts as a multi-part command; a non-OK completion throws
        // ImapStatusException.
        return executeComplexCommandAsBytes(data, sensitive);
    }

    /**
     * The number checkConnection is given (the temporary password being checked) logs in in place
     * of the stored password, for the next login only.
     */
    void setDestinationNo(final String destinationNo) {
        // login's finally clears the override after the next attempt, so clearDestinationNo is
        // needed only when no login follows.
        setLoginOverride(destinationNo);
    }

    void clearDestinationNo() {
        clearLoginOverride();
    }
}
