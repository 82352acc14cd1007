package com.gartenex.dinsowmini.view;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Divider line between list rows, drawn with the theme's list divider. orientation is
 * VERTICAL (1) for a vertical list or HORIZONTAL (0).
 */
public class RecyclerViewItemDecoration extends DividerItemDecoration {

    public RecyclerViewItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
