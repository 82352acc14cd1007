/*
 * PUT payload that wraps the whole settings tree under notification_settings; a fresh instance
 * sends every flag as true.
 */
package com.gartenex.dinsowmini.lib.api.users.req

import com.gartenex.dinsowmini.lib.api.users.res.UserElderNotifySettings
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateUserElderNotifySettingsReq {
    @Expose
    @SerializedName("notification_settings")
    var notifySettings: UserElderNotifySettings = UserElderNotifySettings()
}
