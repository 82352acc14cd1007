/*
 * Gson model of the keyword-config response: the elder, the nested per-category keyword entries,
 * and audit timestamps and user ids. Every property has a default, so a key missing from the JSON
 * leaves an empty string or an empty config instead of null.
 */
package com.gartenex.dinsowmini.lib.api.elders.config.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetYouTubeSearchKeywordOfContentRes {

    @Expose @SerializedName("elder_user_id")
    var elderUserId: String = ""

    @Expose @SerializedName("youtube_configs")
    var youtubeConfigs: GetYouTubeSearchKeywordOfContentResYouTubeConfig = GetYouTubeSearchKeywordOfContentResYouTubeConfig()

    @Expose @SerializedName("created_dt")
    var createdDt: String = ""

    @Expose @SerializedName("created_user_id")
    var createdUserId: String = ""

    @Expose @SerializedName("last_updated_dt")
    var lastUpdatedDt: String = ""

    @Expose @SerializedName("last_updated_user_id")
    var lastUpdatedUserId: String = ""

}
