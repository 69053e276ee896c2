package com.samsung.vvm.testing;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A carrier's stand-in servers as a JUnit rule: they run for the test; after it, open screens
 * close and the app's background work settles before they stop, so nothing of the test is left
 * running into the next test of its class.
 */
abstract class CarrierServers extends ExternalResource {
    @Override
    protected abstract void before() throws IOException;

    protected abstract void stop() throws IOException;

    @Override
    protected final void after() {
        Screens.closeAll();
        AppIdle.await();
        try {
            stop();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
