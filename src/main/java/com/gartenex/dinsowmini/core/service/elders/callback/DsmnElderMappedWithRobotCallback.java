package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElder;

/**
 * Receives the elder now linked to the robot, tagged with the caller's request code.
 */
public interface DsmnElderMappedWithRobotCallback {
    void onElderMappedWithRobot(int requestCode, DsmnElder elder);
}
