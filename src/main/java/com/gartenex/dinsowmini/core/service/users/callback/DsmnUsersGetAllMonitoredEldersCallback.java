/*
 * Single-method listener that receives an int request code and a DsmnMonitoredElderList listing
 * the monitored elders.
 */
package com.gartenex.dinsowmini.core.service.users.callback;

import com.gartenex.dinsowmini.core.data.DsmnMonitoredElderList;

public interface DsmnUsersGetAllMonitoredEldersCallback
{
    void onGetAllMonitoredElders(int requestCode, DsmnMonitoredElderList monitoredEldersInfo);
}
