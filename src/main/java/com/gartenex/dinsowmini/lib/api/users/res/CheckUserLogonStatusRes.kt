/*
 * Logon status reply parsed by Gson: the user id, the type, maker, model and unique value of the
 * logged-on device, the external user type and the logon time, all plain strings.
 */
package com.gartenex.dinsowmini.lib.api.users.res

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CheckUserLogonStatusRes {
    @Expose
    @SerializedName("user_id")
    var userId: String = ""

    @Expose
    @SerializedName("device_type")
    var deviceType: String = ""

    @Expose
    @SerializedName("device_manufacturer")
    var deviceManufacturer: String = ""

    @Expose
    @SerializedName("device_model")
    var deviceModel: String = ""

    /**
     * Filled from the JSON key device_unique_number, whatever the property name says.
     */
    @Expose
    @SerializedName("device_unique_number")
    var deviceUniqueData: String = ""

    @Expose
    @SerializedName("logon_ext_user_type")
    var logonExtUserType: String = ""

    /**
     * Kept as the server's string; nothing here parses it into a date.
     */
    @Expose
    @SerializedName("logon_dt")
    var logonDt: String = ""
}
