package com.samsung.vvm.mail;

import com.samsung.vvm.common.MessagingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Trivial interface for connections to mail transports.
 * 
 */
public interface Transport extends Cloneable {

	/* No encryption - plain text */
	public static final int CONNECTION_SECURITY_NONE    = 0;
	
	/* Regular SSL encryption */
	public static final int CONNECTION_SECURITY_SSL     = 1;
	
	/* STARTTLS encryption */
	public static final int CONNECTION_SECURITY_TLS     = 2;	

	public void setHost(String host);
	
	public String getHost();
	
	public void setPort(int port);
	
	public int getPort();
	
	public void setSoTimeout(int timeout) throws SocketException;
	
	/**
	 * Security types are the CONNECTION_SECURITY_ values declared in this interface: 0 for none, 1
	 * for SSL and 2 for STARTTLS.
	 */
	public int getSecurity();
	
	public InetAddress getLocalAddress();
	
	/**
	 * Attempt to open a connection to the transport.
	 */
	public void open(long timeoutLong) throws MessagingException;
	
	public void close();
	
	/**
	 * @return Whether the transport believes itself to be connected.
	 */
	public boolean isOpen();
	
	/**
	 * Attempt to switch the connection to TLS security.
	 */
	public void reopenTls() throws MessagingException;
	
	/**
	 * securityType takes one of the CONNECTION_SECURITY_ values above.
	 */
	public void setSecurity(int securityType, boolean trustAll);
	
	public boolean canTrustAllCertificates();
	
	public boolean canTrySslSecurity();
	
	public boolean canTryTlsSecurity();
	
	/**
	 * Creates a new transport with the same settings as the current one.
	 */
	public Transport clone();
	
	public InputStream getInputStream();
	
	public OutputStream getOutputStream();
	
	public void writeLine(String output, String sensitiveReplacement);

	public String readLine() throws IOException;
	
	public void writeLineFromBytes(byte[] data, String sensitiveReplacement) throws IOException;
}
