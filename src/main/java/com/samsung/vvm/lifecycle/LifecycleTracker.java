package com.samsung.vvm.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.samsung.vvm.common.utility.VmailAsyncTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A singleton for tracking app lifecycle, A utility that makes it easier to know if your app is in "the background".
 * Basically when a transition of onPaused/onResumed happens, It takes note of what the lifecycle activity
 * transitioned too and notifies listeners of either, onApplicationForeground or onApplicationBackground
 * This is how you would use this class.
 * * class YourApplication extends Application{
 * *     public void onCreate(){
 * *         super.onCreate();
 * *         //Init the lifecycle tracker to follow the lifecycle of this application
 * *         LifecycleTracker.getInstance(this);
 * *     }
 * * }
 * By calling init and passing in your application, LifecycleTracker follows it lifecycle.
 *
 * To subscribe listen to application lifecycle events you call registerCallback from application instance.
 * e.g. LifecycleTracker.getInstance().registerCallback(this);
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "UnifiedVVM_LifecycleTracker";
    public static final String LOG_TAG = "UnifiedVVM_";

    /**
     * Debounce window in milliseconds. A pause followed by a resume within 1.5 s, as when
     * switching activities, produces no notification.
     */
    public static final long POST_DELAY = 1500L; // Delay for notifying the listeners
    private List<ILifecycleListener> listeners; // List of listeners

    private Handler handler;

    private static LifecycleTracker instance;
    /**
     * Starts true so that the first resume after launch schedules a foreground notification.
     */
    private boolean backgroundNotified = true; // Determines if the app was a background was notified before or after last onPause was called. mostly used to avoid notifying multiple times.
    private boolean background = true; // Is the app in background or not

    /**
     * Singleton constructor. adding this class as ActivityLifeCycleCallback to application
     * context so that the instance knows when it's activity lifecycle is changing.
     *
     * @param application
     */
    private LifecycleTracker(Application application) {
        // Copy-on-write lets callbacks register or unregister while the background loop in
        // notifyListeners iterates, without ConcurrentModificationException.
        listeners = new CopyOnWriteArrayList<ILifecycleListener>();
        // Binds to the looper of the constructing thread, so the tracker must be created on a
        // thread with a looper.
        handler = new Handler();
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Init method. this method instantiates the LifeCycleTracker and
     * call application.register...(this) to register activity callback
     *
     * @param application
     */
    public synchronized static LifecycleTracker getInstance(Application application) {
        // Only the first application passed is registered; later arguments are ignored.
        if (instance == null) {
            instance = new LifecycleTracker(application);
        }
        return instance;
    }

    /**
     * Getter method, Used to get the singleton instance after calling on of the initXX methods.
     *
     * @return lifecycleTracker instance.
     */
    public static LifecycleTracker getInstance() {
        // Returns null until getInstance(Application) has been called.
        return instance;
    }

    /**
     * Check if the app is in Background or foreground
     */
    public boolean isBackground() {
        // Flips immediately on pause or resume, up to POST_DELAY before listeners hear of it.
        return background;
    }

    /**
     * Send out notifications to the listeners on a background thread.
     *
     * @param foreground, True for onApplicationForeground and false for onApplicationBackground
     */
    private void notifyListeners(final boolean foreground) {
        // Listener callbacks run off the main thread, so listeners must not touch views directly.
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "invoking the listeners for " + (foreground ? " foreground" : " background"));
                for (ILifecycleListener entry : listeners) {
                    if (foreground)
                        entry.onApplicationForeground();
                    else
                        entry.onApplicationBackground();
                }
            }
        });
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.i(TAG, "onActivityPaused");
        background = true;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Re-checked after the delay: a resume in between clears background and suppresses
                // the notification.
                if (background) {
                    backgroundNotified = true;
                    notifyListeners(false);
                }
            }
        };
        handler.postDelayed(r, POST_DELAY);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.i(TAG, "onActivityResumed");
        background = false;
        // Foreground is announced only if background was announced before. A quick pause and
        // resume therefore sends neither event.
        if (backgroundNotified) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // If a later pause has already sent a background notification, this foreground
                    // notification is dropped.
                    if (!backgroundNotified) notifyListeners(true);
                }
            };
            handler.postDelayed(r, POST_DELAY);
        }
        backgroundNotified = false;
    }

    //Not used
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    //Not used
    @Override
    public void onActivityStopped(Activity activity) {
    }

    //Not used
    @Override
    public void onActivityStarted(Activity activity) {
    }

    //Not used
    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    //Not used
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }


    /**
     * Register listeners to be notified of this event
     *
     * @param listener
     */
    public void registerCallback(ILifecycleListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove the listener from the list so it's no longer called
     *
     * @param listener
     */
    public void unRegisterCallback(ILifecycleListener listener) {
        listeners.remove(listener);
    }

    /**
     * Describes the internal state of the tracker.
     */
    @Override
    public String toString() {
        return "LifecycleTracker:" + "\n isBackground=" + backgroundNotified + " isPaused=" + background;
    }
}
