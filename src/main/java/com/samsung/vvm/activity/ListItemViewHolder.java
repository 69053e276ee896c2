package com.samsung.vvm.activity;

import android.widget.TextView;

/**
 * View holder of a message list section separator; holds its name text view.
 */
public class ListItemViewHolder {
    public TextView nameTextView;
}
