/*
 * Four flags for normal general reminders, all true by default: isEnabled, then one each for
 * alerted, acknowledged and not acknowledged.
 */
package com.gartenex.dinsowmini.lib.api.users.res

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserElderGeneralReminderNotifySettings {
    @Expose
    @SerializedName("is_enabled")
    var isEnabled: Boolean = true

    @Expose
    @SerializedName("alerted")
    var alerted: Boolean = true

    @Expose
    @SerializedName("acknowledged")
    var acknowledged: Boolean = true

    @Expose
    @SerializedName("not_acknowledged")
    var notAcknowledged: Boolean = true
}
