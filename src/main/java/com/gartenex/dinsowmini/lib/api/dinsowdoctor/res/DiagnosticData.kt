/*
 * One diagnostic record in the doctor model, with the same JSON keys as the AiNose record but its
 * own prediction type under enose_prediction.
 */
package com.gartenex.dinsowmini.lib.api.dinsowdoctor.res

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DiagnosticData {
    @SerializedName("diag_id")
    @Expose
    var diagId = ""

    @SerializedName("diag_dt")
    @Expose
    var diagDt = ""

    @SerializedName("robot_serial_no")
    @Expose
    var robotSerialNo = ""

    @SerializedName("enose_prediction")
    @Expose
    var enosePrediction: DiagnosticEnosePrediction = DiagnosticEnosePrediction()
}
