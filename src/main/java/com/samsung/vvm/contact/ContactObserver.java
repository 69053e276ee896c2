/*
 * Debounces phone-book change notifications. Each onChange cancels any pending task and starts a
 * new one, which sleeps for delayMillis and then calls PhoneBook.updateContactTable only if it was
 * not cancelled. For example, three changes within 2000 ms cancel the first two tasks, so only the
 * last one updates the table. Changes are ignored without contact permission.
 */
package com.samsung.vvm.contact;

import android.database.ContentObserver;
import android.os.AsyncTask;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.Log;

public class ContactObserver extends ContentObserver
{
    private static final String TAG = "UnifiedVVM_" + ContactObserver.class.getSimpleName();
    private UpdateContactContentTask updateTask = null;

    public ContactObserver()
    {
        // With a null handler, onChange is called directly on the thread that delivers the
        // notification.
        super(null);
    }

    @Override
    public void onChange(boolean selfChange)
    {
        super.onChange(selfChange);
        if (!PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_READ_CONTACT))
        {
            Log.i(TAG, "onChange() : Contact permission not granted");
            return;
        }
        if (updateTask != null)
        {
            // cancel(true) interrupts the sleep; the empty catch lets doInBackground return, and
            // the cancelled task then skips the table update.
            updateTask.cancel(true);
        }
        updateTask = new UpdateContactContentTask();
        updateTask.execute();
    }

    public static class UpdateContactContentTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Debounce window in milliseconds; a change arriving within it restarts the wait.
         */
        private int delayMillis = 2000;

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                Thread.sleep(delayMillis);
            }
            catch (InterruptedException e)
            {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (!this.isCancelled())
            {
                Log.i(TAG, "updating contact table");
                PhoneBook.updateContactTable();
            }
            super.onPostExecute(result);
        }
    }
}
