/*
 * Single-method listener that receives an int request code and the DsmnUser holding the updated
 * user detail.
 */
package com.gartenex.dinsowmini.core.service.users.callback;

import com.gartenex.dinsowmini.core.data.DsmnUser;

public interface DsmnUsersUpdateDetailCallback
{
    void onUpdateUserDetail(int requestCode, DsmnUser updatedUserDetailInfo);
}
