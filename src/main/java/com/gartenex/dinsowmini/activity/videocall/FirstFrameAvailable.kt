package com.gartenex.dinsowmini.activity.videocall

/**
 * Throws if the capturer is null, unless peerConnection is null.
 */
internal suspend fun VideoCallActivity.onFirstFrameAvailable() {
    // Restart the video capturer once the previous one freezed or error
    viewModel.peerConnection?.recreateVideoCapturer(rtcCamera?.videoCapturer!!)
}
