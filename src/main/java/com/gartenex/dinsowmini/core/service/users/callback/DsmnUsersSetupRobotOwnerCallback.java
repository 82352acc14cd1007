/*
 * Single-method listener that receives an int request code and the DsmnUserSetupRobotOwnerResult
 * from setting up a robot's owner.
 */
package com.gartenex.dinsowmini.core.service.users.callback;

import com.gartenex.dinsowmini.core.data.DsmnUserSetupRobotOwnerResult;

public interface DsmnUsersSetupRobotOwnerCallback
{
    void onUserSetupRobotOwner(int requestCode, DsmnUserSetupRobotOwnerResult userSetupRobotOwnerRes);
}
