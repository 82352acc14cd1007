package com.gartenex.webrtc

import org.webrtc.VideoFrame
import org.webrtc.VideoSink

/**
 * This class manage a simple implementation of [VideoSink]. This class holds and wraps a reference
 * to a [VideoSink] object and pass video frames to the target.
 */
class RTCVideoSink : VideoSink {
    /**
     * Interface to deliver video sink events.
     */
    interface VideoSinkEventListener {
        /**
         * Callback fired when rotation of the incoming video stream has changed.
         * @param   rotation
         *          The new rotation value.
         * @param   width
         *          The new video width.
         * @param   height
         *          The new video height.
         */
        fun onVideoSinkRotationChanged(rotation: Int, width: Int, height: Int)
    }

    /**
     * The target [VideoSink].
     */
    private var target: VideoSink? = null

    /**
     * The [VideoSinkEventListener]
     */
    private var events : VideoSinkEventListener? = null

    /**
     * The current rotation.
     */
    private var rotation = -1

    /**
     * Start receiving frames.
     * @param   target
     *          A [VideoSink] object.
     */
    @Synchronized
    fun setTarget(target: VideoSink?) {
        // Clearing the target also drops the listener, so setEvents must be called again after a
        // new target is set.
        this.target = target
        if (target == null) {
            // Stop receiving events.
            events = null
        }
    }

    /**
     * Subscribe event delivery.
     * @param   events    A [VideoSinkEventListener] object.
     */
    @Synchronized
    fun setEvents(events: VideoSinkEventListener?) {
        this.events = events
    }

    /**
     * All three methods share one lock, so target, events and rotation change together. Listener
     * callbacks run while that lock is held.
     */
    @Synchronized
    override fun onFrame(frame: VideoFrame?) {
        // Without a target, frames are discarded and rotation returns to -1. The first frame after
        // a new target is set therefore reports rotation again.
        if (target == null) {
            // Reset rotation to default value.
            rotation = -1

            return
        }

        if (frame != null) {
            target?.onFrame(frame)

            // Determine if we need to notify changes.
            if (rotation == -1) {
                // First time frame arriving.
                rotation = frame.rotation
                // -1 means no frame seen yet, so the first frame always reports. Example: a
                // 1280x720 frame at rotation 90 reports 720x1280.
                events?.onVideoSinkRotationChanged(
                    frame.rotation, frame.rotatedWidth, frame.rotatedHeight
                )
            } else {
                // Later frames notify only on a rotation change; a size change at the same
                // rotation fires no event.
                if (rotation != frame.rotation) {
                    // Rotation has changed.
                    rotation = frame.rotation
                    events?.onVideoSinkRotationChanged(
                        frame.rotation, frame.rotatedWidth, frame.rotatedHeight
                    )
                }
            }
        }
    }
}
