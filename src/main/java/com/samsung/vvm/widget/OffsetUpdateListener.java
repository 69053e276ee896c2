/*
 * Fades views as an AppBarLayout scrolls. The collapsed fraction, worked out from the vertical
 * offset, sets the alpha of an extended header view, which fades out as the bar collapses, and of
 * an action-mode title, which fades in. Both setters write the same collapsingToolbar field, so
 * the later call decides which toolbar's title state gates the updates.
 */
package com.samsung.vvm.widget;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class OffsetUpdateListener implements AppBarLayout.OnOffsetChangedListener {

    private CollapsingToolbarLayout collapsingToolbar = null;
    private View messagesListExtendedView = null;
    private TextView actionModeTitleView = null;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Nothing changes until a toolbar is set and its title is enabled.
        if (collapsingToolbar == null || !collapsingToolbar.isTitleEnabled())
            return;
        // Fraction collapsed: an offset of -150 with a scroll range of 300 gives 0.5, and an
        // offset of 0 gives 0.
        float percentage = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
        if (null != messagesListExtendedView) {
            // The MessagesListExtendedView alpha update should happen at different rate then AppBarLayout
            // therefore the difference of 0.2F is intentional
            if (1F - percentage < 0.3F) {
                messagesListExtendedView.setAlpha(0);
            } else if (1F - percentage > 0.3F && 1F - percentage < 0.9F) {
                // Example: a fraction of 0.5 leaves 1 - 0.5 = 0.5, inside the middle band, so
                // alpha becomes 0.3.
                messagesListExtendedView.setAlpha(1F - percentage - 0.2F);
            } else {
                // Reached when the remainder is at least 0.9 or exactly 0.3; a fully expanded bar
                // gives alpha 1.
                messagesListExtendedView.setAlpha(1F - percentage);
            }
        }
        if(null != actionModeTitleView) {
            // The title reaches full opacity when the bar is fully collapsed, at a fraction of 1.
            actionModeTitleView.setAlpha(percentage);
        }
    }

    public void setActionModeLayout(CollapsingToolbarLayout collapsingToolbar, TextView actionModeTitleView) {
        this.collapsingToolbar = collapsingToolbar;
        this.actionModeTitleView = actionModeTitleView;
    }

    public void setMessagesListExtendedLayout(CollapsingToolbarLayout collapsingToolbar, View messagesListExtendedView) {
        this.collapsingToolbar = collapsingToolbar;
        this.messagesListExtendedView = messagesListExtendedView;
    }
}
