package com.gartenex.dinsowmini.lib.push

import android.content.Context

/**
 * Push data that can translate itself into a notification.
 */
interface IAlertablePush {
    /**
     * @param context Context in which the notification will be sent.
     *
     * @return Translated notification body data.
     */
    fun getNotificationBodyText(context: Context): String
}
