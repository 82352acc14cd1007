/*
 * Single-method listener that receives a parsed keyword-config response; it has no method for
 * failures or errors.
 */
package com.gartenex.dinsowmini.lib.api.elders.config

import com.gartenex.dinsowmini.lib.api.elders.config.data.GetYouTubeSearchKeywordOfContentRes

interface GetYouTubeSearchKeywordOfContentCallback {

    fun onGetYouTubeSearchKeywordOfContent(
        resObj: GetYouTubeSearchKeywordOfContentRes
    )

}
