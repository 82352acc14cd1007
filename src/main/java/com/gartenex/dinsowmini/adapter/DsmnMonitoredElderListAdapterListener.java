/*
 * Callback for a tapped elder row, with its position and record.
 */
package com.gartenex.dinsowmini.adapter;

import com.gartenex.dinsowmini.core.data.DsmnElder;

public interface DsmnMonitoredElderListAdapterListener {

    void onMonitoredElderSelected(int position, DsmnElder elder);

}
