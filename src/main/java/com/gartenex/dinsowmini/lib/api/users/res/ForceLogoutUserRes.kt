/*
 * Force-logout reply parsed by Gson: the user id plus the external user type and device fields
 * named old, each an empty string when the JSON omits it.
 */
package com.gartenex.dinsowmini.lib.api.users.res

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ForceLogoutUserRes {
    @Expose
    @SerializedName("user_id")
    var userId: String = ""

    @Expose
    @SerializedName("old_ext_user_type")
    var oldExtUserType: String = ""

    @Expose
    @SerializedName("old_device_type")
    var oldDeviceType: String = ""

    @Expose
    @SerializedName("old_device_manufacturer")
    var oldDeviceManufacturer: String = ""

    @Expose
    @SerializedName("old_device_model")
    var oldDeviceModel: String = ""
}
