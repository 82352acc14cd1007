/*
 * Starts the frame animation on the call's loading image.
 */
package com.gartenex.dinsowmini.activity.videocall

import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import com.gartenex.dinsowmini.R

internal suspend fun VideoCallActivity.startLoadingAnimation() {
    val loadingImage = findViewById<ImageView>(R.id.videocall_loading_image)
    // The cast throws if the image's drawable is not an AnimationDrawable.
    val loadingAnim = loadingImage.drawable as AnimationDrawable
    loadingAnim.start()
}
