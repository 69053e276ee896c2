/*
 * Static registry that hands out carrier protocol implementations, messaging commands and
 * preference stores for voicemail accounts. initProtocolManager must run first: it maps SIM slots
 * to account ids, obtains the three preference singletons, builds one protocol per carrier through
 * ProtocolFactory and seeds preference defaults. After that, getProtocol and getMessagingCommand
 * choose an implementation from the account's transport type. Google Fi and TMO device checks
 * override that type in getProtocol, and a sales-code lookup on the account's SIM slot is used
 * when the type matches no case. getPreference routes an account id to the SIM1, SIM2 or
 * no-account store.
 */
package com.samsung.vvm.factory;

import android.annotation.SuppressLint;
import android.content.Context;

import com.samsung.vvm.AccountCache;
import com.samsung.vvm.Controller;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.att.volte.messaging.command.AttMessagingCommand;
import com.samsung.vvm.carrier.vzw.volte.PreferenceImplNoAccount;
import com.samsung.vvm.carrier.vzw.volte.PreferenceImplSim1;
import com.samsung.vvm.carrier.vzw.volte.PreferenceImplSim2;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.carrier.vzw.volte.messaging.command.VzwMessagingCommand;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.ServiceProvider;
import com.samsung.vvm.messaging.DefaultMessagingCommand;
import com.samsung.vvm.messaging.IMessagingCommand;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

public class ProtocolManager {

    private static final String TAG = "UnifiedVVM_ProtocolManager";

    /**
     * One shared instance per carrier, created by initProtocols and null until initProtocolManager
     * has run; every getProtocol caller receives these same objects.
     */
    @SuppressLint("StaticFieldLeak")
    private static DefaultProtocolAbsImpl vzwProtocol  = null;
    @SuppressLint("StaticFieldLeak")
    private static DefaultProtocolAbsImpl attProtocol  = null;
    @SuppressLint("StaticFieldLeak")
    private static DefaultProtocolAbsImpl tmoProtocol  = null;

    private static DefaultProtocolAbsImpl googleFiProtocol = null;

    /**
     * Assigned in initProtocolManager and returned by getPreference, so they stay null before
     * initialization.
     */
    private static IPreference preferenceSim1 = null;
    private static IPreference preferenceSim2 = null;
    private static IPreference preferenceNoAccount = null;

    /**
     * accountId for Preference files, sim1 and sim2 only
     * Account of SIM1 Preference ID
     */
    private static long accountIdForSim1;
    /**
     * accountId for Preference files, sim1 and sim2 only
     * Account of SIM2 Preference ID
     */
    private static long accountIdForSim2;

    /**
     * Builds each carrier implementation once with the same context and callback; the factory
     * subclass passed in decides the concrete type.
     */
    private static void initProtocols(Context context, Controller.LegacyListener callback) {
        googleFiProtocol = ProtocolFactory.createProtocol(context, callback, new GoogleFiProtocolFactory());
        attProtocol = ProtocolFactory.createProtocol(context, callback, new AttProtocolFactory());
        tmoProtocol = ProtocolFactory.createProtocol(context, callback, new TmoProtocolFactory());
        vzwProtocol = ProtocolFactory.createProtocol(context, callback, new VzwProtocolFactory());
    }

    /**
     * Get Transport protocol using common methods for protocol and provider.
     *
     * @param slotIndex SIM slot used to look up the sales code
     */
    private static DefaultProtocolAbsImpl getDefaultProtocol2(int slotIndex) {
        DefaultProtocolAbsImpl defaultTransport;
        Log.i(TAG, "getDefaultProtocol(subId)  isVerizonFeature = " + DeviceConfig.isVerizonFeature(Vmail.getAppContext()));
        // Checked in the order Google Fi, Verizon feature flag, TMO device, then the slot's parent
        // sales code. Only an exact "ATT" match selects attProtocol, and any other code falls back
        // to vzwProtocol.
        if (VolteUtility.isGoogleFi()) {
            defaultTransport = googleFiProtocol;
        } else if (DeviceConfig.isVerizonFeature(Vmail.getAppContext())) {
            defaultTransport = vzwProtocol;
       } else if (VolteUtility.isTMODevice()) {
            defaultTransport = ProtocolManager.tmoProtocol;
        } else {
            String salescode = Carrier.getParentSalesCode(slotIndex);
            Log.i(TAG, "getDefaultProtocol, salescode = " + salescode);
            if (salescode.equals("ATT"))
                defaultTransport = attProtocol;
            else
                defaultTransport = vzwProtocol;
        }

        return defaultTransport;
    }

    /**
     * Restores every stored account and records its id against its phoneId slot, so getPreference
     * can later route ids to the SIM1 or SIM2 store. A null array or null entries are skipped, and
     * when two accounts share a slot the last one restored wins.
     */
    private static void initAccountIds(Context context) {
        Log.i(TAG, "initAccountIds");
        final Account[] accounts =
            com.samsung.vvm.common.provider.Account.restoreAccounts(context);
        if (accounts != null) {
            for (final Account account : accounts) {
                if (account != null) {
                    long accountId = account.mId;
                    int subId = account.subId;
                    int slotIndex = account.phoneId;
                    Log.i(TAG, "accountId = " + accountId + ", subId = " + subId + ", slotIndex = " + slotIndex);
                    updateAccountIdForPreference(accountId, slotIndex);
                }
            }
        }
    }

    public static IMessagingCommand getMessagingCommand(final long accountId) {
        Log.i(TAG, "getMessagingCommand, accountId = " + accountId);
        final int type = ServiceProvider.getTransportFromType(AccountCache.getAccountType(accountId));
        Log.i(TAG, "getMessagingCommand, type = " + type);
        // Type 3 gives the default command, 2 the Vzw command and 4 the Att command; any other
        // type resolves the account's SIM slot and chooses by sales code.
        switch(type) {
            case 3:
                return new DefaultMessagingCommand(accountId);
            case 2:
                return new VzwMessagingCommand(accountId);
            case 4:
                return new AttMessagingCommand(accountId);
            default:
                Context context = com.samsung.vvm.Vmail.getAppContext();
                Account account = com.samsung.vvm.common.provider.Account.restoreAccountWithId(context, accountId);
                // Stays -1 when the account can't be restored. Otherwise it takes the slot index
                // of the account's subscription, or the account's phoneId when that lookup returns
                // -1.
                int subscriptionId = -1;
                if (account != null) {
                    int subscriptionIdOfAccount = account.subId;
                    int index = SubscriptionManagerUtil.getSimSlotIndex(subscriptionIdOfAccount);
                    subscriptionId = index == -1 ? account.phoneId : index;
                }
                Log.i(TAG, "getMessagingCommand fall through");
                String salescode = Carrier.getParentSalesCode(subscriptionId);
                // Only "ATT" selects the Att command; "VZW" and every other code, including an
                // unrecognised one, get the Vzw command.
                switch (salescode) {
                    case "ATT":
                        return new AttMessagingCommand(accountId);
                    case "VZW": // fall through
                    default:
                        return new VzwMessagingCommand(accountId);

                }


        }
    }

    public static IPreference getPreference(final long accountId) {
        Log.i(TAG, "getPreference accountID : " + accountId + ", sAccountIdForSim1 = " + accountIdForSim1 + ", sAccountIdForSim2 = " + accountIdForSim2);
        // SIM1 is compared first, so if both SIM ids hold the same value the SIM1 store wins. Both
        // ids are 0 until updateAccountIdForPreference sets them, so accountId 0 matches SIM1
        // then. Ids matching neither go to the no-account store.
        if (accountIdForSim1 == accountId) {
            return preferenceSim1;
        }
        if (accountIdForSim2 == accountId) {
            return preferenceSim2;
        }
        return preferenceNoAccount;
    }

    public static DefaultProtocolAbsImpl getProtocol(final long accountId) {
        final int accountType = AccountCache.getAccountType(accountId);
        final int type = ServiceProvider.getTransportFromType(accountType);
        Log.i(TAG, "getProtocol, accountId = " + accountId + ", type = " + type + ", thread = " + Thread.currentThread().getName());
        DefaultProtocolAbsImpl defaultTransport;
        // The Google Fi and TMO device checks override the account's transport type entirely;
        // otherwise type 4 gives attProtocol, 2 and 3 give vzwProtocol and 5 gives tmoProtocol.
        if (VolteUtility.isGoogleFi()) {
            defaultTransport = googleFiProtocol;
        } else if (VolteUtility.isTMODevice()) {
            defaultTransport = tmoProtocol;
        } else {
            switch (type) {
                case 4:
                    defaultTransport = attProtocol;

                    break;
                case 2:
                case 3:
                    defaultTransport = vzwProtocol;
                    break;
                case 5:
                    defaultTransport = tmoProtocol;
                    break;
                default:
                    // Unmatched types resolve the SIM slot as getMessagingCommand does: -1 if the
                    // account is missing, or phoneId if the subscription lookup returns -1. The
                    // result is then passed to getDefaultProtocol2.
                    final Account account;
                    {
                        Context context = Vmail.getAppContext();
                        account =
                            com.samsung.vvm.common.provider.Account.restoreAccountWithId(context, accountId);
                    }
                    int subId = -1;
                    if (account != null) {
                        int subscriptionId = account.subId;
                        int index = SubscriptionManagerUtil.getSimSlotIndex(subscriptionId);
                        subId = index == -1 ? account.phoneId : index;
                    }
                    defaultTransport = getDefaultProtocol2(subId);
                    break;

            }
        }

        return defaultTransport;

    }

    /**
     * Same selection as getProtocol(long), but the fallback uses the caller's subId directly
     * instead of restoring the account. A -1 slot lookup is passed on without any phoneId
     * fallback.
     */
    public static DefaultProtocolAbsImpl getProtocol(final long accountId, int subId) {
        final int type = AccountCache.getAccountType(accountId);

        Log.i(TAG, "getProtocol, accountId = " + accountId + ", subId = " + subId + ", accounttype = " + type);
        DefaultProtocolAbsImpl defaultTransport;
        if (VolteUtility.isGoogleFi()) {
            defaultTransport = googleFiProtocol;
        } else if (VolteUtility.isTMODevice()) {
            defaultTransport = tmoProtocol;
        }
        else {
            int imageType = ServiceProvider.getTransportFromType(type);
            Log.i(TAG, "type=" + imageType);
            switch (imageType) {
                case 4:
                    defaultTransport = attProtocol;
                    break;
                case 2:
                case 3:
                    defaultTransport = vzwProtocol;
                    break;
                case 5:
                    defaultTransport = tmoProtocol;
                    break;
                default:
                    int index = SubscriptionManagerUtil.getSimSlotIndex(subId);
                    defaultTransport = getDefaultProtocol2(index);
                    break;

            }
        }

        return defaultTransport;
    }

    /**
     * Runs in a fixed order: account ids are mapped, preference singletons fetched, protocols
     * built, then initDefaults is called with slots 0, 1 and -1. Calling it again rebuilds every
     * protocol object and reruns initDefaults. It is synchronized so concurrent callers don't
     * interleave these assignments.
     */
    public static synchronized void initProtocolManager(Context context, Controller.LegacyListener callback) {
        initAccountIds(context);
        preferenceSim1 = PreferenceImplSim1.getInstance(context);
        preferenceSim2 = PreferenceImplSim2.getInstance(context);
        preferenceNoAccount = PreferenceImplNoAccount.getInstance(context);

        initProtocols(context, callback);

        preferenceSim1.initDefaults(0);
        preferenceSim2.initDefaults(1);
        preferenceNoAccount.initDefaults(-1);
    }

    /**
     * This method is used to determine whether the given mailbox is a volte mailbox.
     *
     * @return true if volte
     */
    public static boolean isVolteVoiceMail(final long accountId) {
        // True only for transport types 2 and 4; every other type, including 3, returns false.
        long type = ServiceProvider.getTransportFromType(AccountCache.getAccountType(accountId));
        return ((type == 2L) || (type == 4L));
    }

    /**
     * @param slotIndex only used for Sim1 and Sim2 preference
     */
    public static void updateAccountIdForPreference(long accountId, int slotIndex) {
        Log.i(TAG, "updateAccountIdForPreference, accountId = " + accountId + ", slotIndex = " + slotIndex);
        // Ignores an accountId of -1 and any slot other than 0 or 1, so (42, 1) sets the SIM2 id
        // while (42, -1) changes nothing. A later call for the same slot overwrites the earlier
        // id.
        if (slotIndex == 0 && accountId != -1L) {
            accountIdForSim1 = accountId;
        } else if (slotIndex == 1 && accountId != -1L) {
            accountIdForSim2 = accountId;
        }
    }
}
