/*
 * Drives RefreshManager against a synced phone, with a clock the test moves by hand. It checks
 * when a mailbox counts as stale and when a refresh is required, before, during and after an inbox
 * sync. The test never moves the clock until after the sync ends, so the refresh's end time is the
 * clock's starting value.
 */
package com.samsung.vvm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.stub.imap.VoicemailImapServer;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class RefreshManagerTest {
    /**
     * Five minutes, 300,000 ms: the gap the assertions expect before a refreshed mailbox goes
     * stale again.
     */
    private static final long INTERVAL = 5 * 60 * 1000L;
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();

    /**
     * Returns a fixed time that only moves when the test adds to mNow, so the staleness edge can
     * be hit exactly.
     */
    private static class TestClock extends Clock {
        long mNow = 1_000_000L;

        @Override
        public long getTime() {
            return mNow;
        }
    }

    @Test
    public void mailboxIsStaleUntilARefreshEndsAndAgainOnceTheIntervalHasPassed() {
        Context context = RuntimeEnvironment.getApplication();
        long accountId = mCarrier.setUpPhone();
        long inbox = Mailbox.findMailboxOfType(context, accountId, Mailbox.TYPE_INBOX);
        // Gives the inbox one message before the refresh runs.
        mCarrier.imap.addMessage(VoicemailImapServer.INBOX, VzwCarrier.voicemail("5550000001", 1));
        TestClock clock = new TestClock();
        RefreshManager manager = new RefreshManager(Controller.getInstance(context), clock, new Handler(Looper.getMainLooper()));

        assertTrue(manager.isMailboxStale(inbox, accountId));
        // A mailbox id of -1 is expected never to count as stale.
        assertFalse(manager.isMailboxStale(-1, accountId));

        // The first call starts a sync and returns true; a second call while that sync runs
        // returns false.
        assertTrue(manager.refreshMessageList(accountId, inbox, true));
        assertFalse(manager.refreshMessageList(accountId, inbox, true));
        assertFalse(manager.isMailboxStale(inbox, accountId));
        assertFalse(manager.isRefreshRequired(accountId));

        // The sync finishes on other threads, so the test polls rather than asserting at once.
        Poll.until("the inbox sync to end", () -> !manager.isMessageListRefreshing(inbox));
        assertTrue(manager.isRefreshRequired(accountId));
        // The clock now reads 1,300,000, exactly one interval after the sync ended at 1,000,000,
        // which must not yet count as stale.
        clock.mNow += INTERVAL;
        assertFalse(manager.isMailboxStale(inbox, accountId));
        // At 1,300,001 the gap exceeds the interval by 1 ms, so staleness needs strictly more than
        // the interval.
        clock.mNow += 1;
        assertTrue(manager.isMailboxStale(inbox, accountId));
    }
}
