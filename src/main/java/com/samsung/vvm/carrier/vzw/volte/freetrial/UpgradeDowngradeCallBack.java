/*
 * Connects Controller results for the subscription upgrade/downgrade flow to an
 * IUpgradeDowngradeCb. The constructor registers a result listener, which stays registered until
 * removeListner is called. When the portal URL status arrives, the listener either requests the
 * upgrade/downgrade or reports an error. The upgrade/downgrade notification then yields onSuccess
 * with the HTML URL or onError. launchBrowser opens a URL in a Custom Tab; it casts the callback
 * to Context and uses the plan set through setServicePlan.
 */
package com.samsung.vvm.carrier.vzw.volte.freetrial;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import androidx.browser.customtabs.CustomTabsIntent;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.vmg.VmgUtil;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.utils.Log;

/**
 * Callback class for upgrade downgrade
 */
public class UpgradeDowngradeCallBack {

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so results are delivered
     * on that thread.
     */
    private final Controller.Result resultCallback =
            new ControllerResultUiThreadWrapper<>(new Handler(),
                    new ResultListener());
    private final IUpgradeDowngradeCb callback;
    private long accountId;
    private Controller controller;
    private String servicePlan;

    /**
     * @param accountId account id
     * @param callback  callback to be invoked
     */
    public UpgradeDowngradeCallBack(long accountId, IUpgradeDowngradeCb callback) {
        this.accountId = accountId;
        controller = Controller.getInstance(Vmail.getAppContext());
        controller.addResultCallback(resultCallback);
        this.callback = callback;
    }

    public void launchBrowser(String url, Context context) {
    }

    /**
     * @param url       url to open
     * @param context   context
     * @param slotIndex slotIndex
     * @param subId     subId
     */
    public void launchBrowser(String url, Context context, int slotIndex, int subId) {
        Log.i("UnifiedVVM_UpgradeDowngrade", "launchBrowser, html = " + url +
                ", mSlotIndex = " + slotIndex);
        Uri uri = null;
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        // Resolves the account from subId, separately from the accountId field the listener uses.
        long accountId = VolteUtility.getAccountId(Account.restoreAccount((Context) callback, subId));
        try {
            // VZW_SERVICE carries whatever setServicePlan stored last.
            uri = Uri.parse(url).
                    buildUpon().appendQueryParameter("VZW_MDN",
                    ConnectionManager.getInstance().getMdn(subId)).
                    appendQueryParameter("DEVICE_MODEL", "DROID_4G").
                    appendQueryParameter("APP_TOKEN",
                            "<APP_TOKEN>").
                    appendQueryParameter("LANGUAGE",
                            VmgUtil.getVmsSupportedLanguage(accountId)).
                    appendQueryParameter("VZW_SERVICE", servicePlan).
                    build();
        } catch (MessagingException et) {
            // A MessagingException while building the query leaves uri null, so no tab is
            // launched.
            et.printStackTrace();
        }
        if (uri != null) {
            customTabsIntent.launchUrl((Context) callback, uri);
        }
    }

    public void removeListner() {
        controller.removeResultCallback(resultCallback);
    }

    public void setServicePlan(String servicePlan) {
        this.servicePlan = servicePlan;
    }

    class ResultListener extends Controller.Result {
        @Override
        public void retrieveSpgUrlStatus(long accountId, final MessagingException exception,
                                         boolean launchinApp) {
            // When launchinApp is true, the flow always proceeds to the upgrade/downgrade request
            // without checking the exception.
            if (launchinApp) {
                controller.upgradeDowngradeSubscription(UpgradeDowngradeCallBack.this.accountId);
            } else {
                // Example: an exception of type -1 with a stored "spgurl" still proceeds; type -1
                // without a stored "spgurl" reports the error.
                if (exception != null
                        && (exception.getExceptionType() != -1
                        || Preference.getString("spgurl", accountId) == null)) {
                    callback.onError(exception, false);
                } else {
                    controller.upgradeDowngradeSubscription(UpgradeDowngradeCallBack.
                            this.accountId);
                }
            }
        }

        @Override
        public void upgradeDowngradeSubscriptionNotify(final MessagingException result,
                                                       long accountId, String htmlUrl) {
            super.upgradeDowngradeSubscriptionNotify(result, accountId, htmlUrl);
            // Success needs either no exception, or an exception of type -1 together with a
            // non-null URL.
            if (result != null &&
                    (htmlUrl == null || result.getExceptionType() != -1)) {
                callback.onError(result, false);
            } else {
                callback.onSuccess(htmlUrl);
            }
        }
    }
}
