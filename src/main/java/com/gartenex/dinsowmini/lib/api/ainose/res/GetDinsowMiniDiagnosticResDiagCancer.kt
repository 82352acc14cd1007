/*
 * One scored cancer entry from a prediction's result list; score defaults to 0.0 and the code to
 * empty.
 */
package com.gartenex.dinsowmini.lib.api.ainose.res

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetDinsowMiniDiagnosticResDiagCancer {
    @Expose
    @SerializedName("score")
    var score: Double = 0.0

    @Expose
    @SerializedName("cancer_code")
    var cancerCode: String = ""
}
