/*
 * Logs out of a session. If the final attempt fails and a store was set through setStore, the
 * store's connection is closed; otherwise nothing happens, and the listener is never called.
 */
package com.samsung.vvm.messaging.operation;

import com.samsung.vvm.mail.Store;

public class LogoutSession extends DefaultOperation {

    public Store mStore;

    public LogoutSession(String operationDescription, long accountId) {
        super(operationDescription, accountId);
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (lastRetryAttempt()) {
            if (mException != null && mStore != null) {
                mStore.closeConnection();
            }
        }
    }

    public void setStore(Store store) {
        mStore = store;
    }

}
