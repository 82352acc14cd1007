/*
 * Single-method listener that receives an int request code and a DsmnOwnedRobotList of owned
 * robots.
 */
package com.gartenex.dinsowmini.core.service.users.callback;

import com.gartenex.dinsowmini.core.data.DsmnOwnedRobotList;

public interface DsmnUsersGetOwnedRobotCallback
{
    void onGetOwnedRobot(int requestCode, DsmnOwnedRobotList ownedRobotsInfo);
}
