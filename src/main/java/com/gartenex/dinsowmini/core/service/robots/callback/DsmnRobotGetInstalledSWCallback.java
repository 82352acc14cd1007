/*
 * Single-method callback that receives a request code and its DsmnRobotInstalledSW result.
 */
package com.gartenex.dinsowmini.core.service.robots.callback;

import com.gartenex.dinsowmini.core.data.DsmnRobotInstalledSW;

public interface DsmnRobotGetInstalledSWCallback {
    void onGetRobotInstalledSoftware(int iRequestCode, DsmnRobotInstalledSW objResult);
}
