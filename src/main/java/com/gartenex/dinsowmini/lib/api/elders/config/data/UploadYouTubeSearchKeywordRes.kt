/*
 * Upload reply carrying the elder id and category id from the server's JSON; absent keys leave
 * empty strings.
 */
package com.gartenex.dinsowmini.lib.api.elders.config.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadYouTubeSearchKeywordRes {

    @Expose @SerializedName("elder_user_id")
    var elderUserId: String = ""

    @Expose @SerializedName("category_id")
    var categoryId: String = ""

}
