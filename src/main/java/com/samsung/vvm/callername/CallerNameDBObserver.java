/*
 * Debounces content-change notifications. Each onChange cancels any pending task and starts a new
 * one that waits two seconds, and only a task that was not cancelled refreshes the phone book's
 * contact table. For example, changes at 0 s and 1 s produce a single refresh near 3 s.
 */
package com.samsung.vvm.callername;

import android.database.ContentObserver;
import android.os.AsyncTask;

import com.samsung.vvm.contact.PhoneBook;
import com.samsung.vvm.utils.Log;

public class CallerNameDBObserver extends ContentObserver {
	private static final String TAG = "CallerNameDBObserver";

	private UpdateContactContentTask mUpdateTask = null;

	public CallerNameDBObserver() {
		super(null);
	}

	@Override
	public void onChange(boolean selfChange) {
		Log.v(TAG, "updating on db change");
		super.onChange(selfChange);
		if (mUpdateTask != null) {
			mUpdateTask.cancel(true);
		}
		mUpdateTask = new UpdateContactContentTask();
		mUpdateTask.execute();
	}

	private class UpdateContactContentTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The delay is in milliseconds (2000). A change that arrives within it cancels this task
		 * and restarts the wait.
		 */
		private int PENDING_THROTTLE_TIMEOUT = 2 * 1000;

		@Override
		protected Void doInBackground(Void... params) {

			try {
				Thread.sleep(PENDING_THROTTLE_TIMEOUT);
			} catch (InterruptedException iex) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isCancelled()) {
				Log.v(TAG, "updating contact table");
				PhoneBook.updateContactTable();
			}
			super.onPostExecute(result);
		}
	}
}
