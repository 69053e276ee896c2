/*
 * Covers two ways an ADN data SMS from the simulated AT&T carrier is handled. If the phone first
 * sent a status request, the ADN creates an ATT_VOLTE account whose receiving HostAuth points at
 * the carrier's IMAP server with the line's number and the carrier's password. If nothing was
 * asked for, no account is made and the setup-needed notification is posted instead.
 */
package com.samsung.vvm.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.telephony.SmsManager;

import com.samsung.vvm.Controller;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.HostAuth;
import com.samsung.vvm.common.provider.ServiceProvider;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.notification.NotificationConstants;
import com.samsung.vvm.testing.AttCarrier;
import com.samsung.vvm.testing.AttSim;
import com.samsung.vvm.testing.Poll;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AttSim.App.class)
public class AttDataSmsTest {
    @Rule
    public final AttCarrier mCarrier = new AttCarrier();

    @Test
    public void adnStatusOnPort5499CreatesTheAttAccount() {
        Context app = RuntimeEnvironment.getApplication();
        // The setup screen's request for the line's status, which the carrier's data SMS answers
        Controller.getInstance(app).sendStatusMessage(false, AttSim.SUB_ID);
        // Waiting until the outgoing SMS is recorded makes sure the request is in place before the
        // carrier's answer arrives.
        Poll.until("the MO SMS", () -> shadowOf(SmsManager.getSmsManagerForSubscriptionId(AttSim.SUB_ID))
                .getLastSentTextMessageParams() != null);

        mCarrier.sendAdn("I");

        // The account is created in the background after the ADN, so the test polls for it before
        // reading its rows.
        Poll.until("the account", () -> Account.restoreAccount(app, AttSim.SUB_ID) != null);
        Account account = Account.restoreAccount(app, AttSim.SUB_ID);
        // The stored account type has to map to the ATT_VOLTE transport.
        assertEquals(ServiceProvider.Transport.ATT_VOLTE, ServiceProvider.getTransportFromType(account.mType));
        HostAuth imap = HostAuth.restoreHostAuthWithId(app, account.mHostAuthKeyRecv);
        assertEquals("127.0.0.1", imap.mAddress);
        // The expected port is the one the carrier's IMAP server is actually listening on, so the
        // account must use that exact value.
        assertEquals(mCarrier.imap.getPort(), imap.mPort);
        assertEquals(AttSim.MSISDN, imap.mLogin);
        assertEquals(AttCarrier.PASSWORD, imap.mPassword);
    }

    @Test
    public void anAdnThePhoneDidNotAskForCreatesNoAccountButAsksForTheSetup() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        mCarrier.sendAdn("I");

        Poll.until("the set-up notification", () ->
                shadowOf(nm).getNotification(NotificationConstants.NOTIFICATION_SYNC_SMS_NO_ACCOUNT) != null);
        // Beyond the notification, the provider must hold no account rows at all.
        assertEquals(0, VmailContent.count(app, Account.CONTENT_URI));
    }
}
