/*
 * Fetches an XML update-check response from a URL in the background, parses its known tags into a
 * StubData, and on success records version data and notifies a listener. Callers set the URL, a
 * type and a listener, then call run, which starts the task on the shared thread pool with that
 * URL. The setters must come before run because doInBackground and onPostExecute read those
 * fields. doInBackground returns null on any connection, status or parse failure, and
 * onPostExecute then only logs; with a result and type 1 it stores the version name and code and
 * calls onUpdateAvailable.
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

class StubRequest extends AsyncTask<String, Void, StubData> {

    private static final String TAG = "UnifiedVVM_StubRequest";
    /**
     * XML element names matched in handleEventType; each one maps to the StubData setter for the
     * field of the same name.
     */
    private static final String RESULT_MSG = "resultMsg";
    private static final String PRODUCE_NAME = "productName";
    private static final String DOWNLOAD_URI = "downloadURI";
    private static final String PRODUCT_ID = "productId";
    private static final String RESULT_CODE = "resultCode";
    private static final String CONTENT_SIZE = "contentSize";
    private static final String DELTA_DOWNLOAD_URI = "deltaDownloadURI";
    private static final String APP_ID = "appId";
    private static final String G_SIGNATURE_DOWNLOAD_URL = "gSignatureDownloadURL";
    private static final String DELTA_CONTENT_SIZE = "deltaContentSize";
    private static final String VERSION_CODE = "versionCode";
    private static final String VERSION_NAME = "versionName";
    private static final String SIGNATURE = "signature";

    private String mUrl;
    /**
     * Only the value 1 makes onPostExecute save the version and notify the listener; any other
     * value lets the task finish with no effect beyond the saved check time.
     */
    private int mType;
    private IOmcListener mListener;

    void setType(int type) {
        mType = type;
    }

    void setUrl(String url) {
        mUrl = url;
    }

    void setListener(IOmcListener listener) {
        mListener = listener;
    }

    void run() {
        // Uses the thread pool executor so this task can run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mUrl);
    }

    @Override
    protected StubData doInBackground(String... paths) {
        try {
            // Waits five seconds before connecting; an interrupt is only logged and the request
            // still goes ahead.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        StubData data = new StubData();
        String urlStr = paths[0];
        URL url;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setInstanceFollowRedirects(true);
            // Only https connections get the strict hostname verifier; a plain http URL is used as
            // is.
            if ("https".equals(url.getProtocol())) {
                // HTTPS-specific configuration
                HttpsURLConnection secured = (HttpsURLConnection) urlConnection;
                secured.setHostnameVerifier(new StrictHostnameVerifier());
            }
            int responseCode = urlConnection.getResponseCode();
            // Any status other than 200 ends the task with null, which onPostExecute only logs.
            if (HttpsURLConnection.HTTP_OK != responseCode) {
                Log.e(TAG, "HTTP Request failed responseCode=" + responseCode);
                urlConnection.disconnect();
                return null;
            }
        } catch (Exception e) {
            // A malformed URL or an I/O error while connecting also returns null, after
            // disconnecting if a connection had been opened.
            Log.e(TAG, "Open connection, " + e.toString());
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
            return null;
        }

        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                urlConnection.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder total = new StringBuilder();
            // Lines are joined without separators, so the XML is parsed as one string and line
            // breaks inside text values are lost.
            for (String line; (line = r.readLine()) != null; ) {
                Log.i(TAG, line);
                total.append(line);
            }
            Log.i(TAG, "Server response= " + total.toString());
            r.close();
            // The update check time is saved only after the whole response parses; a parse error
            // skips it and returns null.
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(new StringReader(total.toString()));
            int eventType = xmlPullParser.getEventType();
            // Walks every event to the end of the document, so a tag that appears twice leaves its
            // last value in data.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                handleEventType(xmlPullParser, eventType, data);
                eventType = xmlPullParser.next();
            }
            // Set update check time
            Preference.putLong("update_check_time", System.currentTimeMillis(), -1);
        } catch (Exception e) {
            Log.e(TAG, "Parse result, " + e.toString());
            return null;
        } finally {
            // Disconnects whether reading and parsing succeeded or failed.
            urlConnection.disconnect();
        }
        return data;
    }

    private void handleEventType(XmlPullParser xmlPullParser, int eventType, StubData stubData)
            throws IOException, XmlPullParserException {
        // Only start tags matter; nextText reads the element's text and leaves the parser on its
        // end tag, so the following next call continues after that element.
        if (eventType == XmlPullParser.START_TAG) {
            String name = xmlPullParser.getName();
            switch (name) {
                case RESULT_MSG:
                    stubData.setResultMsg(xmlPullParser.nextText());
                    break;
                case PRODUCE_NAME:
                    stubData.setProductName(xmlPullParser.nextText());
                    break;
                case DOWNLOAD_URI:
                    stubData.setDownloadURI(xmlPullParser.nextText());
                    break;
                case PRODUCT_ID:
                    stubData.setProductId(xmlPullParser.nextText());
                    break;
                case RESULT_CODE:
                    stubData.setResultCode(xmlPullParser.nextText());
                    break;
                case CONTENT_SIZE:
                    stubData.setContentSize(xmlPullParser.nextText());
                    break;
                case DELTA_DOWNLOAD_URI:
                    stubData.setDeltaDownloadURI(xmlPullParser.nextText());
                    break;
                case APP_ID:
                    stubData.setAppId(xmlPullParser.nextText());
                    break;
                case G_SIGNATURE_DOWNLOAD_URL:
                    stubData.setgSignatureDownloadURL(xmlPullParser.nextText());
                    break;
                case DELTA_CONTENT_SIZE:
                    stubData.setDeltaContentSize(xmlPullParser.nextText());
                    break;
                case VERSION_CODE:
                    stubData.setVersionCode(xmlPullParser.nextText());
                    break;
                case VERSION_NAME:
                    stubData.setVersionName(xmlPullParser.nextText());
                    break;
                case SIGNATURE:
                    stubData.setSignature(xmlPullParser.nextText());
                    break;
                // Unknown tags, such as a wrapping root element, are ignored, and their child
                // elements still reach this method as their own start tags.
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPostExecute(StubData data) {
        // A null result stands for every failure path of doInBackground, so nothing is stored and
        // the listener is not called.
        if (data == null) {
            Log.e(TAG, "post failed with null data");
        } else if (mType == 1) {
            // Set update info here
            Preference.putString("version_name", data.getVersionName(), -1);
            // Stored before the listener runs so the saved version already matches the data it
            // receives.
            Preference.putString("version_code", data.getVersionCode(), -1);
            mListener.onUpdateAvailable(data);
        }
    }
}
