/*
 * Top-level doctor response, with the records under the JSON key data instead of diags.
 */
package com.gartenex.dinsowmini.lib.api.dinsowdoctor.res

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetDiagnosticDataRes {
    @SerializedName("data")
    @Expose
    var data: Array<DiagnosticData> = arrayOf()
}
