/*
 * A FrameLayout that inflates list_item_layout into itself and looks up its image, name, date,
 * duration and transcription child views once, at construction.
 */
package com.samsung.vvm;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class ListItemView extends FrameLayout {

    private final View mImgView;
    private final TextView mName;
    private final TextView mDate;
    private final TextView mDuration;
    private final TextView mTranscription;

    public ListItemView(Context context) {
        super(context);
        // Attaches the inflated layout directly to this view, so the lookups below search its
        // children.
        inflate(context, R.layout.list_item_layout, this);

        mImgView = findViewById(R.id.image);
        mName = findViewById(R.id.name);
        mDate = findViewById(R.id.date);
        mDuration = findViewById(R.id.duration);
        mTranscription = findViewById(R.id.transcription);
    }

}
