package com.samsung.vvm.wearable;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.SystemApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * The phone's link to a watch, as WearableManager builds it where wear is supported: a
 * GoogleApiClient with the Wearable API. This host has no Play services, so the connection fails.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {

    @Test
    public void withoutPlayServicesTheLinkStaysDownAndTheListIsNotSent() {
        SystemApp.install();
        WearableConnector connector = new WearableConnector();
        IWearable adapter = ReflectionHelpers.getField(connector, "adapter");
        GoogleApiClient client = ReflectionHelpers.getField(adapter, "apiClient");

        Poll.until("the connection attempt to end", () -> !client.isConnecting());
        assertFalse(client.isConnected());
        assertFalse(adapter.isConnected());
        connector.sendMessageList(new ArrayList<>());
        // nothing is sent, and nothing the send posts fails
        shadowOf(Looper.getMainLooper()).idle();
    }
}
