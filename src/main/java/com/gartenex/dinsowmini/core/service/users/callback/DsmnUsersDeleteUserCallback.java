/*
 * Single-method listener that receives an int request code and a DsmnUsersDeleteUserRes for a user
 * deletion.
 */
package com.gartenex.dinsowmini.core.service.users.callback;

import com.gartenex.dinsowmini.core.service.users.res.DsmnUsersDeleteUserRes;

public interface DsmnUsersDeleteUserCallback
{
    void onDeleteUser(int requestCode, DsmnUsersDeleteUserRes userDeleteRes);
}
