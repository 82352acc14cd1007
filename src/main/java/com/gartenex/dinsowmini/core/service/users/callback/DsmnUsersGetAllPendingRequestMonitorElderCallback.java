/*
 * Single-method listener that receives an int request code and a
 * DsmnPendingRequestMonitorElderList holding the pending requests to monitor elders.
 */
package com.gartenex.dinsowmini.core.service.users.callback;

import com.gartenex.dinsowmini.core.data.DsmnPendingRequestMonitorElderList;

public interface DsmnUsersGetAllPendingRequestMonitorElderCallback
{
    void onGetAllPendingRequestMonitorElders(int requestCode, DsmnPendingRequestMonitorElderList pendingRequestMonitorElders);
}
