package com.gartenex.dinsowmini.activity.videocall

import android.Manifest
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Rational
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionListener
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.webrtc.RTCClient
import com.gartenex.webrtc.RTCPeerConnection
import com.gartenex.xmpp.XmppConnector
import com.gartenex.xmpp.factory.XmppFactory
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.webrtc.SurfaceViewRenderer

class VideoCallActivity : AppCompatActivity(),
        CoroutineScope,
        XmppFactory.XmppFactoryPayload,
        XmppConnector.XmppConnectionEvents,
        RTCClient,
        RTCClient.RTCClientEvents,
        RTCPeerConnection.RTCPeerConnectionEvents,
        SetupMonitorLineOptionListener {

    //region Static Variables

    companion object {
        private const val TAG = "VideoCallActivity"
        /**
         * Identifies this permission request in the result callback.
         */
        private const val REQUEST_PERMISSIONS_REQUEST_CODE = 22001
    }

    //endregion Static Variables

    //region Properties

    lateinit var viewModel: VideoCallViewModel
    private var prepared = false

    private var playing = false

    private val mediaPlayer = MediaPlayer().apply {
        val tag = LogUtils.formatLogKey(TAG, ::setupViews.name)

        setAudioStreamType(AudioManager.STREAM_RING)
        setOnCompletionListener {
            Logger.d("$tag release media player resource.")
            it.release()
        }

        // With looping on, the completion listener is not reached while the tone keeps repeating.
        setOnPreparedListener {
            this.start()
            this.isLooping = true
        }
    }
    private var cameraFrameAvailable = false
    //endregion Properties

    //region Required Permissions

    private fun checkRequiredPermissionsForVideoCall(check: Boolean) {

        val tag = LogUtils.formatLogKey(TAG,  ::checkRequiredPermissionsForVideoCall.name)

        // 0: granted, 1: rationale should be shown, 2: no rationale to show.
        var cameraAccessPermissionRequestStatus: Int
        var recordAudioPermissionRequestStatus: Int
        var writeExternalStoragePermissionRequestStatus: Int

        // Read before updatePermissionRequestSettings runs, so it holds the setting from before
        // this check. It stays 0 when check is false, which allows the system request below.
        var permissionsRequestSetting = 0

        if(check){
            // If need to check and request permission.
            permissionsRequestSetting = getPermissionRequestSettings()
            viewModel.setPermissionStatus(VideoCallViewModel.VideoCallPermissionStatusType.CHECKING)
            val title = getString(R.string.message_checking_permissions)
            displayLoadingMessage(title)
            updatePermissionRequestSettings()
        }

        // 檢查攝影機權限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // shouldShowRequestPermissionRationale returns false both before the first request and
            // after the user has blocked further prompts, so status 2 alone cannot tell these
            // apart; the REQUESTED check below makes that distinction.
            cameraAccessPermissionRequestStatus = if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)){
                1
            }else
                2
        }else{
            cameraAccessPermissionRequestStatus = 0
        }

        // 檢查錄音權限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            recordAudioPermissionRequestStatus = if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)){
                1
            }else
                2

        }else{
            recordAudioPermissionRequestStatus = 0
        }

        // 檢查讀寫權限
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

            writeExternalStoragePermissionRequestStatus = if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                1
            }else
                2
        }else{
            writeExternalStoragePermissionRequestStatus = 0
        }

        Logger.d("$tag permission request status: $permissionsRequestSetting")
        Logger.d("$tag camera: $cameraAccessPermissionRequestStatus, record audio: $recordAudioPermissionRequestStatus, write external storage: $writeExternalStoragePermissionRequestStatus")

        // Every status is 0, 1 or 2, so the sum is zero only when all three permissions are
        // granted.
        if(cameraAccessPermissionRequestStatus + recordAudioPermissionRequestStatus + writeExternalStoragePermissionRequestStatus == 0){
            viewModel.setPermissionsGranted(true)

            viewModel.setPermissionStatus(VideoCallViewModel.VideoCallPermissionStatusType.CHECKED)
        }else{

            // 某一項或多項權限不會顯示提示訊息。
            if (cameraAccessPermissionRequestStatus == 2 ||
                    recordAudioPermissionRequestStatus == 2 ||
                    writeExternalStoragePermissionRequestStatus == 2) {

                // 已經請求過權限。
                if(viewModel.permissionStatus.value!! == VideoCallViewModel.VideoCallPermissionStatusType.REQUESTED){
                    // 回復檢查狀態。
                    viewModel.setPermissionStatus(VideoCallViewModel.VideoCallPermissionStatusType.CHECKED)

                }else{
                    // 可以進行權限請求
                    if(permissionsRequestSetting == 0){

                        val requestPermissions = ArrayList<String>()

                        // Status 1 and status 2 both count as missing. Granted permissions are
                        // left out of the request.
                        if(cameraAccessPermissionRequestStatus > 0)
                            requestPermissions.add(Manifest.permission.CAMERA)

                        if(recordAudioPermissionRequestStatus > 0)
                            requestPermissions.add(Manifest.permission.RECORD_AUDIO)

                        if(writeExternalStoragePermissionRequestStatus > 0)
                            requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                        // Set before the request so that a later check that still finds status 2
                        // lands in the CHECKED branch above.
                        viewModel.setPermissionStatus(VideoCallViewModel.VideoCallPermissionStatusType.REQUESTED)
                        // Request permission
                        ActivityCompat.requestPermissions(this,
                                requestPermissions.toTypedArray(),
                                REQUEST_PERMISSIONS_REQUEST_CODE)
                    } else {
                        // Displays a snackbar that leads to the app settings.
                        Snackbar.make(
                                window.decorView, "Required permissions do not allow, you must allow manually.",
                                Snackbar.LENGTH_INDEFINITE
                        )
                                .setAction("GOT IT")
                                {
                                    // Marked REQUESTED before leaving for the settings screen, so
                                    // a check on return that still finds the permissions missing
                                    // settles to CHECKED instead of showing this snackbar again.
                                    viewModel.setPermissionStatus(VideoCallViewModel.VideoCallPermissionStatusType.REQUESTED)

                                    val intent = Intent()
                                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    // A "package" URI with this app's package name opens this
                                    // app's own details page.
                                    val uri = Uri.fromParts("package", packageName, null)
                                    intent.data = uri

                                    startActivity(intent)
                                }.apply {
                                    setActionTextColor(Color.parseColor("#ffffffff"))
                                }.show()
                    }
                }
            } else {
                // Every missing permission can still show a rationale here (status 1), so the
                // system request is made whatever the stored request setting is.
                val requestPermissions = ArrayList<String>()

                if(cameraAccessPermissionRequestStatus > 0)
                    requestPermissions.add(Manifest.permission.CAMERA)

                if(recordAudioPermissionRequestStatus > 0)
                    requestPermissions.add(Manifest.permission.RECORD_AUDIO)

                if(writeExternalStoragePermissionRequestStatus > 0)
                    requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                viewModel.setPermissionStatus(VideoCallViewModel.VideoCallPermissionStatusType.REQUESTED)
                // Request permission
                ActivityCompat.requestPermissions(this,
                        requestPermissions.toTypedArray(),
                        REQUEST_PERMISSIONS_REQUEST_CODE)
            }
        }
    }

    //endregion Required Permissions

    private fun setupPipMode() {
        // PictureInPictureParams exists only from API 26, and entering PiP again while already in
        // it is skipped.
        if (!viewModel.isInPipMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (this.cameraFrameAvailable) {
                // The ratio follows the remote video surface, for example 1280x720 gives 16:9.
                // Android accepts a PiP aspect ratio only between about 1:2.39 and 2.39:1.
                val ratio = Rational(findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).width, findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).height)

                val pipParams = PictureInPictureParams.Builder().setAspectRatio(ratio).build()

                enterPictureInPictureMode(pipParams)
            } else {
                // getRealMetrics gives the full physical display size, system bars included. For
                // example, 1080x1920 gives a 9:16 window.
                val displayMetrics = DisplayMetrics()
                (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay?.getRealMetrics(displayMetrics)
                val ratio = Rational(displayMetrics.widthPixels, displayMetrics.heightPixels)

                val pipParams = PictureInPictureParams.Builder().setAspectRatio(ratio).build()

                enterPictureInPictureMode(pipParams)
            }
        }
    }

    //region RingToneService
    private fun playRingtone(resId: Int) {
        (getSystemService(Context.AUDIO_SERVICE) as? AudioManager).run {
            if (this == null) {
                Logger.e(TAG, ::playRingtone.name, "get audio manager service fail.")
                return
            }
            Logger.d(TAG, ::playRingtone.name, "ringer mode: ${this.ringerMode}")

            // Only RINGER_MODE_NORMAL goes on to play. Silent and vibrate modes return without
            // sound.
            when (this.ringerMode) {
                AudioManager.RINGER_MODE_SILENT,
                AudioManager.RINGER_MODE_VIBRATE -> {
                    Logger.e(TAG, ::playRingtone.name, "get audio manager service fail.")
                    return
                }
                AudioManager.RINGER_MODE_NORMAL -> Unit
            }

            // Guards against calling setDataSource on a player that is already prepared or
            // playing.
            if (!this@VideoCallActivity.prepared && !this@VideoCallActivity.playing) {
                val assets = resources.openRawResourceFd(resId) ?: return

                mediaPlayer.apply {
                    // A raw resource lives inside the APK file, so the offset and declared length
                    // select its bytes within that shared descriptor.
                    setDataSource(assets.fileDescriptor, assets.startOffset, assets.declaredLength)
                    // Once setDataSource returns, MediaPlayer holds its own reference to the file,
                    // so the descriptor can be closed here.
                    assets.close()

                    // Playback starts in the OnPreparedListener, which also turns on looping.
                    prepareAsync()
                }

            }
        }
    }

    private fun stopPlayRingtone() {

        val tag = LogUtils.formatLogKey(TAG, ::stopPlayRingtone.name)

        if (this.playing) {
            Logger.d("$tag stop media player.")
            try {
                // The order is stop, then reset, then release. A player in the wrong state throws
                // here, and the catch only logs it.
                mediaPlayer.stop()
                mediaPlayer.reset()
                playing = false
                prepared = false
                // A released player cannot be prepared again, so this instance cannot ring a
                // second time.
                mediaPlayer.release()
            } catch (e: Exception) {
                Logger.e("$tag stop media player fail. error: ${e.message}")
            }
        }
    }
    //endregion RingToneService

    // 檢查機器人上線狀態。
    private fun waitForCall() {

        Logger.d("${LogUtils.formatLogKey(TAG,  ::waitForCall.name)} check robot online status")
        viewModel.getRobotOnlineStatus_2()
    }

    // 準備視訊通話服務。
    private fun startCall() = launch(Dispatchers.Main) {

        val tag = LogUtils.formatLogKey(TAG,  ::startCall.name)

        createVideoCapturer()

        if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue) {
            // 發送已準備要與視訊中心通話
            Logger.d("$tag try to send user ready for accept call status to service.")
            // Only an incoming call reports to the service that the user is ready to accept.
            viewModel.updateUserVideoCallReadyStatus(0, "")
        }
    }

    // 響鈴
    // TODO 改為使用鬧鐘聲音。
    private fun callRinging() = launch(Dispatchers.Main) {
        if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue) {
            //答按鈕改成接聽鈕
            val constraintSet = ConstraintSet()
            constraintSet.clone(findViewById<ConstraintLayout>(R.id.videocall_loading_panel))
            constraintSet.clear(R.id.videocall_loading_answer_image, ConstraintSet.START)
            constraintSet.setHorizontalBias(R.id.videocall_loading_answer_image,0f)
            constraintSet.applyTo(findViewById(R.id.videocall_loading_panel))
            findViewById<ImageView>(R.id.videocall_loading_answer_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.videocall_loading_answer_image).setBackgroundResource(R.drawable.bg_circle_green_no_border)

        }
    }

    override fun onSetupMonitorLineOptionCancelButtonClick() {
        // DO NOTHING.
    }
}
