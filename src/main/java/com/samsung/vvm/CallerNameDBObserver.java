/*
 * Refreshes contact-derived data whenever the observed caller name database changes. It cancels
 * any ContactObserver.UpdateContactContentTask still running before starting a new one, so only
 * the latest task continues.
 */
package com.samsung.vvm;

import android.database.ContentObserver;

import com.samsung.vvm.contact.ContactObserver;
import com.samsung.vvm.utils.Log;

public class CallerNameDBObserver extends ContentObserver {
    private ContactObserver.UpdateContactContentTask updateTask = null;

    public CallerNameDBObserver() {
        // With no Handler, onChange runs on the thread that dispatches the change.
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.i("UnifiedVVM_CallerNameDBObserver", "updating on db change");
        super.onChange(selfChange);
        if (updateTask != null) {
            updateTask.cancel(true);
        }
        updateTask = new ContactObserver.UpdateContactContentTask();
        updateTask.execute();
    }
}
