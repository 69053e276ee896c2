/*
 * Forwards voicemail sync, greeting, password, read-state and acknowledgement requests to the
 * central message store service of a SIM slot. Every call passes through the private send helper,
 * which gets the slot's service from MStoreServiceWrapper, starts a rebind when none is connected,
 * and turns a remote failure into null. Calls keyed by line numbers pick their slot from the first
 * number, falling back to 0. Calls keyed by message ids go to each connected slot out of
 * SLOT_COUNT. Overloads taking an explicit slot skip the number lookup, and only
 * getCurrentGreetingType and getPassword return the service's reply.
 */
package com.samsung.vvm.carrier.tmo.volte.cmstore;

import android.os.RemoteException;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.utils.SubscriptionManagerUtil;
import com.sec.ims.ICentralMsgStoreService;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sends requests to the cloud message store service of a SIM slot. Requests by line number go to
 * the slot of that number (slot 0 when no slot matches); requests by message id go to every
 * connected slot, since an id carries no slot. Replies arrive as broadcasts (MStoreServiceReceiver).
 */
public class MStoreManager implements IMStoreManager {
    private static final String TAG = "UnifiedVVM_" + MStoreManager.class.getSimpleName();
    /**
     * Bounds the loop in sendToConnectedSlots, so only slots 0 and 1 are ever tried there.
     */
    private static final int SLOT_COUNT = 2;

    /**
     * Created lazily under the class lock; the manager holds no per-call state, so one shared
     * instance serves every caller.
     */
    private static MStoreManager sInstance;

    /**
     * Wraps one remote call as a lambda so send can share the connection check and error handling;
     * calls with no reply use Void and return null.
     */
    private interface Request<T> {
        T send(ICentralMsgStoreService service) throws RemoteException;
    }

    private MStoreManager() {
    }

    public static synchronized MStoreManager getInstance() {
        if (sInstance == null) {
            sInstance = new MStoreManager();
        }
        return sInstance;
    }

    public static void checkAndBindService(int slot) {
        MStoreServiceWrapper.getInstance().reconnectService(slot);
    }

    /**
     * Runs one request on the slot's service. Without a connection the request is dropped and a
     * bind is started for later requests; a remote failure is logged. Both give null.
     */
    private <T> T send(int slot, String what, Request<T> request) {
        ICentralMsgStoreService service = MStoreServiceWrapper.getInstance().getService(slot);
        if (service == null) {
            SemLog.e(TAG, what + ": service not connected for slot " + slot);
            // The bind only helps later requests, because this one is not retried; the caller gets
            // null, the same result as a RemoteException.
            checkAndBindService(slot);
            return null;
        }
        SemLog.i(TAG, what + " slot=" + slot);
        try {
            return request.send(service);
        } catch (RemoteException e) {
            SemLog.e(TAG, what + " failed for slot " + slot + ": " + e);
            return null;
        }
    }

    private void sendToConnectedSlots(String what, Request<Void> request) {
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            // Disconnected slots are skipped here rather than passed to send, so these broadcast
            // calls never start a rebind.
            if (MStoreServiceWrapper.getInstance().isConnected(slot)) {
                send(slot, what, request);
            }
        }
    }

    private static int slotOf(String msisdn) {
        int slot = SubscriptionManagerUtil.getSlotFromNumber(msisdn);
        // An unmatched number gives a negative slot, e.g. -1 for a number on neither SIM, and that
        // maps to slot 0.
        return slot < 0 ? 0 : slot;
    }

    private static int slotOf(List<String> msisdns) {
        // Only the first number decides the slot, e.g. ["111","222"] goes to the slot of "111"
        // even when "222" is on slot 1; an empty list uses slot 0.
        return msisdns.isEmpty() ? 0 : slotOf(msisdns.get(0));
    }

    @Override
    public String getCurrentGreetingType(String tmoAccount) {
        // A null result means either no connected service or a failed remote call, not necessarily
        // that no greeting type is set.
        return send(slotOf(tmoAccount), "getCurrentGreetingType", s -> s.getCurrentGreetingType(tmoAccount));
    }

    @Override
    public void startFullSync(ArrayList<String> tmoAccounts) {
        // The interface form derives the slot from the accounts; callers that already know the
        // slot use the overload below.
        startFullSync(tmoAccounts, slotOf(tmoAccounts));
    }

    public void startFullSync(ArrayList<String> tmoAccounts, int slot) {
        send(slot, "startFullSync", s -> {
            s.startFullSync(tmoAccounts);
            return null;
        });
    }

    @Override
    public void startDeltaSync(ArrayList<String> tmoAccounts) {
        startDeltaSync(tmoAccounts, slotOf(tmoAccounts));
    }

    public void startDeltaSync(ArrayList<String> tmoAccounts, int slot) {
        send(slot, "startDeltaSync", s -> {
            s.startDeltaSync(tmoAccounts);
            return null;
        });
    }

    @Override
    public void setVoicemailToTextEmailAddress(String tmoAccount, long subscriberId, String emailSMS,
                                               String emailMMS) {
        send(slotOf(tmoAccount), "setVoicemailToTextEmailAddress", s -> {
            s.setVoicemailToTextEmailAddress(tmoAccount, subscriberId, emailSMS, emailMMS);
            return null;
        });
    }

    public void setVoicemailTranslation(String tmoAccount, String type, String language, int slot) {
        send(slot, "setVoicemailTranslation", s -> {
            s.setVoicemailTranslation(tmoAccount, type, language);
            return null;
        });
    }

    @Override
    public void setNutValue(String tmoAccount, long subscriberId, boolean nut) {
        send(slotOf(tmoAccount), "setNutValue", s -> {
            s.setNutValue(tmoAccount, subscriberId, nut);
            return null;
        });
    }

    @Override
    public void setPassword(String tmoAccount, String password, String accountName) {
        send(slotOf(tmoAccount), "setPassword", s -> {
            s.setPassword(tmoAccount, password, accountName);
            return null;
        });
    }

    @Override
    public String getPassword(String tmoAccount) {
        // A null result can mean an unbound slot or a remote failure, in addition to any null the
        // service itself returns.
        return send(slotOf(tmoAccount), "getPassword", s -> s.getPassword(tmoAccount));
    }

    @Override
    public void setVVMActivation(String tmoAccount, long subscriberId, boolean isActive) {
        send(slotOf(tmoAccount), "setVVMActivation", s -> {
            s.setVVMActivation(tmoAccount, subscriberId, isActive);
            return null;
        });
    }

    /**
     * id is the greeting's attachment (or account) row; mimeType, fileName and filePath describe
     * the recording and are null when a default greeting is chosen.
     */
    @Override
    public void setGreeting(String tmoAccount, int greetingType, long id, String mimeType,
                            String fileName, String filePath, long duration) {
        send(slotOf(tmoAccount), "setGreeting", s -> {
            s.setGreeting(tmoAccount, greetingType, id, mimeType, fileName, filePath, duration);
            return null;
        });
    }

    @Override
    public void deleteGreeting(long[] messageIds) {
        // The same ids are sent to each connected slot, because the id alone gives no way to
        // choose one.
        sendToConnectedSlots("deleteGreeting", s -> {
            s.deleteGreeting(messageIds);
            return null;
        });
    }

    @Override
    public void downloadAccountInfo(ArrayList<String> tmoAccounts) {
        downloadAccountInfo(tmoAccounts, slotOf(tmoAccounts));
    }

    public void downloadAccountInfo(ArrayList<String> tmoAccounts, int slot) {
        send(slot, "downloadAccountInfo", s -> {
            s.downloadAccountInfo(tmoAccounts);
            return null;
        });
    }

    @Override
    public void makeVoicemailRead(long[] messageIds) {
        sendToConnectedSlots("makeVoicemailRead", s -> {
            s.makeVoicemailRead(messageIds);
            return null;
        });
    }

    @Override
    public void makeVoicemailUnRead(long[] messageIds) {
        sendToConnectedSlots("makeVoicemailUnRead", s -> {
            s.makeVoicemailUnRead(messageIds);
            return null;
        });
    }

    @Override
    public void deleteVoiceMail(long[] messageIds) {
        sendToConnectedSlots("deleteVoiceMail", s -> {
            s.deleteVoiceMail(messageIds);
            return null;
        });
    }

    @Override
    public void refresh() {
        sendToConnectedSlots("refresh", s -> {
            s.refresh();
            return null;
        });
    }

    /**
     * Unlike refresh(), this targets a single slot and triggers a bind when that slot is not
     * connected.
     */
    public void refresh(int slot) {
        send(slot, "refresh", s -> {
            s.refresh();
            return null;
        });
    }

    @Override
    public void stopSync(ArrayList<String> tmoAccounts) {
        stopSync(tmoAccounts, slotOf(tmoAccounts));
    }

    public void stopSync(ArrayList<String> tmoAccounts, int slot) {
        send(slot, "stopSync", s -> {
            s.stopSync(tmoAccounts);
            return null;
        });
    }

    @Override
    public void wipeOutMessage(ArrayList<String> tmoAccounts) {
        wipeOutMessage(tmoAccounts, slotOf(tmoAccounts));
    }

    public void wipeOutMessage(ArrayList<String> tmoAccounts, int slot) {
        send(slot, "wipeOutMessage", s -> {
            s.wipeOutMessage(tmoAccounts);
            return null;
        });
    }

    /**
     * Tells the store how a buffered row was applied: bufferId is the buffer row, resultId the
     * local row it became (-1 when none) and result whether the local write succeeded.
     */
    public void sendAckToMStore(String appType, String messageType, long bufferId, long resultId,
                                int syncAction, boolean result, int slot) {
        // The slot is passed by the caller rather than derived, because the call carries no line
        // number to look up.
        send(slot, "sendAckToMStore", s -> {
            s.sendAckToMStore(appType, messageType, bufferId, resultId, syncAction, result);
            return null;
        });
    }

    /**
     * Sends the fetched-URI rows as a JSON array of string arrays, e.g.
     * [["12","VVMDATA","40","-1"]].
     */
    public void onFTUriResponseJSON(String appType, List<String[]> response, int slot) {
        // The JSON is built before send, so the lambda only captures the finished array. It is
        // built even when the slot turns out to be unbound. An empty response list gives "[]".
        JSONArray json = new JSONArray();
        for (String[] row : response) {
            // Each String[] becomes one inner array with its elements kept in order.
            json.put(new JSONArray(Arrays.asList(row)));
        }
        send(slot, "onFTUriResponseJSON", s -> {
            s.onFTUriResponseJSON(appType, json.toString());
            return null;
        });
    }
}
