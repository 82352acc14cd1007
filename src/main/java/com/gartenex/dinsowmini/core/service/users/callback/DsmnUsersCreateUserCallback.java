/*
 * Single-method listener that receives an int request code and the created DsmnUser.
 */
package com.gartenex.dinsowmini.core.service.users.callback;

import com.gartenex.dinsowmini.core.data.DsmnUser;

public interface DsmnUsersCreateUserCallback
{
    void onCreateUser(int requestCode, DsmnUser userInfo);
}
