/*
 * Holds one socket connection for a mail protocol and hands its buffered streams to the protocol
 * code, which uses them directly or through writeLine and readLine. Host, port and security are
 * set first. open then connects and layers SSL at once for SSL security, while TLS security stays
 * plain until the caller sends STARTTLS and calls reopenTls. Both paths share startTls. Any
 * failure closes everything, mapping SSL errors to CertificateValidationException and other I/O
 * errors to MessagingException. close sets the socket and streams to null, which isOpen and
 * getLocalAddress test.
 */
package com.samsung.vvm.mail.transport;

import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.mail.CertificateValidationException;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.mail.Transport;
import com.samsung.vvm.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Socket transport for the mail protocols: plain, SSL from the start, or plain switched to TLS
 * by STARTTLS (reopenTls). Lines are written with CRLF.
 */
public class MailTransport implements Transport {
    private static final String TAG = "UnifiedVVM_MailTransport";

    /**
     * Milliseconds allowed for the TCP connect.
     */
    private static final int SOCKET_CONNECT_TIMEOUT = 10000;

    /**
     * Milliseconds a read may block before a SocketTimeoutException; startTls copies it onto the
     * SSL socket.
     */
    private static final int SOCKET_READ_TIMEOUT = 60000;

    private final String mDebugLabel;
    private String mHost;
    private int mPort;
    private int mConnectionSecurity;
    private boolean mTrustCertificates;

    /**
     * The plain socket until TLS is layered on, then the SSLSocket that wraps it; open and
     * reopenTls rebuild mIn and mOut on this socket's streams.
     */
    private Socket mSocket;
    private InputStream mIn;
    private OutputStream mOut;

    /**
     * @param debugLabel names the protocol in log lines, e.g. "IMAP"
     */
    public MailTransport(String debugLabel) {
        mDebugLabel = debugLabel;
    }

    /**
     * An unopened transport with the same host, port and security.
     */
    @Override
    public Transport clone() {
        // Only configuration is copied; the new object has no socket and must be opened on its
        // own.
        MailTransport newObject = new MailTransport(mDebugLabel);
        newObject.mHost = mHost;
        newObject.mPort = mPort;
        newObject.mConnectionSecurity = mConnectionSecurity;
        newObject.mTrustCertificates = mTrustCertificates;
        return newObject;
    }

    @Override
    public void setHost(String host) {
        mHost = host;
    }

    @Override
    public String getHost() {
        return mHost;
    }

    @Override
    public void setPort(int port) {
        mPort = port;
    }

    @Override
    public int getPort() {
        return mPort;
    }

    @Override
    public void setSecurity(int securityType, boolean trustAllCertificates) {
        mConnectionSecurity = securityType;
        mTrustCertificates = trustAllCertificates;
    }

    @Override
    public int getSecurity() {
        return mConnectionSecurity;
    }

    @Override
    public boolean canTrySslSecurity() {
        // Security values other than SSL and TLS make both of these false, which leaves a plain
        // connection.
        return mConnectionSecurity == CONNECTION_SECURITY_SSL;
    }

    @Override
    public boolean canTryTlsSecurity() {
        return mConnectionSecurity == CONNECTION_SECURITY_TLS;
    }

    @Override
    public boolean canTrustAllCertificates() {
        return mTrustCertificates;
    }

    /**
     * Connects to host:port, with an SSL handshake first when the security is SSL. The argument
     * is the account id the callers pass; it is only logged.
     */
    @Override
    public void open(long accountId) throws MessagingException {
        Log.i(TAG, "*** " + mDebugLabel + " open " + mHost + ":" + mPort + " security="
                + mConnectionSecurity + " accountId=" + accountId);
        try {
            Socket socket = new Socket();
            // Connecting with a timeout makes an unreachable host fail after 10 seconds rather
            // than after the system default.
            socket.connect(new InetSocketAddress(mHost, mPort), SOCKET_CONNECT_TIMEOUT);
            socket.setSoTimeout(SOCKET_READ_TIMEOUT);
            // Stored before the handshake, so that if startTls throws, close still shuts the plain
            // socket.
            mSocket = socket;
            if (canTrySslSecurity()) {
                mSocket = startTls(socket);
            }
            // Buffer sizes are 1024 bytes for reading and 512 for writing; writes reach the socket
            // only on flush.
            mIn = new BufferedInputStream(mSocket.getInputStream(), 1024);
            mOut = new BufferedOutputStream(mSocket.getOutputStream(), 512);
        } catch (SSLException e) {
            Log.i(TAG, e.toString());
            close();
            throw new CertificateValidationException(e.getMessage(), e);
        } catch (IOException ioe) {
            Log.i(TAG, ioe.toString());
            close();
            // close runs first in both branches, so isOpen is false when the caller catches the
            // exception.
            throw new MessagingException(MessagingException.getDetailedIoException(ioe), ioe.toString());
        }
    }

    /**
     * Switches the open plain connection to TLS, after the server agreed to STARTTLS.
     */
    @Override
    public void reopenTls() throws MessagingException {
        try {
            // Needs the plain connection open and the server's go-ahead for STARTTLS. The streams
            // are rebuilt because the old ones wrap the plain socket.
            mSocket = startTls(mSocket);
            mIn = new BufferedInputStream(mSocket.getInputStream(), 1024);
            mOut = new BufferedOutputStream(mSocket.getOutputStream(), 512);
        } catch (SSLException e) {
            Log.i(TAG, e.toString());
            close();
            throw new CertificateValidationException(e.getMessage(), e);
        } catch (IOException ioe) {
            Log.i(TAG, ioe.toString());
            close();
            throw new MessagingException(MessagingException.getDetailedIoException(ioe), ioe.toString());
        }
    }

    /**
     * Layers TLS over the connected socket and checks the certificate's host name, unless all
     * certificates are trusted.
     */
    private SSLSocket startTls(Socket socket) throws IOException {
        // autoClose is true, so closing the SSL socket also closes the plain one beneath it.
        SSLSocket sslSocket = (SSLSocket) getSocketFactory().createSocket(socket, mHost, mPort, true);
        sslSocket.setSoTimeout(socket.getSoTimeout());
        // The handshake runs now, so certificate and protocol failures surface here rather than on
        // the first read or write.
        sslSocket.startHandshake();
        // The host name is checked against the session with the platform's default HTTPS verifier;
        // the check is skipped when all certificates are trusted.
        if (!mTrustCertificates
                && !HttpsURLConnection.getDefaultHostnameVerifier().verify(mHost, sslSocket.getSession())) {
            sslSocket.close();
            throw new SSLPeerUnverifiedException("Certificate hostname not usable for server " + mHost);
        }
        return sslSocket;
    }

    private SSLSocketFactory getSocketFactory() throws IOException {
        if (!mTrustCertificates) {
            // Without trust-all, the platform's default factory and its trust store are used.
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void setSoTimeout(int timeoutMilliseconds) throws SocketException {
        // Needs an open transport; after close mSocket is null.
        mSocket.setSoTimeout(timeoutMilliseconds);
    }

    @Override
    public boolean isOpen() {
        // All three fields must be set and the socket connected and not closed; close nulls them,
        // so a closed transport never reports open.
        return mIn != null && mOut != null && mSocket != null && mSocket.isConnected()
                && !mSocket.isClosed();
    }

    @Override
    public void close() {
        // Each close has its own try, so a failure in one still lets the others run; a second
        // close finds nulls and does nothing.
        try {
            if (mIn != null) {
                mIn.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        try {
            if (mOut != null) {
                mOut.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        mIn = null;
        mOut = null;
        mSocket = null;
    }

    @Override
    public InputStream getInputStream() {
        return mIn;
    }

    @Override
    public OutputStream getOutputStream() {
        return mOut;
    }

    @Override
    public InetAddress getLocalAddress() {
        return isOpen() ? mSocket.getLocalAddress() : null;
    }

    /**
     * Writes s and CRLF. In debug logs sensitiveReplacement, when not null, stands in for s. A
     * write failure is thrown as the IOException it is, though the signature declares none.
     */
    @Override
    public void writeLine(String s, String sensitiveReplacement) {
        if (Debug.DEBUG) {
            Log.d(TAG, ">>> " + (sensitiveReplacement != null ? sensitiveReplacement : s));
        }
        try {
            OutputStream out = getOutputStream();
            // Encoded as UTF-8 and flushed on every line, because the output stream is buffered.
            out.write(s.getBytes(StandardCharsets.UTF_8));
            out.write('\r');
            out.write('\n');
            out.flush();
        } catch (IOException e) {
            // The call never returns; its RuntimeException return type only lets the compiler
            // accept the throw statement.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void writeLineFromBytes(byte[] data, String sensitiveReplacement) throws IOException {
        if (Debug.DEBUG) {
            // Raw bytes are not logged. Without a replacement the log shows their count, such as
            // "[12 bytes]".
            Log.d(TAG, ">>> " + (sensitiveReplacement != null ? sensitiveReplacement
                    : "[" + data.length + " bytes]"));
        }
        OutputStream out = getOutputStream();
        out.write(data);
        out.write('\r');
        out.write('\n');
        out.flush();
    }

    /**
     * Reads one line, without its CR LF.
     */
    @Override
    public String readLine() throws IOException {
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        InputStream in = getInputStream();
        int d;
        while ((d = in.read()) != -1) {
            // Every CR is dropped, not only one before LF; reading stops at LF or at end of
            // stream.
            if (d == '\r') {
                continue;
            } else if (d == '\n') {
                break;
            } else {
                sb.write(d);
            }
        }
        // At end of stream the bytes read so far are returned, or an empty string if there were
        // none, with no exception.
        if (d == -1) {
            Log.d(TAG, "End of stream reached while trying to read line.");
        }
        String ret = new String(sb.toByteArray(), StandardCharsets.UTF_8);
        if (Debug.DEBUG) {
            Log.d(TAG, "<<< " + ret);
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
