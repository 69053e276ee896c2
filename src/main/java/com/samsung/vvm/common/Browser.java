/*
 * Shows a web page in a WebView for the subscription named in the launching intent, with a
 * progress dialog until a page finishes loading. onCreate reads the slot and subscription ids and
 * builds request headers from that subscription's account and connection data. It then wipes
 * cookies and cache, and loads the intent's data URI in one of two ways: directly when the
 * from_list flag is set, or otherwise with the service-plan header added and all headers attached
 * once RouteToHostTask completes. The WebView client's page-finished callback closes the dialog,
 * teardown clears cookies and cache again, and the WebView is destroyed when the window detaches.
 */
package com.samsung.vvm.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.R;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.vmg.VmgUtil;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.permissions.BasePermissionActivity;

import java.util.HashMap;
import java.util.Map;

public class Browser extends BasePermissionActivity {

    public static final String FROM_LIST = "from_list";
    public static final String URL = "url";
    public static final String SERVICE_PLAN = "serviceplan";
    private static String TAG = "UnifiedVVM_Browser";

    /**
     * Headers sent with the URL only on the RouteToHostTask path; filled by updateHeaders and, on
     * that path, by the VZW_SERVICE entry taken from the intent.
     */
    Map<String, String> mHeaders = new HashMap<String, String>();
    private WebSettings mWebSett = null;
    private WebView mWebView = null;
    private String mUrl = null;
    /**
     * Both stay -1 when the intent lacks the extras; mSubId selects the account and MDN used by
     * updateHeaders.
     */
    protected int mSlotIndex = -1;
    protected int mSubId = -1;

    private ProgressDialog mProgressDialog;

    private void clearCache() {
        // Cookie removal is asynchronous; the callback only logs whether any cookies were removed.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                SemLog.i(TAG, "onReceiveValue" + value);
            }
        });
        if(mWebView != null) mWebView.clearCache(true);
    }

    private void createProgressDialog(String msg) {
        // Guarded so only one dialog exists at a time; dismissProgressDialog resets the field so a
        // later call can create a fresh one.
        if(mProgressDialog == null) {
            mProgressDialog = VolteUtility.createProgressDialog(msg, false, Browser.this);
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        try {
            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even if dismiss throws or the dialog was already hidden, so a stale
            // reference never blocks a later createProgressDialog.
            mProgressDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null) {
            mSlotIndex = intent.getIntExtra("SLOT_INDEX", -1);
            mSubId = intent.getIntExtra("SUBSCRIPTION_ID", -1);
            SemLog.i(TAG, "onCreate mSlotIndex=" + mSlotIndex + " mSubId=" + mSubId);
        }
        // Must run after the extras are read because the account, MDN and language lookups all
        // depend on mSubId.
        updateHeaders();
        setContentView(R.layout.webview);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        if (intent != null) {
            boolean fromSettoings = intent.getBooleanExtra("from_settings", false);
            if (fromSettoings) {
                // The up arrow appears only when opened from settings; a tap on it goes to
                // onBackPressed through onOptionsItemSelected.
                getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            }
        }
        mWebView = (WebView) findViewById(R.id.webView);
        mWebSett = mWebView.getSettings();
        mWebSett.setBuiltInZoomControls(true);
        mWebSett.setDisplayZoomControls(false);
        mWebView.setWebViewClient(new VVMWebViewClient());
        // Wipes cookies and cache before the first load so no earlier session state goes out with
        // the request.
        clearCache();
        Intent it = getIntent();
        if (it != null) {
            Uri data = it.getData();
            mUrl = data != null ? data.toString() : null;
            // For example, an intent with from_list=true and a data URI loads that URI with no
            // extra headers; without the flag the same URI is loaded later with the full header
            // map.
            if (it.getBooleanExtra(FROM_LIST, false) && mUrl != null) {
                mWebView.loadUrl(mUrl);
            } else {
                String servicename = it.getStringExtra("serviceplan");
                SemLog.i(TAG, "service name= " + servicename);
                // Added after updateHeaders so it joins the MDN, model, token and language
                // entries; a missing extra stores a null value in the map.
                mHeaders.put("VZW_SERVICE", servicename);
                new RouteToHostTask().execute();
            }
        }
        // Shown after loading has been started; WebView loads asynchronously, so the dismiss in
        // onPageFinished arrives after this point.
        createProgressDialog(getString(R.string.please_wait));
    }

    @Override
    protected void onDestroy() {
        SemLog.i(TAG, "onDestroy");
        clearCache();
        if(mWebView != null) {
            mWebView.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(mWebView != null) {
            // Releases the WebView when the window detaches; onDestroy only clears its cache and
            // child views.
            mWebView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;

    }

    private void updateHeaders() {
        // The account for mSubId supplies the id whose supported language is sent, and the MDN
        // comes from ConnectionManager for the same subscription.
        Account acc = Account.restoreAccount(Browser.this, mSubId);
        long accId = VolteUtility.getAccountId(acc);
        try {
            ConnectionManager conMgr = ConnectionManager.getInstance();
            mHeaders.put("VZW_MDN", conMgr.getMdn(mSubId));
            mHeaders.put("DEVICE_MODEL", "DROID_4G");
            mHeaders.put("APP_TOKEN", "YOUR_APP_TOKEN");
            mHeaders.put("LANGUAGE", VmgUtil.getVmsSupportedLanguage(accId));
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    private class VVMWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for each finished page; after the first one mProgressDialog is null, so the
            // call does nothing.
            dismissProgressDialog();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class RouteToHostTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the empty background step and loads the intent's URI
            // with the header map built in onCreate.
            mWebView.loadUrl(mUrl, mHeaders);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }
    }
}
