/*
 * Runs the app's update check against a JDK HttpServer on the loopback interface and checks that
 * the listener registered on StubManager hears true, that the version code and name are stored as
 * preferences, and that a second check through checkForAppUpdate is answered with no second
 * request to the server.
 */
package com.samsung.vvm.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.vvm.common.Preference;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.VzwSim;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app-store update check. Its server's address is fixed in StubUtil and no setting changes it,
 * so the check's own task is handed a loopback server's address instead, as StubUtil hands it the
 * store's; the store's host is never called.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class UpdateCheckTest {
    /**
     * The answer the test expects to be heard as true; versionCode and versionName are the values
     * later read back from the preferences.
     */
    private static final String ANSWER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><appInfo>"
            + "<appId>com.samsung.vvm</appId><resultCode>2</resultCode><resultMsg>update available</resultMsg>"
            + "<versionCode>1710080000</versionCode><versionName>17.1.00.80</versionName>"
            + "<contentSize>1000</contentSize><productId>0001</productId><productName>Voicemail</productName>"
            + "</appInfo></result>";

    private HttpServer mServer;
    /**
     * Each value passed to the listener, in call order; the poll waits for the first of them.
     */
    private final List<Boolean> mHeard = new ArrayList<>();
    /**
     * A method reference to add fits IUpdateListener, so its single callback takes one boolean.
     */
    private final IUpdateListener mListener = mHeard::add;

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void aForcedUpdateIsAnnouncedAndRemembered() throws Exception {
        // Port 0 lets the system pick a free port, read back later with getAddress; a backlog of 0
        // means the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        List<String> queries = new ArrayList<>();
        // Records each request's query so the test can count server hits, then answers 200 with
        // the fixed body and its exact byte length.
        mServer.createContext("/stub/stubUpdateCheck.as", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = ANSWER.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
        StubManager manager = StubManager.getInstance();
        manager.registerCallback(mListener);

        UpdateCheckTask task = new UpdateCheckTask();
        task.setRequestType(1);
        // The port is the one the server was given, and the path and appId query match the context
        // the handler is bound to.
        task.setUrl("http://127.0.0.1:" + mServer.getAddress().getPort() + "/stub/stubUpdateCheck.as?appId=com.samsung.vvm");
        // With the manager as the task's listener, the answer passes through the manager, which
        // stores it and calls mListener.
        task.setListener(manager);
        task.execute();
        // Waits up to 20000 ms for the network round trip of the task.
        Poll.until("the answer", 20000, () -> !mHeard.isEmpty());
        assertEquals(List.of(true), mHeard);
        assertEquals("1710080000", Preference.getString("version_code", -1L));
        assertEquals("17.1.00.80", Preference.getString("version_name", -1L));

        // Within 15 days of that answer a check is answered from it, without asking the server again
        manager.checkForAppUpdate(RuntimeEnvironment.getApplication());
        assertEquals(List.of(true, true), mHeard);
        // Still one query: only the first task reached the handler.
        assertEquals(1, queries.size());
        // A stored update_check_time above zero shows that the time of the first answer was saved.
        assertTrue(Preference.getLong("update_check_time", -1L) > 0);
    }
}
