// Stand-in for the edge-panel SDK's com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager; this device has no edge panel, so no panel ids exist.
package com.samsung.android.sdk.look.cocktailbar;

import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

public class SlookCocktailManager {
    private static SlookCocktailManager sInstance;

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

    public static synchronized SlookCocktailManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SlookCocktailManager();
        }
        return sInstance;
    }

    // No edge panel host, so no panel of any provider is placed.
    public int[] getCocktailIds(ComponentName provider) {
        return new int[0];
    }

    public void updateCocktail(int cocktailId, CocktailInfo info) {
    }

    public void showCocktail(int cocktailId) {
    }

    public void closeCocktail(int cocktailId, int category) {
    }
}
