/*
 * Callback the pulse adapter fires when scrolling rests at the bottom.
 */
package com.gartenex.dinsowmini.adapter;

public interface DsmnElderHealthPulseListener {

    void onLoadMoreElderHealthPulseResult();
}
