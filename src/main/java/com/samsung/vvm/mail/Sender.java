/*
 * Builds an SMTP sender from the account's outgoing HostAuth and runs the SMTP dialogue for a
 * settings check. getInstance turns the account's flags and port into a configured MailTransport,
 * or into an empty Sender when no server address is set. open drives the exchange through
 * executeCommand, which writes one line and gathers the whole reply. authenticate chooses PLAIN or
 * LOGIN from the EHLO reply. Any failure inside open closes the transport before the exception
 * leaves.
 */
package com.samsung.vvm.mail;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.mail.AuthenticationFailedException;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.HostAuth;
import com.samsung.vvm.mail.transport.MailTransport;
import com.samsung.vvm.mail.transport.SmtpConstants;
import com.samsung.vvm.utils.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The outgoing (SMTP) side of an account, used to check its settings: open connects, greets the
 * server with EHLO, switches to TLS when asked and logs in. An account without an outgoing server
 * has nothing to check, and open then returns at once.
 */
public class Sender {
    private static final String TAG = "UnifiedVVM_Sender";

    /**
     * Passed to setSoTimeout after the first connect and again after the TLS reopen.
     */
    private static final int SOCKET_READ_TIMEOUT = 60000;

    private final Transport mTransport;
    private final String mUsername;
    private final String mPassword;

    private Sender(Transport transport, String username, String password) {
        mTransport = transport;
        mUsername = username;
        mPassword = password;
    }

    public static Sender getInstance(Context context, Account account) throws MessagingException {
        HostAuth sendAuth = account.getOrCreateHostAuthSend(context);
        // With no outgoing host, the Sender carries a null transport; open then only logs, and
        // close does nothing.
        if (sendAuth == null || TextUtils.isEmpty(sendAuth.mAddress)) {
            return new Sender(null, null, null);
        }
        // Only the "smtp" protocol is accepted, compared ignoring case.
        if (!"smtp".equalsIgnoreCase(sendAuth.mProtocol)) {
            throw new MessagingException("Unsupported protocol");
        }
        // Port choice, for example: SSL flag with unknown port gives 465; TLS flag or no flag with
        // unknown port gives 587. SSL is checked first, so it wins when both flags are set. A
        // stored port always overrides the default.
        int connectionSecurity = Transport.CONNECTION_SECURITY_NONE;
        int defaultPort = 587;
        if ((sendAuth.mFlags & HostAuth.FLAG_SSL) != 0) {
            connectionSecurity = Transport.CONNECTION_SECURITY_SSL;
            defaultPort = 465;
        } else if ((sendAuth.mFlags & HostAuth.FLAG_TLS) != 0) {
            connectionSecurity = Transport.CONNECTION_SECURITY_TLS;
        }
        Transport transport = new MailTransport("SMTP");
        transport.setHost(sendAuth.mAddress);
        transport.setPort(sendAuth.mPort != HostAuth.PORT_UNKNOWN ? sendAuth.mPort : defaultPort);
        transport.setSecurity(connectionSecurity, (sendAuth.mFlags & HostAuth.FLAG_TRUST_ALL) != 0);
        // Without a login pair both credentials stay null, and open skips authentication.
        String[] login = sendAuth.getLogin();
        return new Sender(transport, login != null ? login[0] : null, login != null ? login[1] : null);
    }

    public void open(long accountId) throws MessagingException {
        if (mTransport == null) {
            Log.i(TAG, "open: no outgoing server for accountId=" + accountId);
            return;
        }
        try {
            mTransport.open(accountId);
            mTransport.setSoTimeout(SOCKET_READ_TIMEOUT);
            // A null command sends nothing and only reads the server's greeting, which must start
            // with 2 or 3.
            executeCommand(null, null);
            String localHost = getLocalHostName();
            String capabilities = executeCommand("EHLO " + localHost, null);
            // When TLS is configured but the EHLO reply does not offer STARTTLS, the check fails
            // with TLS_REQUIRED instead of continuing in clear text.
            if (mTransport.canTryTlsSecurity()) {
                if (!capabilities.contains("STARTTLS")) {
                    throw new MessagingException(MessagingException.TLS_REQUIRED);
                }
                executeCommand("STARTTLS", null);
                // The TLS reopen gives a new socket, so the read timeout is set again. EHLO is
                // repeated because capabilities learned before TLS no longer apply.
                mTransport.reopenTls();
                mTransport.setSoTimeout(SOCKET_READ_TIMEOUT);
                capabilities = executeCommand("EHLO " + localHost, null);
            }
            if (mUsername != null && mPassword != null) {
                // Uppercased so that mechanism names match whatever case the server uses.
                authenticate(capabilities.toUpperCase(Locale.US));
            }
        } catch (IOException ioe) {
            close();
            throw new MessagingException(MessagingException.getDetailedIoException(ioe), ioe.toString());
        } catch (MessagingException me) {
            close();
            throw me;
        }
    }

    private void authenticate(String capabilities) throws MessagingException, IOException {
        // Mechanisms are read from the first AUTH keyword onward. With (?s), .* may cross lines,
        // but [^\n]* keeps the mechanism on the AUTH line. For "250-AUTH LOGIN PLAIN", PLAIN is
        // chosen; for "250-AUTH=LOGIN" alone, LOGIN is chosen. PLAIN is preferred when both are
        // present.
        int authIndex = capabilities.indexOf(SmtpConstants.AUTH);
        String mechanisms = authIndex >= 0 ? capabilities.substring(authIndex) : "";
        try {
            if (mechanisms.matches("(?s)AUTH[ =][^\\n]*PLAIN.*")) {
                // SASL PLAIN message: an empty authorization id, then the user name and password,
                // each preceded by NUL. The second argument is the text logged in place of the
                // secret.
                String plain = "\0" + mUsername + "\0" + mPassword;
                executeCommand("AUTH PLAIN " + encode(plain), "AUTH PLAIN /redacted/");
            } else if (mechanisms.matches("(?s)AUTH[ =][^\\n]*LOGIN.*")) {
                executeCommand("AUTH LOGIN", null);
                executeCommand(encode(mUsername), "/username redacted/");
                executeCommand(encode(mPassword), "/password redacted/");
            } else {
                throw new MessagingException(MessagingException.AUTH_REQUIRED);
            }
        } catch (MessagingException me) {
            if (me.getExceptionType() == MessagingException.AUTH_REQUIRED) {
                throw me;
            }
            throw new AuthenticationFailedException(me.getMessage());
        }
    }

    private static String encode(String s) {
        // NO_WRAP keeps the Base64 text on one line, as a single SMTP command line requires.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Sends command (when not null) and reads the whole reply, whose lines are joined with '\n'.
     * A reply whose code does not start with 2 or 3 is thrown.
     */
    private String executeCommand(String command, String sensitiveReplacement) throws IOException, MessagingException {
        if (command != null) {
            mTransport.writeLine(command, sensitiveReplacement);
        }
        StringBuilder reply = new StringBuilder();
        String line;
        // Lines are read until one lacks '-' in position 3. For example, "250-host",
        // "250-STARTTLS" and "250 OK" are joined into one three-line reply.
        do {
            line = mTransport.readLine();
            if (reply.length() > 0) {
                reply.append('\n');
            }
            reply.append(line);
        } while (line.length() > 3 && line.charAt(3) == '-');
        // An empty last line counts as failure ('5'). 3xx is accepted because AUTH LOGIN prompts
        // with 334.
        char result = line.length() > 0 ? line.charAt(0) : '5';
        if (result != '2' && result != '3') {
            throw new MessagingException(reply.toString());
        }
        return reply.toString();
    }

    private String getLocalHostName() {
        InetAddress localAddress = mTransport.getLocalAddress();
        if (localAddress == null) {
            return "localhost";
        }
        String address = localAddress.getHostAddress();
        return address.contains(":") ? "[IPv6:" + address + "]" : "[" + address + "]";
    }

    public void close() {
        if (mTransport != null) {
            mTransport.close();
        }
    }
}
