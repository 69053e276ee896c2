package com.samsung.vvm.testing;

import android.util.LongSparseArray;

import com.samsung.vvm.AccountCache;
import com.samsung.vvm.Controller;
import com.samsung.vvm.carrier.att.volte.AttMessagingController;
import com.samsung.vvm.carrier.googlefi.GoogleFiMessagingController;
import com.samsung.vvm.carrier.tmo.volte.TmoMessagingController;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreServiceWrapper;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreSyncController;
import com.samsung.vvm.carrier.vzw.volte.PreferenceImplNoAccount;
import com.samsung.vvm.carrier.vzw.volte.PreferenceImplSim1;
import com.samsung.vvm.carrier.vzw.volte.PreferenceImplSim2;
import com.samsung.vvm.carrier.vzw.volte.VzwMessagingController;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.mail.Store;
import com.samsung.vvm.messaging.MessagingControllerHelper;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Each test class runs in a JVM of its own, but its tests share one: this drops what the app keeps
 * for the life of its process and an earlier test of the class left behind: the Controller (and
 * with it the protocols), the preference stores bound to the earlier app's files (with their
 * values), the account-to-SIM mapping of those stores, the account type cache, the phone state
 * readers bound to the earlier app's telephony services, the message controllers, the IMAP stores per account id (ids
 * recur in each test's fresh database; the stores point at stopped stand-ins) and the IMS store's
 * binders and sync thread. PhoneApp calls it before the app's onCreate, which builds them anew.
 */
public final class FreshProcess {
    private FreshProcess() {
    }

    public static void reset() {
        ReflectionHelpers.setStaticField(Controller.class, "sInstance", null);
        // its result callback is registered with the Controller it was made with
        ReflectionHelpers.setStaticField(com.samsung.vvm.notification.NotificationManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PreferenceImplSim1.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PreferenceImplSim2.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PreferenceImplNoAccount.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ProtocolManager.class, "accountIdForSim1", 0L);
        ReflectionHelpers.setStaticField(ProtocolManager.class, "accountIdForSim2", 0L);
        ReflectionHelpers.<LongSparseArray<?>>getStaticField(AccountCache.class, "accountInfoTable").clear();
        ReflectionHelpers.setStaticField(ConnectionManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SubscriptionManagerUtil.class, "subscriptionManager", null);
        // its refresh times and result callback belong to the earlier app's Controller
        ReflectionHelpers.setStaticField(com.samsung.vvm.RefreshManager.class, "sInstance", null);
        // the settings screen's one fragment, still attached to an earlier test's settings activity
        ReflectionHelpers.setStaticField(com.samsung.vvm.activity.VVMSettingsFragment.class, "instance", null);
        Map<?, ?> stores = ReflectionHelpers.getStaticField(Store.class, "sStores");
        synchronized (Store.class) {
            stores.clear();
        }
        // the carriers' message controllers write downloads under the earlier app's files
        ReflectionHelpers.setStaticField(MessagingControllerHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(VzwMessagingController.class, "instance", null);
        ReflectionHelpers.setStaticField(AttMessagingController.class, "instance2", null);
        ReflectionHelpers.setStaticField(TmoMessagingController.class, "instance3", null);
        ReflectionHelpers.setStaticField(GoogleFiMessagingController.class, "instance", null);
        ReflectionHelpers.setStaticField(MStoreServiceWrapper.class, "instance", null);
        MStoreSyncController.sInstance = null;
    }
}
