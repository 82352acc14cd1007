/*
 * Callback the stroke adapter fires when scrolling rests at the bottom.
 */
package com.gartenex.dinsowmini.adapter;

public interface DsmnElderHealthStrokeListener {

    void onLoadMoreElderHealthStrokeResult();
}
