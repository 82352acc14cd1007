package com.gartenex.dinsowmini.view;

import android.view.View;

/**
 * Callbacks for taps and long presses on a list item. position identifies the item that received
 * the event.
 */
public interface RecyclerViewClickListener {

    /**
     * Called when the view is clicked.
     *
     * @param v view that is clicked
     * @param position of the clicked item
     */
    void onClick(View v, int position);

    /**
     * Called when the view is clicked and held
     *
     * @param v view that is clicked
     * @param position of the clicked item
     */
    void onLongClick(View v, int position);
}
