/*
 * Top-level body of both AiNose calls, with the records under the JSON key diags.
 */
package com.gartenex.dinsowmini.lib.api.ainose.res

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetDinsowMiniDiagnosticRes {
    @SerializedName("diags")
    @Expose
    var diags: List<GetDinsowMiniDiagnosticResDiag> = listOf()
}
