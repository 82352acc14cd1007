/*
 * One category's saved search keyword inside upload_contents, with who last changed it and when;
 * fields missing from the JSON stay empty strings.
 */
package com.gartenex.dinsowmini.lib.api.elders.config.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetYouTubeSearchKeywordOfContentResUploadContentConfig {

    @Expose @SerializedName("category_id")
    var categoryId: String = ""

    @Expose @SerializedName("search_keyword")
    var searchKeyword: String = ""

    @Expose @SerializedName("last_updated_dt")
    var lastUpdatedDt: String = ""

    @Expose @SerializedName("last_updated_user_id")
    var lastUpdatedUserId: String = ""

}
