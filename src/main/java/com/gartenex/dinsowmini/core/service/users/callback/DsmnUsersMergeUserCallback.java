/*
 * Single-method listener that receives an int request code and a DsmnMergeUser merge result.
 */
package com.gartenex.dinsowmini.core.service.users.callback;

import com.gartenex.dinsowmini.core.data.DsmnMergeUser;

public interface DsmnUsersMergeUserCallback
{
    void onMergedUser(int requestCode, DsmnMergeUser mergeUserInfo);
}
