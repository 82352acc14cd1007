/*
 * Reply pairing the user and elder ids with their settings; if notification_settings is absent,
 * the all-true default object stays in place.
 */
package com.gartenex.dinsowmini.lib.api.users.res

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetUserElderNotifySettingsRes {
    @Expose
    @SerializedName("user_id")
    var userId: String = ""

    @Expose
    @SerializedName("elder_user_id")
    var elderUserId: String = ""

    @Expose
    @SerializedName("notification_settings")
    var notifySettings: UserElderNotifySettings = UserElderNotifySettings()
}
