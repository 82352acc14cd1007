/*
 * Callback for a long-pressed monitor user row, receiving the row's list position.
 */
package com.gartenex.dinsowmini.adapter;

public interface DsmnMonitorUserListAdapterListener {
    void onMonitorUserLongClicked(int position);
}
