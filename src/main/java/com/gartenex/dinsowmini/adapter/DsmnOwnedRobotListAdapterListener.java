/*
 * Row-tap callbacks: each passes the index within its own list together with the owned robot or
 * pending request at that index.
 */
package com.gartenex.dinsowmini.adapter;

import com.gartenex.dinsowmini.core.data.DsmnOwnedRobot;
import com.gartenex.dinsowmini.core.data.DsmnPendingRequestMonitorElder;

public interface DsmnOwnedRobotListAdapterListener {
    void onRobotSelected(int position, DsmnOwnedRobot robot);
    void onPendingRequestMonitorElderSelected(int position, DsmnPendingRequestMonitorElder pendingRequestMonitorElder);
}
