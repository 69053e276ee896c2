// Stands in for the IMS service's binder interface of its cloud message store (bound per SIM slot).
package com.sec.ims;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * AIDL-style interface with only the requests the app sends. Each binding serves one SIM slot, so
 * no slot is passed. Arguments travel as one Parcel array; a result comes back as one value.
 */
public interface ICentralMsgStoreService extends IInterface {
    String DESCRIPTOR = "com.sec.ims.ICentralMsgStoreService";

    void startFullSync(List<String> msisdns) throws RemoteException;

    void startDeltaSync(List<String> msisdns) throws RemoteException;

    void stopSync(List<String> msisdns) throws RemoteException;

    void downloadAccountInfo(List<String> msisdns) throws RemoteException;

    void wipeOutMessage(List<String> msisdns) throws RemoteException;

    void refresh() throws RemoteException;

    void deleteVoiceMail(long[] messageIds) throws RemoteException;

    void deleteGreeting(long[] messageIds) throws RemoteException;

    void makeVoicemailRead(long[] messageIds) throws RemoteException;

    void makeVoicemailUnRead(long[] messageIds) throws RemoteException;

    void setGreeting(String msisdn, int greetingType, long id, String mimeType, String fileName,
                     String filePath, long duration) throws RemoteException;

    void setVVMActivation(String msisdn, long vvmId, boolean isActive) throws RemoteException;

    void setNutValue(String msisdn, long vvmId, boolean nut) throws RemoteException;

    void setPassword(String msisdn, String password, String accountName) throws RemoteException;

    String getPassword(String msisdn) throws RemoteException;

    String getCurrentGreetingType(String msisdn) throws RemoteException;

    void setVoicemailToTextEmailAddress(String msisdn, long vvmId, String emailSms, String emailMms)
            throws RemoteException;

    void setVoicemailTranslation(String msisdn, String type, String language) throws RemoteException;

    void sendAckToMStore(String appType, String messageType, long bufferId, long resultId, int syncAction,
                         boolean result) throws RemoteException;

    void onFTUriResponseJSON(String appType, String json) throws RemoteException;

    abstract class Stub extends Binder implements ICentralMsgStoreService {
        static final int TRANSACTION_startFullSync = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startDeltaSync = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_stopSync = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_downloadAccountInfo = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_wipeOutMessage = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_refresh = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_deleteVoiceMail = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_deleteGreeting = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_makeVoicemailRead = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_makeVoicemailUnRead = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setGreeting = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setVVMActivation = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setNutValue = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setPassword = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getPassword = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getCurrentGreetingType = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_setVoicemailToTextEmailAddress = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_setVoicemailTranslation = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_sendAckToMStore = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_onFTUriResponseJSON = IBinder.FIRST_CALL_TRANSACTION + 19;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local Stub when the binder lives in this process, else a proxy; null for a null
         * binder.
         */
        public static ICentralMsgStoreService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICentralMsgStoreService) {
                return (ICentralMsgStoreService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_startFullSync || code > TRANSACTION_onFTUriResponseJSON) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Arguments arrive as one value array that the Proxy below writes. Code generated by
            // the aidl tool writes and reads each argument with its own typed Parcel call instead,
            // so this Stub and its Proxy understand only each other.
            Object[] a = data.readArray(getClass().getClassLoader());
            Object result = null;
            switch (code) {
                case TRANSACTION_startFullSync: startFullSync((List<String>) a[0]); break;
                case TRANSACTION_startDeltaSync: startDeltaSync((List<String>) a[0]); break;
                case TRANSACTION_stopSync: stopSync((List<String>) a[0]); break;
                case TRANSACTION_downloadAccountInfo: downloadAccountInfo((List<String>) a[0]); break;
                case TRANSACTION_wipeOutMessage: wipeOutMessage((List<String>) a[0]); break;
                case TRANSACTION_refresh: refresh(); break;
                case TRANSACTION_deleteVoiceMail: deleteVoiceMail((long[]) a[0]); break;
                case TRANSACTION_deleteGreeting: deleteGreeting((long[]) a[0]); break;
                case TRANSACTION_makeVoicemailRead: makeVoicemailRead((long[]) a[0]); break;
                case TRANSACTION_makeVoicemailUnRead: makeVoicemailUnRead((long[]) a[0]); break;
                case TRANSACTION_setGreeting:
                    setGreeting((String) a[0], (Integer) a[1], (Long) a[2], (String) a[3], (String) a[4],
                            (String) a[5], (Long) a[6]);
                    break;
                case TRANSACTION_setVVMActivation: setVVMActivation((String) a[0], (Long) a[1], (Boolean) a[2]); break;
                case TRANSACTION_setNutValue: setNutValue((String) a[0], (Long) a[1], (Boolean) a[2]); break;
                case TRANSACTION_setPassword: setPassword((String) a[0], (String) a[1], (String) a[2]); break;
                case TRANSACTION_getPassword: result = getPassword((String) a[0]); break;
                case TRANSACTION_getCurrentGreetingType: result = getCurrentGreetingType((String) a[0]); break;
                case TRANSACTION_setVoicemailToTextEmailAddress:
                    setVoicemailToTextEmailAddress((String) a[0], (Long) a[1], (String) a[2], (String) a[3]);
                    break;
                case TRANSACTION_setVoicemailTranslation:
                    setVoicemailTranslation((String) a[0], (String) a[1], (String) a[2]);
                    break;
                case TRANSACTION_sendAckToMStore:
                    sendAckToMStore((String) a[0], (String) a[1], (Long) a[2], (Long) a[3], (Integer) a[4],
                            (Boolean) a[5]);
                    break;
                case TRANSACTION_onFTUriResponseJSON: onFTUriResponseJSON((String) a[0], (String) a[1]); break;
            }
            reply.writeNoException();
            reply.writeValue(result);
            return true;
        }

        private static class Proxy implements ICentralMsgStoreService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Object call(int code, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeArray(args);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startFullSync(List<String> msisdns) throws RemoteException {
                call(TRANSACTION_startFullSync, msisdns);
            }

            @Override
            public void startDeltaSync(List<String> msisdns) throws RemoteException {
                call(TRANSACTION_startDeltaSync, msisdns);
            }

            @Override
            public void stopSync(List<String> msisdns) throws RemoteException {
                call(TRANSACTION_stopSync, msisdns);
            }

            @Override
            public void downloadAccountInfo(List<String> msisdns) throws RemoteException {
                call(TRANSACTION_downloadAccountInfo, msisdns);
            }

            @Override
            public void wipeOutMessage(List<String> msisdns) throws RemoteException {
                call(TRANSACTION_wipeOutMessage, msisdns);
            }

            @Override
            public void refresh() throws RemoteException {
                call(TRANSACTION_refresh);
            }

            @Override
            public void deleteVoiceMail(long[] messageIds) throws RemoteException {
                call(TRANSACTION_deleteVoiceMail, (Object) messageIds);
            }

            @Override
            public void deleteGreeting(long[] messageIds) throws RemoteException {
                call(TRANSACTION_deleteGreeting, (Object) messageIds);
            }

            @Override
            public void makeVoicemailRead(long[] messageIds) throws RemoteException {
                call(TRANSACTION_makeVoicemailRead, (Object) messageIds);
            }

            @Override
            public void makeVoicemailUnRead(long[] messageIds) throws RemoteException {
                call(TRANSACTION_makeVoicemailUnRead, (Object) messageIds);
            }

            @Override
            public void setGreeting(String msisdn, int greetingType, long id, String mimeType, String fileName,
                                    String filePath, long duration) throws RemoteException {
                call(TRANSACTION_setGreeting, msisdn, greetingType, id, mimeType, fileName, filePath, duration);
            }

            @Override
            public void setVVMActivation(String msisdn, long vvmId, boolean isActive) throws RemoteException {
                call(TRANSACTION_setVVMActivation, msisdn, vvmId, isActive);
            }

            @Override
            public void setNutValue(String msisdn, long vvmId, boolean nut) throws RemoteException {
                call(TRANSACTION_setNutValue, msisdn, vvmId, nut);
            }

            @Override
            public void setPassword(String msisdn, String password, String accountName) throws RemoteException {
                call(TRANSACTION_setPassword, msisdn, password, accountName);
            }

            @Override
            public String getPassword(String msisdn) throws RemoteException {
                return (String) call(TRANSACTION_getPassword, msisdn);
            }

            @Override
            public String getCurrentGreetingType(String msisdn) throws RemoteException {
                return (String) call(TRANSACTION_getCurrentGreetingType, msisdn);
            }

            @Override
            public void setVoicemailToTextEmailAddress(String msisdn, long vvmId, String emailSms, String emailMms)
                    throws RemoteException {
                call(TRANSACTION_setVoicemailToTextEmailAddress, msisdn, vvmId, emailSms, emailMms);
            }

            @Override
            public void setVoicemailTranslation(String msisdn, String type, String language) throws RemoteException {
                call(TRANSACTION_setVoicemailTranslation, msisdn, type, language);
            }

            @Override
            public void sendAckToMStore(String appType, String messageType, long bufferId, long resultId,
                                        int syncAction, boolean result) throws RemoteException {
                call(TRANSACTION_sendAckToMStore, appType, messageType, bufferId, resultId, syncAction, result);
            }

            @Override
            public void onFTUriResponseJSON(String appType, String json) throws RemoteException {
                call(TRANSACTION_onFTUriResponseJSON, appType, json);
            }
        }
    }
}
