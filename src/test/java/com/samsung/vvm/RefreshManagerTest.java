package com.samsung.vvm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.ServiceProvider;
import com.samsung.vvm.testing.ImapAccount;
import com.samsung.vvm.testing.LoopbackVoicemail;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefreshManagerTest {
    private static final long INTERVAL = 5 * 60 * 1000L;

    private static class TestClock extends Clock {
        long mNow = 1_000_000L;

        @Override
        public long getTime() {
            return mNow;
        }
    }

    @Test
    public void mailboxIsStaleUntilARefreshEndsAndAgainOnceTheIntervalHasPassed() throws Exception {
        Context context = VzwSim.insert();
        LoopbackVoicemail voicemail = new LoopbackVoicemail(1);
        try {
            Account account = ImapAccount.save(ServiceProvider.Transport.VZW_VOLTE, VzwSim.SUB_ID, VzwSim.MDN, voicemail);
            Mailbox inbox = Mailbox.newSystemMailbox(account.mId, Mailbox.TYPE_INBOX, "INBOX");
            inbox.save(context);
            TestClock clock = new TestClock();
            RefreshManager manager = new RefreshManager(Controller.getInstance(context), clock,
                    new Handler(Looper.getMainLooper()));

            assertTrue(manager.isMailboxStale(inbox.mId, account.mId));
            assertFalse(manager.isMailboxStale(-1, account.mId));

            assertTrue(manager.refreshMessageList(account.mId, inbox.mId, true));
            assertFalse(manager.refreshMessageList(account.mId, inbox.mId, true));
            assertFalse(manager.isMailboxStale(inbox.mId, account.mId));
            assertFalse(manager.isRefreshRequired(account.mId));

            Poll.until("the inbox sync to end", () -> !manager.isMessageListRefreshing(inbox.mId));
            assertTrue(manager.isRefreshRequired(account.mId));
            clock.mNow += INTERVAL;
            assertFalse(manager.isMailboxStale(inbox.mId, account.mId));
            clock.mNow += 1;
            assertTrue(manager.isMailboxStale(inbox.mId, account.mId));
        } finally {
            voicemail.stop();
        }
    }
}
