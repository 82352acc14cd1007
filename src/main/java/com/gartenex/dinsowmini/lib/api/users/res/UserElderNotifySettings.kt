/*
 * Root of the settings sent and received as notification_settings, holding only the
 * general_reminder_normal group with all flags true.
 */
package com.gartenex.dinsowmini.lib.api.users.res

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserElderNotifySettings {
    @Expose
    @SerializedName("general_reminder_normal")
    var generalReminderNormal: UserElderGeneralReminderNotifySettings =
        UserElderGeneralReminderNotifySettings()
}
