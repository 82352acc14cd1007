/*
 * Pairs a category id with a search keyword, under the same JSON keys as each upload_contents
 * entry.
 */
package com.gartenex.dinsowmini.lib.api.elders.config.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadYouTubeSearchKeywordReq {

    @Expose @SerializedName("category_id")
    var categoryId: String = ""

    @Expose @SerializedName("search_keyword")
    var searchKeyword: String = ""

}
