/*
 * Runs one update-check request off the main thread and hands the parsed reply back on it.
 * doInBackground waits 5 seconds, fetches the URL given to execute, reads the body as UTF-8 and
 * walks its XML through parseElement into an OmcUpdateInfo, then records the check time. Any
 * non-200 status or error yields null instead. onPostExecute drops null results; for request type
 * 1 it saves the server's version name and code in Preference before calling the listener's
 * onUpdateAvailable. setUrl, setRequestType and setListener must be called before execute, since
 * the task reads these fields later.
 */
package com.samsung.vvm.download;

import android.os.AsyncTask;

import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class UpdateCheckTask extends AsyncTask<String, Void, OmcUpdateInfo> {
    private int requestType;
    private String url;
    private IOmcListener listener;

    /**
     * Acts only on START_TAG events and skips tags with no case. nextText reads the element's text
     * and leaves the parser on its END_TAG, so the caller's next() continues after the element. An
     * element holding child elements makes nextText throw, which doInBackground turns into null.
     */
    private void parseElement(XmlPullParser parser, int parserEvent, OmcUpdateInfo info) throws IOException, XmlPullParserException {
        // Starting a new tag
        if (parserEvent == XmlPullParser.START_TAG) {
            switch (parser.getName()) {
                case "resultCode":
                    info.setResultCode(parser.nextText());
                    break;
                case "versionCode":
                    info.setVersionCode(parser.nextText());
                    break;
                case "versionName":
                    info.setVersionName(parser.nextText());
                    break;
                case "appId":
                    info.setAppId(parser.nextText());
                    break;
                case "downloadURI":
                    info.setDownloadUri(parser.nextText());
                    break;
                case "deltaDownloadURI":
                    info.setDeltaDownloadUri(parser.nextText());
                    break;
                case "contentSize":
                    info.setContentSize(parser.nextText());
                    break;
                case "deltaContentSize":
                    info.setDeltaContentSize(parser.nextText());
                    break;
                case "signature":
                    info.setSignature(parser.nextText());
                    break;
                case "productId":
                    info.setProductId(parser.nextText());
                    break;
                case "productName":
                    info.setProductName(parser.nextText());
                    break;
                case "resultMsg":
                    info.setResultMsg(parser.nextText());
                    break;
                case "gSignatureDownloadURL":
                    info.setGSignatureDownloadUrl(parser.nextText());
                    break;
            }
        }
    }

    @Override
    protected OmcUpdateInfo doInBackground(String... uri) {
        try {
            // Delays each request by 5 seconds; an interrupt only prints the trace, and the
            // request still goes ahead.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        OmcUpdateInfo omcUpdateInfo = new OmcUpdateInfo();
        HttpURLConnection conn = null;
        try {
            // uri[0] is the url field passed in by execute().
            URL url = new URL(uri[0]);
            conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(true);
            // Only https connections get the strict hostname verifier; the cast holds because an
            // https URL opens an HttpsURLConnection.
            if ("https".equals(url.getProtocol())) {
                ((HttpsURLConnection) conn).setHostnameVerifier(new StrictHostnameVerifier());
            }
            int responseCode = conn.getResponseCode();
            // Any final status other than 200 returns null, so onPostExecute only logs and
            // update_check_time is not written.
            if (HttpURLConnection.HTTP_OK != responseCode) {
                Log.e(StubCodes.TAG, "HTTP Request failed responseCode=" + responseCode);
                conn.disconnect();
                return null;
            }
        } catch (Exception e) {
            Log.e(StubCodes.TAG, "Open connection, " + e.toString());
            if (conn != null) {
                conn.disconnect();
            }
            return null;
        }

        try {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    Log.i(StubCodes.TAG, line);
                    // Lines are joined without their line breaks, which leaves the tags parsed
                    // below unchanged.
                    builder.append(line);
                }
                Log.i(StubCodes.TAG, "Server response= " + builder.toString());
                reader.close();
                XmlPullParserFactory pullParserFactory;
                pullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = pullParserFactory.newPullParser();
                parser.setInput(new StringReader(builder.toString()));
                int parserEvent = parser.getEventType();
                // Each event goes to parseElement before next() advances the parser.
                while (parserEvent != XmlPullParser.END_DOCUMENT) {
                    parseElement(parser, parserEvent, omcUpdateInfo);
                    parserEvent = parser.next();
                }
            }
            // Recorded only after a 200 answer was read and parsed, so a failed request does not
            // start StubManager's 15-day window.
            Preference.putLong("update_check_time", System.currentTimeMillis(), -1L);
        } catch (Exception e) {
            // Read or parse errors also give null, and finally still disconnects.
            Log.e(StubCodes.TAG, "Parse result, " + e.toString());
            return null;
        } finally {
            conn.disconnect();
        }
        return omcUpdateInfo;
    }

    @Override
    protected void onPostExecute(OmcUpdateInfo infoFromServer) {
        // Null from any failure stops here, with no Preference write and no listener call.
        if (infoFromServer == null) {
            Log.e(StubCodes.TAG, "post failed with null data");
            return;
        }

        switch (requestType) {
            case 1:
                // StubManager compares against these values for the next 15 days. Example: reply
                // versionCode "120" with installed code 115 makes isVersionCodeOutdated true. A
                // tag missing from the reply passes null here.
                Preference.putString("version_name", infoFromServer.getVersionName(), -1L);
                Preference.putString("version_code", infoFromServer.getVersionCode(), -1L);
                // Runs on the main thread, so StubManager notifies its listeners there.
                this.listener.onUpdateAvailable(infoFromServer);
                break;
            default:
                break;
        }

    }

    void execute() {
        // THREAD_POOL_EXECUTOR lets checks run at the same time instead of queuing on AsyncTask's
        // default serial executor; url becomes uri[0].
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    void setListener(IOmcListener listener) {
        this.listener = listener;
    }

    void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    void setUrl(String url) {
        this.url = url;
    }
}
