/*
 * Gathers the settings for an elder's monitor line setup into one Gson-serializable object: a
 * setup type, the screen size, two points, the panel geometry, and start and end times. Every
 * field is marked Expose, so all of them are sent. Numbers that were never set go out as zero, and
 * times that were never set go out as empty strings.
 */
package com.gartenex.dinsowmini.lib.api.elders.monitorline.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SetupMonitorLineReq {
    @SerializedName("setup_type")
    @Expose
    var setupType: Int = 0
        get
        set(value) {
            field = value
        }

    @SerializedName("width")
    @Expose
    var screenWidth: Int = 0
        get
        set(value) {
            field = value
        }

    @SerializedName("height")
    @Expose
    var screenHeight: Int = 0
        get
        set(value) {
            field = value
        }

    /**
     * The points x1,y1 and x2,y2 are sent as given, and the code checks neither their order nor
     * whether they fall inside width and height.
     */
    @SerializedName("x1")
    @Expose
    var x1: Int = 0
        get
        set(value) {
            field = value
        }

    @SerializedName("y1")
    @Expose
    var y1: Int = 0
        get
        set(value) {
            field = value
        }

    @SerializedName("x2")
    @Expose
    var x2: Int = 0
        get
        set(value) {
            field = value
        }

    @SerializedName("y2")
    @Expose
    var y2: Int = 0
        get
        set(value) {
            field = value
        }

    /**
     * The panel fields describe a separate area from the screen size above and are sent under
     * their own keys.
     */
    @SerializedName("panel_width")
    @Expose
    var panelWidth: Int = 0
        get
        set(value) {
            field = value
        }

    @SerializedName("panel_height")
    @Expose
    var panelHeight: Int = 0
        get
        set(value) {
            field = value
        }

    @SerializedName("panel_top")
    @Expose
    var panelTop: Int = 0
        get
        set(value) {
            field = value
        }

    /**
     * Both times are free-form strings, and no format is enforced here.
     */
    @SerializedName("start_time")
    @Expose
    var startTime: String = ""
        get
        set(value) {
            field = value
        }

    @SerializedName("end_time")
    @Expose
    var endTime: String = ""
        get
        set(value) {
            field = value
        }
}
