/*
 * Front end for VMG requests, backed by a scheduler thread that the constructor starts with a
 * VmgServerInfo. Each request method first reads the per-account vmg_enable_status preference.
 * When that flag is off, the method blocks the caller for sleepMillis, writes fixed values into
 * the account's preferences and calls the matching listener callback at once with
 * MessagingException.obtain(-1). When it is on, the method queues a command that holds the same
 * listener and returns, and the result arrives later from the scheduler thread.
 */
package com.samsung.vvm.carrier.vzw.volte.vmg;

import android.content.Context;
import android.util.Log;

import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.carrier.vzw.volte.vmg.command.CheckEligibility;
import com.samsung.vvm.carrier.vzw.volte.vmg.command.RetrieveFtNumberOfDays;
import com.samsung.vvm.carrier.vzw.volte.vmg.command.RetrieveSpgUrl;
import com.samsung.vvm.carrier.vzw.volte.vmg.command.RetrieveTcText;
import com.samsung.vvm.carrier.vzw.volte.vmg.command.RetrieveTcVersion;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.rest.SchedulerThread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VmgController {

	/**
	 * Milliseconds the calling thread sleeps before each locally produced response; an interrupt
	 * only prints the stack trace, and the method carries on.
	 */
	private static int sleepMillis = 999;
	private Context context;
	private MessagingListener listener;
	private SchedulerThread schedulerThread;
    private VmgServerInfo serverInfo;
    /**
     * Copy-on-write, so a caller iterating the list returned by getVmgParamList never gets
     * ConcurrentModificationException; the list itself is handed out, not a copy.
     */
    private List<String> vmgParamList = new CopyOnWriteArrayList<String>();

	public VmgController(Context context, MessagingListener listener) {
		this.serverInfo = null;
		schedulerThread = null;
		this.context = context;
		this.listener = listener;
        serverInfo = new VmgServerInfo(context);
        schedulerThread = new SchedulerThread("vmgHandlerThread", serverInfo);
		schedulerThread.start();
        initParamList();
	}

    private void initParamList() {
        vmgParamList.add("tcversion");
    }

	public void eligibility(long accountId, boolean commitToDb) {
		if (!Preference.getBoolean("vmg_enable_status",
						accountId)) {
			try {
				Thread.sleep(sleepMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Local eligibility answer: both eligibility flags get O, the SPG URL falls back to
			// the default, and the retry flag is cleared before the listener is told.
			Preference.putString("fteligible", "O",
					accountId);
			Preference.putString("poeligible", "O",
					accountId);
			Preference.putString("spgurl",
					VmgConstants.DEFAULT_SPG_URL, accountId);
			Preference.putBoolean("retry_eligibility",
					false, accountId);
			listener.checkEligibilityStatus(
					MessagingException.obtain(-1), accountId, commitToDb);
			return;
		}
		CheckEligibility command = new CheckEligibility(context, listener,
				accountId, commitToDb);
		schedulerThread.addCommand(command);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// quitSafely lets messages that are already due run, drops later delayed ones, and then
		// stops the scheduler thread's looper.
		schedulerThread.getLooper().quitSafely();
	}

    public List<String> getVmgParamList() {
        return vmgParamList;
    }

    public void retrieveFtNoOfDays(long accountId, boolean displayTcError,
			boolean commitToDb) {
		if (!Preference.getBoolean("vmg_enable_status",
						accountId)) {
			try {
				Thread.sleep(sleepMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Same local path as eligibility, here for the free-trial counters; displayTcError and
			// commitToDb are only passed through to the callback.
			Preference.putString("numdaysleft", "20",
					accountId);
			Preference.putString("ftstartdate",
					"09/01/2013", accountId);
			Preference.putString("ftenddate",
					"10/01/2013", accountId); 
			Preference.putBoolean("retry_ft_noofdays_left", false, 
					accountId);		    
			listener.retrieveFtNoOfDaysStatus( 
                    MessagingException.obtain(-1),
                    accountId, displayTcError, commitToDb);
			return;
		}
		RetrieveFtNumberOfDays command = new RetrieveFtNumberOfDays(context,
				listener, accountId, displayTcError, commitToDb);
		schedulerThread.addCommand(command);
	}

	public void retrieveSpgUrl(long accountId, boolean displayTcError) {
		if (!Preference.getBoolean("vmg_enable_status",
				accountId)) {
			try {
				Thread.sleep(sleepMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Preference.putString("spgurl",
					"https://www.google.com", accountId);
			listener.retrieveSpgUrlStatus(
					MessagingException.obtain(-1), accountId, displayTcError);
			return;
		}
		RetrieveSpgUrl command = new RetrieveSpgUrl(context, listener,
				accountId, displayTcError);
		schedulerThread.addCommand(command);
	}

	public void retrieveTcText(long accountId) {
		if (!Preference.getBoolean("vmg_enable_status",
						accountId)) {
			try {
				Thread.sleep(sleepMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// This local path stores tcversion 1.0, while the one in retrieveTcVersion stores 3.0,
			// so the stored version depends on which call ran last.
			Preference.putString("tcversion", "1.0",
					accountId);
			Preference.putString("tctext",
					"This is new terms and Condition Text", accountId);
			listener.retrieveTcTextStatus(
					MessagingException.obtain(-1), accountId);
			return;
		}
		RetrieveTcText command = new RetrieveTcText(context, listener,
				accountId);
		schedulerThread.addCommand(command);
	}

	public void retrieveTcVersion(long accountId) {
		if (!Preference.getBoolean("vmg_enable_status",
				accountId)) {
			try {
				Thread.sleep(sleepMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Preference.putString("tcversion", "3.0",
					accountId);
			Preference.putString("spgurl",
					VmgConstants.DEFAULT_SPG_URL, accountId);
			listener.retrieveTcVersionStatus(
					MessagingException.obtain(-1), accountId);
			return;
		}
		RetrieveTcVersion command = new RetrieveTcVersion(context, listener,
				accountId);
		schedulerThread.addCommand(command);
	}

	/**
	 * Returns true when the subscription change can go ahead now. With VMG off, the listener gets
	 * a fixed URL at once and true is returned. With VMG on, true means an SPG URL is already
	 * stored, and no callback is made here. When no URL is stored, a fetch is queued, false is
	 * returned and the result arrives through retrieveSpgUrlStatus.
	 */
	public boolean upgradeDowngradeSubscription(long accountId) {
		Log.d("UnifiedVVM_VmgController", "upgradeDowngradeSubscription, vmg enable = "
				+ Preference.getBoolean("vmg_enable_status", accountId));
		if (!Preference.getBoolean("vmg_enable_status",
				accountId)) {
			try {
				Thread.sleep(sleepMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			listener.upgradeDowngradeSubscriptionStatus(
					MessagingException.obtain(-1), accountId,
					"https://www.google.com");
			return true;
		}
		Log.d("UnifiedVVM_VmgController", "upgradeDowngradeSubscription, SPG_URL = "
				+ Preference.getString("spgurl",
						accountId));
		// Only null triggers the fetch; an empty stored string counts as present.
		if (Preference.getString("spgurl", accountId) == null) {
			retrieveSpgUrl(accountId, false);
			return false;
		} else
			return true;
	}
}
