// Stand-in for the edge-panel SDK's com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager: an in-memory edge-panel host on which each provider asked about has one panel placed.
package com.samsung.android.sdk.look.cocktailbar;

import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SlookCocktailManager {
    private static SlookCocktailManager sInstance;

    private final Map<ComponentName, Integer> mIds = new HashMap<>();
    private final Map<Integer, CocktailInfo> mContents = new HashMap<>();
    private final Set<Integer> mShown = new HashSet<>();

    public static class CocktailInfo {
        private final RemoteViews mContentView;
        private final int mCategory;

        private CocktailInfo(RemoteViews contentView, int category) {
            mContentView = contentView;
            mCategory = category;
        }

        public static class Builder {
            private final RemoteViews mContentView;
            private int mCategory;

            public Builder(RemoteViews contentView) {
                mContentView = contentView;
            }

            public Builder setCategory(int category) {
                mCategory = category;
                return this;
            }

            public CocktailInfo build() {
                return new CocktailInfo(mContentView, mCategory);
            }
        }
    }

    private SlookCocktailManager() {
    }

    /**
     * The context is ignored: every caller in the process shares one instance and one set of
     * panels.
     */
    public static synchronized SlookCocktailManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SlookCocktailManager();
        }
        return sInstance;
    }

    /** The panel of the provider; the host places one the first time it is asked. */
    public synchronized int[] getCocktailIds(ComponentName provider) {
        Integer id = mIds.get(provider);
        if (id == null) {
            // Ids run 1, 2, 3 in the order providers are first asked about, rather than coming
            // from a device's edge host.
            id = mIds.size() + 1;
            mIds.put(provider, id);
        }
        return new int[] {id};
    }

    public synchronized void updateCocktail(int cocktailId, CocktailInfo info) {
        mContents.put(cocktailId, info);
    }

    public synchronized void showCocktail(int cocktailId) {
        mShown.add(cocktailId);
    }

    public synchronized void closeCocktail(int cocktailId, int category) {
        mShown.remove(cocktailId);
    }

    /** What the panel shows now: its latest content while shown, else null. */
    public synchronized RemoteViews getShownView(int cocktailId) {
        CocktailInfo info = mContents.get(cocktailId);
        return mShown.contains(cocktailId) && info != null ? info.mContentView : null;
    }
}
