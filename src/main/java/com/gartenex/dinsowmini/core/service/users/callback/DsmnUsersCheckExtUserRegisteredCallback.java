/*
 * Single-method listener that receives an int request code together with the
 * DsmnExtUserReisteredData from an external-user registration check.
 */
package com.gartenex.dinsowmini.core.service.users.callback;

import com.gartenex.dinsowmini.core.data.DsmnExtUserReisteredData;

public interface DsmnUsersCheckExtUserRegisteredCallback
{
    void onCheckExtUserRegistered(int requestCode, DsmnExtUserReisteredData extUserRegisterInfo);
}
