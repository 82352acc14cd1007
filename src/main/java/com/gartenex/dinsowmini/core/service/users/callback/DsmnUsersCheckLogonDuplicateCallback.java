/*
 * Single-method listener that receives an int request code together with the DsmnUserMobileLogon
 * from a duplicate-logon check.
 */
package com.gartenex.dinsowmini.core.service.users.callback;

import com.gartenex.dinsowmini.core.data.DsmnUserMobileLogon;

public interface DsmnUsersCheckLogonDuplicateCallback
{
    void onUsersCheckLogonDuplication(int requestCode, DsmnUserMobileLogon userLogon);
}
