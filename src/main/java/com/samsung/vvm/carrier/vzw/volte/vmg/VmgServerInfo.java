/*
 * Supplies HTTP connections for VMG commands. The constructor asks for a network with internet
 * capability. getRequestUrl reads the account's stored SPG URL for upgrade/downgrade commands and
 * its VMG URL for all others. getHttpConnection opens a POST to that URL, sets headers, writes the
 * command's request body as UTF-8 and hands back the connected HttpURLConnection for the caller to
 * read.
 */
package com.samsung.vvm.carrier.vzw.volte.vmg;

import android.content.Context;
import android.net.NetworkCapabilities;

import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.rest.DefaultServerInfo;
import com.samsung.vvm.common.rest.IHttpCommand;
import com.samsung.vvm.connectivity.ConnectionManager;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VmgServerInfo extends DefaultServerInfo {

	public VmgServerInfo(Context context) {

	    TAG = "UnifiedVVM_VmgServerInfo";
        setStartNetwrokFeature(true);
        setNetCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
	}

	private void addRequestHeaders(IHttpCommand httpCommand,
			HttpURLConnection httpURLConnection) throws MessagingException {
		// Only upgrade/downgrade commands get these headers, with the MDN looked up by the
		// command's sub id; all other requests get none from this method.
		if (VmgUtil.isUpgradeDowngradeRequest(httpCommand.getCommandId())) {
			int phone_id = httpCommand.getSubId();
			ConnectionManager conMgr = ConnectionManager.getInstance();
			httpURLConnection.setRequestProperty("VZW_MDN",
					conMgr.getMdn(phone_id));
			httpURLConnection.setRequestProperty("VZW_SERVICE",
					httpCommand.getServiceString());
			httpURLConnection.setRequestProperty("DEVICE_MODEL",
					VmgConstants.ANDROID_LTE);
			httpURLConnection.setRequestProperty("APP_TOKEN",
					VmgConstants.DEFAULT_APP_TOKEN);

			String lang = VmgUtil.getVmsSupportedLanguage(httpCommand
					.getAccountId());

			httpURLConnection.setRequestProperty("LANGUAGE", lang);
			VmgUtil.setHeaders(httpURLConnection);
		}
	}

	@Override
	public HttpURLConnection getHttpConnection(IHttpCommand restCommand)
            throws MessagingException, IOException {
		HttpURLConnection httpURLConnection = null;

		URL url = null;
		String request = null;

		String urlString = getRequestUrl(restCommand);

		url = new URL(urlString);
		httpURLConnection = (HttpURLConnection) url.openConnection();

		// Content-Type is skipped only when the from_test_harness_app key exists under account -1.
		if (!Preference.containsKey(-1L, "from_test_harness_app")) {
			httpURLConnection.setRequestProperty("Content-Type",
					"application/xml; charset=utf-8");
		}

		httpURLConnection.setConnectTimeout(30000);
		httpURLConnection.setReadTimeout(60000);
		httpURLConnection.setRequestMethod("POST");

		// Headers go on before getOutputStream, since opening the stream connects, and request
		// properties can no longer be set after that.
		addRequestHeaders(restCommand, httpURLConnection);
		httpURLConnection.setDoOutput(true);

		OutputStream outStream = null;
		try {
			outStream = new BufferedOutputStream(
					httpURLConnection.getOutputStream());

			request = restCommand.getRequest();
			byte[] byteRequest = request.getBytes("UTF-8");
			outStream.write(byteRequest);

			httpURLConnection.connect();

			outStream.flush();
			outStream.close();
		} catch (IOException e) {
			// On an I/O failure the stream is closed, the connection dropped and the exception
			// rethrown, so the caller gets either a connection with the body sent or an exception.
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException ignored) {
				}
			}
			httpURLConnection.disconnect();
			throw e;
		}

		return httpURLConnection;

	}

	/**
	 * Returns the SPG URL for upgrade/downgrade requests, otherwise the VMG URL.
	 */

	@Override
	public String getRequestUrl(IHttpCommand restCommand) {

		long accountId = restCommand.getAccountId();
		String url = null;

		if (VmgUtil.isUpgradeDowngradeRequest(restCommand.getCommandId())) {
			url = Preference.getString("spgurl",
					accountId);
		} else {
			url = Preference.getString("vmg_url",
					accountId);
		}

		return url;
	}
}
