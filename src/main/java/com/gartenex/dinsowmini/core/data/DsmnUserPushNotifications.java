/*
 * Wraps one DsmnUserPush under the JSON key push_notification.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnUserPushNotifications {
    @Expose @SerializedName("push_notification")
    private DsmnUserPush pushNotifications;

    /**
     * Building the inner holder up front means a new instance returns an empty DsmnUserPush rather
     * than null.
     */
    public DsmnUserPushNotifications() {
        pushNotifications = new DsmnUserPush();
    }

    public DsmnUserPush getPushNotifications() {
        return pushNotifications;
    }

    public void setPushNotifications(DsmnUserPush pushNotifications) {
        this.pushNotifications = pushNotifications;
    }
}
