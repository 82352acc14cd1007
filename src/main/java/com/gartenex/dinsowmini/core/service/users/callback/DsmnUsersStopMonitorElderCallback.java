/*
 * Single-method listener that receives an int request code and a DsmnUsersStopMonitorElderRes
 * after a stop-monitoring-elder operation.
 */
package com.gartenex.dinsowmini.core.service.users.callback;

import com.gartenex.dinsowmini.core.service.users.res.DsmnUsersStopMonitorElderRes;

public interface DsmnUsersStopMonitorElderCallback
{
    void onUserStopMonitorElder(int requestCode, DsmnUsersStopMonitorElderRes userStopMonitorElderRes);
}
