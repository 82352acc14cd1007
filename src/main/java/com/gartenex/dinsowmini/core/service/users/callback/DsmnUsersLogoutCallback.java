/*
 * Single-method listener that receives an int request code and a DsmnUserLogout logout result.
 */
package com.gartenex.dinsowmini.core.service.users.callback;

import com.gartenex.dinsowmini.core.data.DsmnUserLogout;

public interface DsmnUsersLogoutCallback
{
    void onUsersLogedOut(int requestCode, DsmnUserLogout userLogoutInfo);
}
