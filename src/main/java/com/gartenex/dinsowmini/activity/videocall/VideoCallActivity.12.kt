package com.gartenex.dinsowmini.activity.videocall

import androidx.appcompat.app.AppCompatActivity
import com.gartenex.dinsowmini.DsmnResourcesUtility
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.XmppUtility
import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionListener
import com.gartenex.dinsowmini.lib.push.PushSender
import com.gartenex.dinsowmini.lib.push.PushUserStartVideoCallToElder
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.webrtc.RTCClient
import com.gartenex.webrtc.RTCPeerConnection
import com.gartenex.xmpp.XmppConnector
import com.gartenex.xmpp.factory.XmppFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VideoCallActivity : AppCompatActivity(),
    CoroutineScope,
    XmppFactory.XmppFactoryPayload,
    XmppConnector.XmppConnectionEvents,
    RTCClient,
    RTCClient.RTCClientEvents,
    RTCPeerConnection.RTCPeerConnectionEvents,
    SetupMonitorLineOptionListener
{
    // region Static Variables

    companion object
    {
    }

    // endregion

    // region Instance Variables
    private lateinit var viewModel: VideoCallViewModel
    // endregion

    // region Call Manager Methods
    fun makeCall()
    {
        val logKey = LogUtils.formatLogKey("VideoCallActivity", "makeCall")
        // Guard against repeated calls, such as a double tap. The flag is set before any work is
        // done, and nothing in this method clears it.
        if(!viewModel.isCalling)
        {
            viewModel.isCalling = true
            // Both ends are addressed as "<ejabberd user id>@<virtual host>" on the same host.
            val caller = String.format("%s@%s", viewModel.callerEjbUserId, viewModel.ejbVirtualHost)
            val callee = String.format("%s@%s", viewModel.calleeEjbUserId, viewModel.ejbVirtualHost)
            // The call id is a timestamp down to the millisecond, always 17 digits (4 for the year
            // plus 13 for month through millisecond). Two calls started in the same millisecond
            // would get the same id.
            val callId = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(Date())

            viewModel.caller = caller
            viewModel.callee = callee
            viewModel.callId = callId

            Logger.d(logKey + " call id: " + callId + ", caller: " + caller + ", callee: " + callee)

            viewModel.peerConnection?.call()

            // Switch the call status to ringing after a short delay
            launch(Dispatchers.Default) {
                // RINGING is set from a background dispatcher 250 ms after call() returns, not
                // when the callee's side responds.
                delay(250L)
                viewModel.callStatus = VideoCallViewModel.VideoCallStatusType.RINGING
            }
        }
    }

    private fun updateUnreadNotification(): Job =
        launch(Dispatchers.IO) {
            val logKey = LogUtils.formatLogKey("VideoCallActivity", "updateUnreadNotification")
            try
            {
                val currentUser = viewModel.dbUser
                // dbUser must already be loaded when this runs.
                val senderEjbUserId = currentUser!!.userId
                val nowDate = Date()
                val pushStartVideoCallData = PushUserStartVideoCallToElder()
                PushSender.setupSender(pushStartVideoCallData.sender, currentUser)
                pushStartVideoCallData.data.elderUserId = viewModel.elderUserId

                // The push marks the sender as "owner" only when they own the elder's record,
                // otherwise as "user".
                if (viewModel.elderOwnerUserId == senderEjbUserId)
                {
                    pushStartVideoCallData.data.role = "owner"
                }
                else
                {
                    pushStartVideoCallData.data.role = "user"
                }

                pushStartVideoCallData.data.user.userId = senderEjbUserId
                pushStartVideoCallData.data.user.userType = currentUser.userType
                pushStartVideoCallData.data.user.userDetail.name = currentUser.userDetail.name
                pushStartVideoCallData.data.user.userDetail.email = currentUser.userDetail.email
                pushStartVideoCallData.data.user.userDetail.googleUserProfileImageUrl = currentUser.userDetail.googleUserProfileImageUrl
                pushStartVideoCallData.data.user.userDetail.facebookUserProfileImageUrl = currentUser.userDetail.facebookUserProfileImageUrl
                pushStartVideoCallData.data.user.ejabberd.ejbUserId = currentUser.ejabberd.ejbUserId

                XmppUtility.notifyXmppPushByNode(
                    this@VideoCallActivity,
                    senderEjbUserId,
                    currentUser.ejabberd.ejbUserId,
                    viewModel.elderRobotPubsubNode,
                    viewModel.ejbVirtualHost,
                    pushStartVideoCallData,
                    viewModel.serviceServer,
                    currentUser.currentExtUserId,
                    currentUser.userDetail.currentUserTokenType)
            }
            catch (ex: DsmnException)
            {
                Logger.e(logKey +" update notification read to database fail. error: " + ex.message)
                DsmnResourcesUtility.displayErrorMessageDialog(this@VideoCallActivity, getString(R.string.error_database_operation_fail), null)
            }
        }
    // endregion

    // region Instance Methods
    private fun createWaitForRobotPushJob()
    {
        // Only start a new job when none exists or the previous one has finished
        if((viewModel.waitForRobotPushJob == null) || (viewModel.waitForRobotPushJob?.isActive == false))
        {
            // The check runs only after 6 s. Cancelling the job before then skips it. Cancelling
            // later also cancels the child check, because it is launched inside this job.
            viewModel.waitForRobotPushJob = launch(Dispatchers.Default) {
                delay(6000L)
                launch {
                    checkRobotPush(this@VideoCallActivity)
                }
            }
        }
    }

    private fun cancelWaitForRobotPushJob()
    {
        // A finished job is left in the view model. createWaitForRobotPushJob treats an inactive
        // job as replaceable.
        val waitForRobotPushJob = viewModel.waitForRobotPushJob
        if (waitForRobotPushJob != null && waitForRobotPushJob.isActive)
        {
            waitForRobotPushJob.cancel()
            viewModel.waitForRobotPushJob = null
        }
    }
    // endregion
}
