/*
 * Single-method listener that receives an int request code and a DsmnUsersUpdatePushTokenRes after
 * a push device token update.
 */
package com.gartenex.dinsowmini.core.service.users.callback;

import com.gartenex.dinsowmini.core.service.users.res.DsmnUsersUpdatePushTokenRes;

public interface DsmnUsersUpdatePushDeviceTokenCallback
{
    void onUsersUpdatePushDeviceToken(int requestCode, DsmnUsersUpdatePushTokenRes usersUpdatePushTokenRes);
}
