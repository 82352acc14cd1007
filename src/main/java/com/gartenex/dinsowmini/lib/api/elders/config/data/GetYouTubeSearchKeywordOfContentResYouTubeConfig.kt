/*
 * Holds the per-category keyword entries; Gson fills uploadedContents from the upload_contents key
 * through its annotation.
 */
package com.gartenex.dinsowmini.lib.api.elders.config.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetYouTubeSearchKeywordOfContentResYouTubeConfig {

    @Expose @SerializedName("upload_contents")
    var uploadedContents: MutableList<GetYouTubeSearchKeywordOfContentResUploadContentConfig> =
        mutableListOf()

}
