/*
 * Update reply holding only the two ids; settings in the reply are dropped, since no field holds
 * them.
 */
package com.gartenex.dinsowmini.lib.api.users.res

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateUserElderNotifySettingsRes {
    @Expose
    @SerializedName("user_id")
    var userId: String = ""

    @Expose
    @SerializedName("elder_user_id")
    var elderUserId: String = ""
}
