/*
 * A process-wide singleton that tracks airplane mode, Wi-Fi connection and APN connection state
 * and fans out changes to registered IConnectivityCallBack listeners. Its private constructor
 * creates a NetworkState and a CallState with this instance as their callback, so their events
 * come back through the INetworkCallBack and IPhoneStateCallBack methods. Those methods update the
 * flags, record values in DumpManager and forward them to every listener. It also builds
 * MessagingExceptions and user-facing error text that explain why the network is unusable,
 * choosing by SIM presence, airplane mode, mobile data, Wi-Fi calling, per-slot sales code and
 * VolteUtility checks. Most SIM and telephony queries are delegated to CallState.
 */
package com.samsung.vvm.connectivity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.SemSystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectionManager implements INetworkCallBack, IPhoneStateCallBack {
    /**
     * Content provider location that queryIntSetting reads as the second source for the Wi-Fi
     * calling setting.
     */
    private static final Uri vowifiSettingUri = new Uri.Builder().scheme("content").authority("iwlansettings").appendPath("todos").appendPath("vowifisetting").build();
    private static String TAG = "UnifiedVVM_" + ConnectionManager.class.getSimpleName();
    /**
     * Seeded from the system setting in the constructor, then changed only by
     * onAirplaneModeChange.
     */
    private boolean airplaneModeOn = false;
    /**
     * Set from NetworkInfo.isConnected in onNetInfoUpdate, cleared by a null update or resetState,
     * and read by isDataAndApnAvailable and onDataChange.
     */
    private boolean apnEnabled = false;
    private CallState callState;
    /**
     * A copy-on-write list lets register and unregister run while a notification loop iterates
     * without a ConcurrentModificationException; the same listener added twice is notified twice.
     */
    private final CopyOnWriteArrayList<IConnectivityCallBack> callbacks = new CopyOnWriteArrayList<>();
    private ConnectivityManager connectivityManager;
    private Context context = Vmail.getAppContext();
    private DumpManager dumpManager = new DumpManager(new DumpManager.Connectivity());
    private NetworkState networkState;
    private static ConnectionManager instance;
    /**
     * Set only by onWiFiChange and cleared by resetState; it reflects the last Wi-Fi NetworkInfo
     * delivered, not a live query.
     */
    private boolean wifiOn = false;

    /**
     * Watches the mobile_data setting and sends the connection_change broadcast only while Wi-Fi
     * is connected; changes while Wi-Fi is off are ignored.
     */
    class MobileDataObserver extends ContentObserver {
        public MobileDataObserver() {
            // The no-argument Handler binds to the current thread's Looper, so the thread that
            // first calls getInstance must have one prepared.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (ConnectionManager.this.isWiFiOn()) {
                Intent intent = new Intent("com.samsung.vvm.connection_change");
                ConnectionManager.this.context.sendBroadcast(intent);
            }
        }
    }

    private ConnectionManager() {
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService("connectivity");
        try {
            // If the setting is missing, the exception is printed and airplaneModeOn keeps its
            // false default.
            this.airplaneModeOn = Settings.System.getInt(this.context.getContentResolver(), "airplane_mode_on") != 0;
        } catch (Settings.SettingNotFoundException notFound) {
            notFound.printStackTrace();
        }
        this.networkState = new NetworkState(this.context, this);
        this.callState = new CallState(this.context, this);
        this.context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("mobile_data"), false, new MobileDataObserver());
    }

    /**
     * Clears only the Wi-Fi and APN flags, leaving airplane mode intact, and notifies no
     * listeners.
     */
    private void resetState() {
        this.apnEnabled = false;
        this.wifiOn = false;
    }

    /**
     * Reads one integer column from the first row of the Wi-Fi calling provider. A null or empty
     * cursor yields defValue. Number format, illegal state, illegal argument and SQLite exceptions
     * are printed and also yield defValue after the cursor is closed. Any other throwable closes
     * the cursor and propagates to the caller.
     */
    private static int queryIntSetting(ContentResolver resolver, String settingName, int defValue) {
        int retVal;
        Cursor c = null;
        try {
            c = resolver.query(vowifiSettingUri, new String[]{settingName}, null, null, null);
            if (c == null || c.getCount() <= 0) {
                retVal = defValue;
            } else {
                c.moveToFirst();
                retVal = c.getInt(c.getColumnIndex(settingName));
            }
            if (c == null) {
                return retVal;
            }
            c.close();
            return retVal;
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            if (c == null) {
                return defValue;
            }
            c.close();
            return defValue;
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
            if (c != null) {
                c.close();
            }
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            if (c != null) {
                c.close();
            }
        } catch (SQLiteException sle) {
            sle.printStackTrace();
            if (c != null) {
                c.close();
            }
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            throw th;
        }
        return defValue;
    }

    /**
     * Counts a network of any type, Wi-Fi included, so it returns true as soon as one reported
     * NetworkInfo is connected.
     */
    private boolean hasConnectedNetwork() {
        boolean isConnectionOn = false;
        NetworkInfo[] infos = this.connectivityManager.getAllNetworkInfo();
        if (infos != null) {
            for (NetworkInfo info : infos) {
                if (info != null && info.isConnected()) {
                    isConnectionOn = true;
                    break;
                }
            }
        }
        Log.i(TAG, "isAnyDataPresent, isConnectionOn = " + isConnectionOn);
        return isConnectionOn;
    }

    /**
     * Synchronized lazy creation ensures only one instance is built even if several threads call
     * it first at the same time.
     */
    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public int getCallState() {
        return this.callState.getCallState();
    }

    public int getCallState(int subId) {
        return this.callState.getCallState(subId);
    }

    /**
     * Checks run in a fixed order and the first match wins. An absent SIM gives type 61. Airplane
     * mode gives 21, but on a TLS slot only if Wi-Fi is also down and Wi-Fi calling is off. Mobile
     * data off gives 35, and every other case gives 36. For example, a non-TLS slot with airplane
     * mode off, mobile data off and sales code "CCT" returns type 35 carrying
     * internet_error_message.
     */
    public MessagingException getDetailedNetworkException(int slotId) {
        String disabledMessage;
        String message;
        Log.i(TAG, "getDetailedNetworkException slotId : " + slotId);
        if (isSimAbsentOnSlot(slotId)) {
            return MessagingException.obtain(61);
        }
        if (VolteUtility.isTlsKdoOnSlot(this.context, slotId)) {
            if (isAirplaneModeOn() && !isWiFiOn() && !isWifiCallingEnabled(this.context)) {
                Log.i(TAG, "airplanemodewifi");
                return MessagingException.obtain(21);
            }
        } else if (isAirplaneModeOn()) {
            return MessagingException.obtain(21);
        }
        String salescode = VolteUtility.getSalescodeDsds(this.context, slotId);
        if (VolteUtility.isTlsKdoOnSlot(this.context, slotId)) {
            if (!isMobileDataEnabled() && !isWiFiOn() && !isWifiCallingEnabled(this.context)) {
                Log.i(TAG, "mobiledata off wificalling off");
                return MessagingException.obtain(35, this.context.getString(R.string.network_disabled_error_tls));
            }
        } else if (!isMobileDataEnabled()) {
            if (salescode.equalsIgnoreCase("ATC")) {
                disabledMessage = this.context.getString(R.string.network_disabled_error_atc);
            } else if (salescode.equalsIgnoreCase("CCT")) {
                disabledMessage = this.context.getString(R.string.internet_error_message);
            } else {
                disabledMessage = this.context.getString(R.string.network_disabled_error);
            }
            return MessagingException.obtain(35, disabledMessage);
        }
        // The Verizon feature check takes precedence over any sales code; 9004 is formatted into
        // its network error text.
        if (DeviceConfig.isVerizonFeature(this.context)) {
            message = String.format(this.context.getString(R.string.network_error), 9004);
        } else if (salescode.equalsIgnoreCase("ATC")) {
            message = this.context.getString(R.string.dns_error_atc);
        } else if (!VolteUtility.isTlsKdoOnSlot(this.context, slotId)) {
            message = VolteUtility.getStringBasedOnSalesCode(this.context, "network_error", salescode, 9004);
        } else {
            message = this.context.getString(R.string.network_error_string_tls_long_term);
        }
        return MessagingException.obtain(36, message);
    }

    /**
     * Maps an exception type to a string resource: 21 gives an airplane-mode string, 61 gives a
     * SIM-absent string, and any other type gives the generic network error. The unified variants
     * are chosen for sales code "ATC" or, for SIM absence, a TLS slot.
     */
    public int getDetailedNetworkExceptionGenericStringId(MessagingException exception, int slotId) {
        int exceptionType = exception.getExceptionType();
        if (exceptionType == 21) {
            String salesCode = VolteUtility.getSalescodeDsds(this.context, slotId);
            if (salesCode.equalsIgnoreCase("ATC") || VolteUtility.isTlsKdoOnSlot(this.context, slotId)) {
                return R.string.errmsg_airplane_mode_on_unified;
            }
            return R.string.errmsg_airplane_mode_on;
        } else if (exceptionType != 61) {
            return R.string.network_error_generic;
        } else {
            if (VolteUtility.isTlsKdoOnSlot(this.context, slotId)) {
                return R.string.errmsg_sim_absent_unified;
            }
            return R.string.errmsg_sim_absent;
        }
    }

    /**
     * Follows the same type branching as the resource-id mapping but returns text. For types other
     * than 21 and 61, the caller's errorCode is formatted into the Verizon or sales-code based
     * network error. Unlike getDetailedNetworkException, this path has no TLS-specific long-term
     * message.
     */
    public String getDetailedNetworkExceptionString(MessagingException exception, int errorCode, int slotId) {
        String salesCode = VolteUtility.getSalescodeDsds(this.context, slotId);
        int exceptionType = exception.getExceptionType();
        String err;
        if (exceptionType == 21) {
            if (salesCode.equalsIgnoreCase("ATC") || VolteUtility.isTlsKdoOnSlot(this.context, slotId)) {
                err = this.context.getString(R.string.errmsg_airplane_mode_on_unified);
            } else {
                err = this.context.getString(R.string.errmsg_airplane_mode_on);
            }
        } else if (exceptionType != 61) {
            if (DeviceConfig.isVerizonFeature(this.context)) {
                err = String.format(this.context.getString(R.string.network_error), Integer.valueOf(errorCode));
            } else if (salesCode.equalsIgnoreCase("ATC")) {
                err = this.context.getString(R.string.dns_error_atc);
            } else {
                err = VolteUtility.getStringBasedOnSalesCode(this.context, "network_error", salesCode, errorCode);
            }
        } else if (VolteUtility.isTlsKdoOnSlot(this.context, slotId)) {
            err = this.context.getString(R.string.errmsg_sim_absent_unified);
        } else {
            err = this.context.getString(R.string.errmsg_sim_absent);
        }
        return err;
    }

    public String getIccid() throws MessagingException {
        return this.callState.getIccid();
    }

    public String getIccid(int subId) throws MessagingException {
        return this.callState.getIccid(subId);
    }

    public String getMdn() throws MessagingException {
        return this.callState.getMdn();
    }

    public String getMdn(int subId) throws MessagingException {
        return this.callState.getMdn(subId);
    }

    public ConnectivityManager getNativeConnectivityManager() {
        return this.connectivityManager;
    }

    public String getNetworkOperatorName() {
        return this.callState.getNetworkOperatorName();
    }

    public String getNetworkOperatorName(int subId) {
        return this.callState.getNetworkOperatorName(subId);
    }

    /**
     * Uses a fresh TelephonyManager from the context instead of CallState's, returning null when
     * the service is unavailable.
     */
    public String getSimOperator() {
        String operator = null;
        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
        if (telephonyManager != null) {
            operator = telephonyManager.getSimOperator();
        }
        Log.i(TAG, "getSimOperator : " + operator);
        return operator;
    }

    public String getSimOperator(int subId) {
        return this.callState.getSimOperator(subId);
    }

    public String getSimOperatorName() {
        String simOperatorName = null;
        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
        if (telephonyManager != null) {
            simOperatorName = telephonyManager.getSimOperatorName();
        }
        return simOperatorName;
    }

    public String getSimOperatorName(int subId) {
        return this.callState.getSimOperatorName(subId);
    }

    public boolean isAirplaneModeOn() {
        return this.airplaneModeOn;
    }

    /**
     * Returns false whenever the SIM is absent, even if Wi-Fi is connected; otherwise any
     * connected network counts.
     */
    public boolean isAnyDataPresent() {
        Log.i(TAG, "isAnyDataPresent");
        if (isSimAbsent()) {
            return false;
        }
        return hasConnectedNetwork();
    }

    /**
     * Only the SIM check is per subscription; the connected-network check still spans all networks
     * on the device.
     */
    public boolean isAnyDataPresent(int subId) {
        Log.i(TAG, "isAnyDataPresent(subId), subId = " + subId);
        if (isSimAbsent(subId)) {
            return false;
        }
        return hasConnectedNetwork();
    }

    /**
     * Looks up the subscriptions in slots 0 and 1 and tests for the idle call state (0). For
     * example, a call on slot 0 (off-hook, 2) with slot 1 idle still returns true.
     */
    public boolean isAnySimCallStateIdle() {
        int simId1 = SubscriptionManagerUtil.getSubscriptionId(0);
        int simId2 = SubscriptionManagerUtil.getSubscriptionId(1);
        if (getCallState(simId1) == 0 || getCallState(simId2) == 0) {
            return true;
        }
        return false;
    }

    public boolean isAnySimCallStateOffHook() {
        int simId1 = SubscriptionManagerUtil.getSubscriptionId(0);
        int simId2 = SubscriptionManagerUtil.getSubscriptionId(1);
        if (getCallState(simId1) == 2 || getCallState(simId2) == 2) {
            return true;
        }
        return false;
    }

    public boolean isAnySimCallStateRinging() {
        int simId1 = SubscriptionManagerUtil.getSubscriptionId(0);
        int simId2 = SubscriptionManagerUtil.getSubscriptionId(1);
        if (getCallState(simId1) == 1 || getCallState(simId2) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Data counts as available only when the APN connection is up and NetworkState reports an
     * ongoing network request; either alone returns false.
     */
    public boolean isDataAndApnAvailable() {
        Log.i(TAG, "isMobileDataPresent = apn:" + this.apnEnabled + " onGoingRequestNetwork=" + this.networkState.isOngoingrequestNetwork() + " final:" + (this.apnEnabled && this.networkState.isOngoingrequestNetwork()));
        return this.apnEnabled && this.networkState.isOngoingrequestNetwork();
    }

    /**
     * Slot 0 is checked first, so if it is a TLS slot, slot 1 is never examined. On a TLS slot,
     * airplane mode, an absent SIM on that slot, or network type 18 on the default manager all
     * return false before the setting is read. Otherwise the mobile_data global setting decides,
     * and a missing value counts as enabled. If reading it throws, the ro.com.android.mobiledata
     * property decides, also defaulting to "true".
     */
    public boolean isMobileDataEnabled() {
        boolean retVal;
        // network type 18: IWLAN
        if (VolteUtility.isTlsKdoOnSlot(this.context, 0)) {
            if (isAirplaneModeOn() || isSimAbsentOnSlot(0) || 18 == ((TelephonyManager) this.context.getSystemService("phone")).getNetworkType()) {
                return false;
            }
        } else if (VolteUtility.isTlsKdoOnSlot(this.context, 1)) {
            if (isAirplaneModeOn() || isSimAbsentOnSlot(1) || 18 == ((TelephonyManager) this.context.getSystemService("phone")).getNetworkType()) {
                return false;
            }
        } else if (isAirplaneModeOn()) {
            return false;
        } else {
            if (isSimAbsent()) {
                return false;
            }
        }
        try {
            retVal = Settings.Global.getInt(this.context.getContentResolver(), "mobile_data", 1) != 0;
            Log.i(TAG, "isMobileDataEnabled= " + retVal);
        } catch (Exception e) {
            e.printStackTrace();
            retVal = "true".equalsIgnoreCase(SemSystemProperties.get("ro.com.android.mobiledata", "true"));
            Log.i(TAG, "isMobileDataEnabled: system property ro.com.android.mobiledata retVal= " + retVal);
        }
        return retVal;
    }

    /**
     * These four types are exactly the ones getDetailedNetworkException can return.
     */
    public boolean isPersistentNetworkError(int exceptionType) {
        return exceptionType == 21 || exceptionType == 61 || exceptionType == 35 || exceptionType == 36;
    }

    public boolean isRoaming() {
        return this.callState.isRoaming();
    }

    public boolean isSimAbsent() {
        return this.callState.isSimAbsent();
    }

    public boolean isSimAbsent(int subId) {
        return this.callState.isSimAbsent(subId);
    }

    public boolean isSimAbsentOnSlot(int slotId) {
        return this.callState.isSimAbsentOnSlot(slotId);
    }

    public boolean isSimLoaded(int slotIndex) {
        return this.callState.isSimLoaded(slotIndex);
    }

    public boolean isSimTurnoff(int slotIndex) {
        return this.callState.isSimTurnoff(slotIndex);
    }

    /**
     * Returns true only when a call is not idle and no usable data path was found. If Wi-Fi is
     * off, or ePDG is unsupported and this is not an SPG command, data counts as usable only when
     * mobile data is enabled and the subscription is on LTE (13). Otherwise a connected Wi-Fi
     * network counts as usable. For example, during a call with Wi-Fi off on a 3G network,
     * checkLte is false and the result is true.
     */
    public boolean isSrLteDataOff(boolean isSpgcommand, int subId) {
        boolean checkLte;
        Log.i(TAG, "isSrLteDataOff, isSpgcommand = " + isSpgcommand);
        if (!this.wifiOn || (!DeviceConfig.isEpdgSupported() && !isSpgcommand)) {
            TelephonyManager telephoneManager = (TelephonyManager) this.context.getSystemService("phone");
            telephoneManager.getNetworkType();
            Log.i(TAG, "isSrLteDataOff, TelephoneManager, SubscriptionManagerUtil.getDefaultDataSubscriptionId() = " + SubscriptionManagerUtil.getDefaultDataSubscriptionId());
            TelephonyManager subTelephonyManager = telephoneManager.createForSubscriptionId(subId);
            Log.i(TAG, "isSrLteDataOff, TelephoneManager, getNetworkType(sub id = " + subId + " ) = " + subTelephonyManager.getNetworkType());
            int networkType = subTelephonyManager.getNetworkType();
            // network type 13: LTE
            if (isMobileDataEnabled() && 13 == networkType) {
                checkLte = true;
            } else {
                checkLte = false;
            }
            Log.i(TAG, "##getNetworkType=" + networkType + " ##dataAvailable=" + checkLte);
        } else {
            // network type 1: Wi-Fi
            NetworkInfo netInfo = this.connectivityManager.getNetworkInfo(1);
            if (netInfo == null) {
                checkLte = false;
            } else {
                checkLte = netInfo.isConnected();
            }
            Log.i(TAG, "##dataAvailable=" + checkLte + " wifiOn=" + this.wifiOn);
        }
        // Uses the default manager's call state, not the call state of the subscription passed in.
        return getCallState() != 0 && !checkLte;
    }

    public boolean isWiFiOn() {
        return this.wifiOn;
    }

    /**
     * The global setting is checked first; the provider query is consulted only when the global
     * value is not 1, and either source reporting 1 enables Wi-Fi calling.
     */
    public boolean isWifiCallingEnabled(Context context) {
        if (Settings.Global.getInt(context.getContentResolver(), "wifi_call_enable", 0) == 1) {
            Log.i(TAG, "Wi-Fi Calling is Enabled");
            return true;
        } else if (queryIntSetting(context.getContentResolver(), "wifi_call_enable", 0) == 1) {
            Log.i(TAG, "Wi-Fi Calling is Enabled");
            return true;
        } else {
            Log.i(TAG, "Wi-Fi Calling is Disabled");
            return false;
        }
    }

    @Override // com.samsung.vvm.connectivity.INetworkCallBack
    public void onAirplaneModeChange(boolean airplanemode) {
        // The flag is stored before listeners run, so a listener that calls isAirplaneModeOn sees
        // the new value.
        this.airplaneModeOn = airplanemode;
        Iterator<IConnectivityCallBack> it = this.callbacks.iterator();
        while (it.hasNext()) {
            it.next().onAirplaneModeChanged(this.airplaneModeOn);
        }
        this.dumpManager.add(DumpManager.CONN_AIRPLANE, Boolean.toString(this.airplaneModeOn));
    }

    @Override // com.samsung.vvm.connectivity.INetworkCallBack
    public void onChangeCleanUp() {
        resetState();
    }

    @Override // com.samsung.vvm.connectivity.INetworkCallBack
    public void onDataChange() {
        Iterator<IConnectivityCallBack> it = this.callbacks.iterator();
        while (it.hasNext()) {
            it.next().onDataChange(this.apnEnabled);
        }
        Log.i(TAG, " " + toString());
    }

    @Override // com.samsung.vvm.connectivity.INetworkCallBack
    public void onMobileDataIconChangeInWifi() {
        if (isWiFiOn()) {
            Iterator<IConnectivityCallBack> it = this.callbacks.iterator();
            while (it.hasNext()) {
                IConnectivityCallBack mobileDataCallBack = it.next();
                if (VolteUtility.isTlsKdoOnSlot(this.context, 0) || VolteUtility.isTlsKdoOnSlot(this.context, 1)) {
                    if ((isWiFiOn() && isWifiCallingEnabled(this.context) && !isMobileDataEnabled()) || DeviceConfig.isEpdgSupported()) {
                        mobileDataCallBack.onMobileDataIconChangeInWifi(true);
                    } else {
                        mobileDataCallBack.onMobileDataIconChangeInWifi(isMobileDataEnabled());
                    }
                } else if (DeviceConfig.isEpdgSupported()) {
                    mobileDataCallBack.onMobileDataIconChangeInWifi(true);
                } else {
                    mobileDataCallBack.onMobileDataIconChangeInWifi(isMobileDataEnabled());
                }
            }
            Log.i(TAG, " " + toString());
        }
    }

    @Override // com.samsung.vvm.connectivity.INetworkCallBack
    public void onNetInfoUpdate(NetworkInfo networkInfo) {
        // A null update means no connection, so apnEnabled is cleared and the dump written without
        // recording type or state details.
        if (networkInfo == null) {
            this.apnEnabled = false;
            this.dumpManager.add(DumpManager.CONN_APNENABLE, Boolean.toString(this.apnEnabled));
            this.dumpManager.dump();
            return;
        }
        this.dumpManager.add(DumpManager.CONN_TYPE, networkInfo.getTypeName());
        this.dumpManager.add(DumpManager.CONN_SUBTYPE, networkInfo.getSubtypeName());
        this.dumpManager.add(DumpManager.CONN_STATE, networkInfo.getState().toString());
        this.dumpManager.add(DumpManager.CONN_EXTRA, networkInfo.getExtraInfo());
        this.dumpManager.add(DumpManager.CONN_AVAIABLE, Boolean.toString(networkInfo.isAvailable()));
        try {
            Log.i(TAG, "mApnEnabled=" + this.apnEnabled + " checkDataConnStatus NetworkInfo >>" + networkInfo.toString() + " connected >>" + networkInfo.isConnected());
            this.apnEnabled = networkInfo.isConnected();
            this.dumpManager.add(DumpManager.CONN_APNENABLE, Boolean.toString(this.apnEnabled));
        } finally {
            Log.i(TAG, "mApnEnabled=" + this.apnEnabled);
            this.dumpManager.dump();
        }
    }

    @Override // com.samsung.vvm.connectivity.IPhoneStateCallBack
    public void onStateChange(int state) {
        Iterator<IConnectivityCallBack> it = this.callbacks.iterator();
        while (it.hasNext()) {
            it.next().onCallStateChanged(state);
        }
        this.dumpManager.add(DumpManager.CONN_PHONESTATE, Integer.toString(state));
    }

    @Override // com.samsung.vvm.connectivity.INetworkCallBack
    public void onWiFiChange(NetworkInfo networkInfo) {
        boolean connected = true;
        // A null NetworkInfo is treated the same as a disconnected one.
        if (networkInfo == null || !networkInfo.isConnected()) {
            connected = false;
        }
        this.wifiOn = connected;
        Iterator<IConnectivityCallBack> it = this.callbacks.iterator();
        while (it.hasNext()) {
            it.next().onWiFiChange(this.wifiOn);
        }
        this.dumpManager.add(DumpManager.CONN_WIFI, Boolean.toString(this.wifiOn));
    }

    /**
     * Does not check for duplicates; unregister removes one occurrence at a time.
     */
    public void register(IConnectivityCallBack callback) {
        this.callbacks.add(callback);
    }

    public void setNetCapability(int networkCapability) {
        this.networkState.setNetCapability(networkCapability);
    }

    public void startNetwork(int networkCapablity) {
        this.networkState.startNetwork(networkCapablity);
    }

    public void stopNetwork(int networkCapablity) {
        // The capability is set first so that stopUsingNetwork releases the network for the
        // requested capability.
        setNetCapability(networkCapablity);
        this.networkState.stopUsingNetwork();
    }

    @Override
    public String toString() {
        // Used by the notification methods to log the three connectivity flags after each change.
        return "\n >> " + (" mIsWiFiOn : " + this.wifiOn) + (" , mApnEnabled : " + this.apnEnabled) + (" , mAirplaneModeOn : " + this.airplaneModeOn) + " << \n";
    }

    public void unregister(IConnectivityCallBack callback) {
        this.callbacks.remove(callback);
    }
}
