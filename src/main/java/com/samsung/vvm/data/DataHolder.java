/*
 * Holds one shared instance that converts synced DataMap lists into MessageDetails and pushes them
 * to registered IDataListener callbacks. updateData converts the list and hands it to
 * notifyListeners, which calls each listener under the set's lock. The converted list is not
 * stored here; mDetails changes only through setMsgDetails or the delete-all branch.
 */
package com.samsung.vvm.data;

import android.util.Log;

import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;
import java.util.HashSet;

public class DataHolder
{
    private final static String TAG = "UnifiedVVM_VVMWear: DataHolder";
    private final HashSet<IDataListener> mListeners = new HashSet<>();
    /**
     * volatile so the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile DataHolder sInstance;

    private ArrayList<MessageDetails> mDetails = new ArrayList<>();

    public ArrayList<MessageDetails> getMsgDetails()
    {
        return mDetails;
    }

    /**
     * The cast is unchecked for the element type; passing anything that is not an ArrayList throws
     * ClassCastException here.
     */
    public void setMsgDetails(Object newList)
    {
        mDetails = (ArrayList<MessageDetails>) newList;
    }

    public static DataHolder getInstance()
    {
        if (sInstance == null)
        {
            synchronized (DataHolder.class)
            {
                if (sInstance == null)
                    sInstance = new DataHolder();
            }
        }
        return sInstance;
    }

    public void setListener(IDataListener listener)
    {
        synchronized (mListeners)
        {
            mListeners.add(listener);
        }
    }

    public void removeListener (IDataListener listener)
    {
        synchronized (mListeners)
        {
            mListeners.remove(listener);
        }
    }
    /**
     * Builds each MessageDetails through getDetailsFromMap, which waits for photo assets, so this
     * call blocks and should run off the main thread.
     */
    public void updateData(ArrayList<DataMap> list)
    {
        Log.i(TAG, "updateData *****");
        ArrayList<MessageDetails> details = new ArrayList<>();
        // Check for null condition here
        if (list == null)
        {
            Log.i(TAG, "updateData list is null");
            notifyListeners(false, null);
            return;
        }

        // A single entry with message id -1 signals that all messages were deleted.
        if (list.size() == 1)
        {
            MessageDetails dsmg = new MessageDetails().getDetailsFromMap(list.get(0));
            if (dsmg.mMessageId == -1)
            {
                // Delete all case
                mDetails.clear();
                notifyListeners(true, null);
                return;
            }
        }

        for (DataMap item : list)
            details.add(new MessageDetails().getDetailsFromMap(item));
        notifyListeners(false, details);

    }

    /**
     * Listeners run while the set is locked, so a callback must not add or remove listeners, which
     * would alter the set mid-iteration.
     */
    private void notifyListeners(boolean val, ArrayList<MessageDetails> newList)
    {
        Log.i(TAG, "data is set, call onDataChanged");
        synchronized (mListeners)
        {
            for (final IDataListener listener : mListeners)
                listener.onDataChanged(val, newList);
        }
    }
}
