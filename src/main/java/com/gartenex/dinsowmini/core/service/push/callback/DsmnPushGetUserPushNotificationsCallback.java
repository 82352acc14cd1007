/*
 * Single-method callback that passes a request code and its DsmnUserPushNotifications result to
 * the receiver.
 */
package com.gartenex.dinsowmini.core.service.push.callback;

import com.gartenex.dinsowmini.core.data.DsmnUserPushNotifications;

public interface DsmnPushGetUserPushNotificationsCallback {
    void onGetUserPushNotifications(int iRequestCode, DsmnUserPushNotifications objUPN);
}
