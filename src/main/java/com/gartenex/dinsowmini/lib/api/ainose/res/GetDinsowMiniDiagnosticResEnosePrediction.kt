/*
 * Prediction block inside a record, holding a numeric status, start and finish times kept as raw
 * strings, and the scored cancer entries.
 */
package com.gartenex.dinsowmini.lib.api.ainose.res

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetDinsowMiniDiagnosticResEnosePrediction {
    /**
     * Read as an Int here, unlike the boolean is_predict in the doctor model.
     */
    @SerializedName("predict_status")
    @Expose
    var predictionStatus: Int = 0

    @SerializedName("start_predict_dt")
    @Expose
    var startPredictDt: String = ""

    @SerializedName("finish_predict_dt")
    @Expose
    var finishPredictDt: String = ""

    @SerializedName("result")
    @Expose
    var result: List<GetDinsowMiniDiagnosticResDiagCancer> = listOf()
}
