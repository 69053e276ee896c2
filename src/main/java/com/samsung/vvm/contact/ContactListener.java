/*
 * Keeps a process-wide set of IContactListener objects and notifies them. Adding, removing and
 * copying all lock on the set itself, and because it is a HashSet, adding the same listener twice
 * keeps one entry. invokeListeners copies the set under the lock and calls onUpdate outside it, so
 * a listener may add or remove itself during notification without disturbing the loop.
 */
package com.samsung.vvm.contact;

import com.samsung.vvm.common.provider.Contact;
import com.samsung.vvm.utils.Log;

import java.util.HashSet;

public class ContactListener
{
    private static final String TAG = "UnifiedVVM_" + ContactListener.class.getSimpleName();

    private static final HashSet<IContactListener> listeners = new HashSet<>();

    public static void addListener(IContactListener listener)
    {
        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }

    /**
     * Also synchronized on the class, in addition to the set lock it takes inside.
     */
    public static synchronized void dumpListeners()
    {
        int index = 0;
        synchronized (listeners)
        {
            Log.i(TAG, "[Contact] dumpListeners; size=" + listeners.size());
            for (IContactListener listener : listeners)
            {
                Log.i(TAG, "[" + index++ + "]" + listener);
            }
        }
    }

    public static void invokeListeners()
    {
        invokeListeners(null);
    }

    public static void invokeListeners(Contact contact)
    {
        HashSet<IContactListener> clone;
        // Make a copy of listeners to prevent deadlocks on the listeners
        // object while calling the listeners.
        synchronized (listeners)
        {
            // The clone is shallow: the same listener objects, in a separate set.
            clone = (HashSet<IContactListener>) listeners.clone();
        }
        for (IContactListener listener : clone)
        {
            Log.i(TAG, "updating " + listener);
            listener.onUpdate();
        }
    }

    public static void removeListener(IContactListener listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }
}
