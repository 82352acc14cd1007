/*
 * One diagnostic record as Gson maps it, with snake_case keys renamed to Kotlin properties and a
 * nested prediction object.
 */
package com.gartenex.dinsowmini.lib.api.ainose.res

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetDinsowMiniDiagnosticResDiag {
    @Expose
    @SerializedName("diag_id")
    var diagId: String = ""

    @Expose
    @SerializedName("diag_dt")
    var diagDt: String = ""

    @Expose
    @SerializedName("robot_serial_no")
    var robotSerialNo: String = ""

    /**
     * Starts as an empty prediction, so the value stays non-null when the key is absent.
     */
    @Expose
    @SerializedName("enose_prediction")
    var enosePrediction: GetDinsowMiniDiagnosticResEnosePrediction = GetDinsowMiniDiagnosticResEnosePrediction()
}
