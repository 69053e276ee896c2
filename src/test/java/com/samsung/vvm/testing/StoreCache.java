package com.samsung.vvm.testing;

import com.samsung.vvm.mail.Store;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The app keeps one IMAP store per account id for the life of its process. Tests of one JVM
 * reuse account ids in fresh databases, so a test that talks IMAP first forgets the stores of
 * earlier tests (which point at their stopped stand-ins).
 */
public final class StoreCache {
    private StoreCache() {
    }

    public static void clear() {
        Map<?, ?> stores = ReflectionHelpers.getStaticField(Store.class, "sStores");
        synchronized (Store.class) {
            stores.clear();
        }
    }
}
