/*
 * Single-method listener that receives an int request code and the DsmnUser found by email search.
 */
package com.gartenex.dinsowmini.core.service.users.callback;

import com.gartenex.dinsowmini.core.data.DsmnUser;

public interface DsmnUsersSearchUserByEmailCallback
{
    void onSearchUserByEmail(int requestCode, DsmnUser userInfo);
}
