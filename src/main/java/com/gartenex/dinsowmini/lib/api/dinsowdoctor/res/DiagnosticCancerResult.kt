/*
 * Scored cancer entry in the doctor model, with types inferred from the 0.0 and empty-string
 * defaults.
 */
package com.gartenex.dinsowmini.lib.api.dinsowdoctor.res

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DiagnosticCancerResult {
    @SerializedName("score")
    @Expose
    var score = 0.0

    @SerializedName("cancer_code")
    @Expose
    var cancerCode = ""
}
