/*
 * Builds the video call view model from the context and the three repositories held by this
 * factory, whatever class the provider asks for.
 */
package com.gartenex.dinsowmini.activity.videocall

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.gartenex.dinsowmini.repository.ElderMonitorLineRepository
import com.gartenex.dinsowmini.repository.RobotStatusRepository
import com.gartenex.dinsowmini.repository.VideoCallRepository

class VideoCallViewModelFactory(
    private val context: Context,
    private val videoCallRepository: VideoCallRepository,
    private val elderMonitorLineRepository: ElderMonitorLineRepository,
    private val robotStatusRepository: RobotStatusRepository
)
    : ViewModelProvider.NewInstanceFactory() {
    /**
     * The cast is unchecked: create returns a VideoCallViewModel for any modelClass. If another
     * view model type is requested, the failure surfaces only where the result is used as that
     * type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return VideoCallViewModel(
            context,
            videoCallRepository,
            elderMonitorLineRepository,
            robotStatusRepository
        ) as T
    }
}
