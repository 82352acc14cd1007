/*
 * Single-method listener that receives an int request code and a DsmnUser with user detail.
 */
package com.gartenex.dinsowmini.core.service.users.callback;

import com.gartenex.dinsowmini.core.data.DsmnUser;

public interface DsmnUsersGetUserDetailCallback
{
    void onGetUserDetail(int requestCode, DsmnUser userDetailInfo);
}
