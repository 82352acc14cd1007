/*
 * Single-method listener that receives a parsed upload response; it has no method for failures or
 * errors.
 */
package com.gartenex.dinsowmini.lib.api.elders.config

import com.gartenex.dinsowmini.lib.api.elders.config.data.UploadYouTubeSearchKeywordRes

interface UploadYouTubeSearchKeywordOfContentCallback {

    fun onUploadYouTubeSearchKeywordOfContent(
        resObj: UploadYouTubeSearchKeywordRes
    )

}
