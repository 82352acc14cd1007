/*
 * Prediction block in the doctor model; it reads a boolean is_predict instead of a numeric status
 * and keeps its results in an array.
 */
package com.gartenex.dinsowmini.lib.api.dinsowdoctor.res

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DiagnosticEnosePrediction {
    @SerializedName("is_predict")
    @Expose
    var isPredict = false

    @SerializedName("start_predict_dt")
    @Expose
    var startPredictDt = ""

    @SerializedName("finish_predict_dt")
    @Expose
    var finishPredictDt = ""

    @SerializedName("result")
    @Expose
    var result: Array<DiagnosticCancerResult> = arrayOf()
}
