package com.samsung.vvm.activity;

/**
 * Declares no fields or methods, so it holds no view references.
 */
public class ListItemViewHolder {
}
