/*
 * Process-wide broadcaster that forwards three progress events to every registered ProgressResult
 * listener in registration order. A CopyOnWriteArrayList holds the listeners, so each loop walks a
 * snapshot. A listener may therefore remove itself during a callback without breaking the loop.
 * getInstance returns a lazily created shared instance, but the public constructor also allows
 * separate ones.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.utils.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public class ProgressStateNotifier {

    /**
     * volatile together with the synchronized second null check in getInstance means concurrent
     * first callers get one instance.
     */
    private static volatile ProgressStateNotifier          instance;

    private static final String                            logTag = "UnifiedVVM_" + ProgressStateNotifier.class.getSimpleName();

    private final CopyOnWriteArrayList<ProgressResult>     listeners;

    public static ProgressStateNotifier getInstance() {
        if (null == instance) {
            synchronized (ProgressStateNotifier.class) {
                if (null == instance) {
                    instance = new ProgressStateNotifier();
                }
            }
        }
        return instance;
    }

    public ProgressStateNotifier() {
        listeners = new CopyOnWriteArrayList<>();
    }

    public final void addListner(ProgressResult listener) {
        Log.i(logTag, "addListner, listener = " + listener);
        listeners.add(listener);
    }

    /**
     * Each listener is called on a snapshot, so a listener that removes itself here does not
     * disturb the loop.
     */
    public final void finishProgress() {
        for (ProgressResult result : listeners) {
            result.onFinishProgress();
        }
    }

    public final void flushListners() {
        Log.i(logTag, "flushListners, listener");
        listeners.clear();
    }

    public final boolean isRegistered() {
        // On Google Fi this is always true; otherwise at least two listeners are needed, so a
        // single listener gives false.
        return VolteUtility.isGoogleFi() ? true : (null != listeners && listeners.size() > 1);
    }

    public void progressCreated() {
        for (ProgressResult result : listeners) {
            result.onProgressCreated();
        }
    }

    public final void removeListner(ProgressResult listener) {
        Log.i(logTag, "removeListner, listener = " + listener);
        listeners.remove(listener);
    }

    public final void updateProgressText(String text) {
        for (ProgressResult result : listeners) {
            result.onUpdateProgressText(text);
        }
    }

    /**
     * The callbacks are package-private, so subclasses must live in this package.
     */
    public static abstract class ProgressResult {

        abstract void onFinishProgress();

        abstract void onProgressCreated();

        abstract void onUpdateProgressText(String text);
    }
}
