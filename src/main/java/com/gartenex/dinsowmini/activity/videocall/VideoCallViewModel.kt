package com.gartenex.dinsowmini.activity.videocall

import android.content.Context
import android.content.res.Configuration
import android.graphics.PointF

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.gartenex.dinsowmini.core.DsmnConfig
import com.gartenex.dinsowmini.core.DsmnCrypto
import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo
import com.gartenex.dinsowmini.core.data.DsmnMonitorLine
import com.gartenex.dinsowmini.core.data.DsmnStunServer
import com.gartenex.dinsowmini.core.data.DsmnTurnServer
import com.gartenex.dinsowmini.core.data.DsmnUser
import com.gartenex.dinsowmini.lib.api.ApiError
import com.gartenex.dinsowmini.lib.api.ApiRequestHeader
import com.gartenex.dinsowmini.lib.api.ApiUtils
import com.gartenex.dinsowmini.lib.api.servers.ServersApi
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.dinsowmini.repository.ElderMonitorLineRepository
import com.gartenex.dinsowmini.repository.RobotStatusRepository
import com.gartenex.dinsowmini.repository.VideoCallRepository
import com.gartenex.webrtc.RTCIceServer
import com.gartenex.webrtc.RTCPeerConnection
import com.gartenex.xmpp.XmppConnector
import com.gartenex.xmpp.factory.XmppCommandFactory
import com.gartenex.xmpp.factory.XmppPeerFactory
import com.gartenex.xmpp.payload.XmppLinePayload

import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * This class is view model of the video call activity.
 */
class VideoCallViewModel(private val context: Context, private val videocallRepository: VideoCallRepository, private val elderMonitorLineRepository: ElderMonitorLineRepository, private val robotStatusRepository: RobotStatusRepository) : ViewModel() {

    // Constants
    companion object {
        /** tag name string. */
        private const val CLASSNAME = "VideoCallViewModel"
    }

    // Permission status type
    enum class VideoCallPermissionStatusType {
        /** initialize. */
        INITIALIZE,
        /** not check permission. */
        NOT_CHECK,
        /** checking. */
        CHECKING,
        /** permission requested. */
        REQUESTED,
        /** permission checked. */
        CHECKED
    }

    // Video call status type.
    enum class VideoCallStatusType {
        /** not connect to video call server. */
        NOT_CONNECT,
        /** connect to video call server. */
        CONNECT_VIDEO_CALL_SERVER,
        /** wait for incoming video call. */
        WAIT_FOR_INCOMING_CALL,
        /** incoming call is ringing. */
        RINGING,
        /** connected to peer. */
        CONNECTED,
        /** call is end. */
        END,
        /** call is rejected. */
        REJECTED
    }

    /** xmpp connection state type. */
    enum class XmppConnectionState {
        /** xmpp not connect. */
        NOT_CONNECT,
        /** xmpp connecting. */
        CONNECTING,
        /** xmpp connected. */
        CONNECTED,
        /** xmpp authenticated. */
        AUTHENTICATED,
        /** xmpp disconnecting. */
        DISCONNECTING,
        /** xmpp disconnected. */
        DISCONNECTED,
        /** xmpp closed. */
        CLOSED
    }

    /** peer connection state type. */
    enum class PeerConnectionState {
        /** peer connection not create. */
        NOT_CREATE,
        /** peer connection creating. */
        CREATING,
        /** peer connection created. */
        CREATED,
        /** peer connection factory created. */
        FACTORY_CREATED,
        /** peer connection creating. */
        CONNECTION_CREATING,
        /** peer connection created. */
        CONNECTION_CREATED,
        /** peer connection connecting. */
        CONNECTING,
        /** peer connection connected. */
        CONNECTED,
        /** peer connection disconnecting. */
        DISCONNECTING,
        /** peer connection disconnected. */
        DISCONNECTED,
        /** peer connection closed. */
        CLOSED
    }

    /** Video call mode type. */
    enum class VideoCallModeType(val rawValue: Int) {
        /** received call. */
        RECEIVED_CALL(0),
        /** make call. */
        MAKE_CALL(1)
    }

    /** autoClose job. */
    var autoCloseJob: Job? = null

    /** call timeout job. */
    var callConnectionTimeoutJob: Job? = null

    /** auto hide call controls job */
    var autoHideControlsJob: Job? = null

    /** wait for robot push job. */
    var waitForRobotPushJob: Job? = null

    /** is in picture in picture mode. */
    var isInPipMode: Boolean = false

    /** back stack is lost or not. */
    var isBackStackLost: Boolean = false

    /** android api permission granted or not. */
    var permissionsGranted: Boolean = false


    // Permission status livedata management
    private val _permissionStatus = MutableLiveData(VideoCallPermissionStatusType.INITIALIZE)

    /** get permission status livedata. */
    val permissionStatus: LiveData<VideoCallPermissionStatusType>
        get() = _permissionStatus

    /**
     * Safe to call from any thread. If several statuses are posted before the main thread runs,
     * observers see only the last one.
     */
    fun setPermissionStatus(status: VideoCallPermissionStatusType) {
        _permissionStatus.postValue(status)
    }


    // Call status livedata management
    private val _callStatus = MutableLiveData(VideoCallStatusType.NOT_CONNECT)

    /** get call status livedata. */
    val callStatus: LiveData<VideoCallStatusType>
        get() = _callStatus

    /**
     * Rapid call status changes may be merged by postValue, so observers should not rely on seeing
     * every intermediate state.
     */
    fun setCallStatus(status: VideoCallStatusType) {
        _callStatus.postValue(status)
    }


    // Call accepting livedata management
    private val _callAccepting = MutableLiveData(false)

    /** get call accepting status livedata. */
    val callAccepting: LiveData<Boolean>
        get() = _callAccepting

    /**
     * Posted asynchronously; the value read right after this call may still be the old one.
     */
    fun setCallAccepting(accepting: Boolean) {
        _callAccepting.postValue(accepting)
    }


    // Robot online status livedata management
    private val _robotOnlineStatus = MutableLiveData(-1)

    /** get robot online status livedata. */
    val robotOnlineStatus: LiveData<Int>
        get() = _robotOnlineStatus


    /** video feeds are swapped. */
    var isSwappedFeeds = false

    /** must apply swapped feeds. */
    var mustSetSwappedFeeds = false

    /** must create call connection timeout job or not. */
    var mustCreateConnectionTimeoutJob = true

    /** xmpp connection state. */
    var xmppConnectionState: XmppConnectionState = XmppConnectionState.NOT_CONNECT

    /** peer connection state. */
    var peerConnectionState: PeerConnectionState = PeerConnectionState.NOT_CREATE


    /** ejabberd user name. */
    var userEjbUserId: String = ""

    /** ejabberd user password. */
    var userEjbUserPwd: String = ""

    /** call mode. */
    var callMode: Int = VideoCallModeType.MAKE_CALL.rawValue

    /** caller ejabberd user name. */
    var callerEjbUserId: String = ""

    /** callee ejabberd user name. */
    var calleeEjbUserId: String = ""

    /** ejabberd server. */
    var ejbServer: String = ""

    /** ejabberd server port. */
    var ejbPort: Int = 5222

    /** ejabberd server node. */
    var ejbVirtualHost: String = ""

    /** ejabberd bosh url. */
    var ejbBoshUrl: String = ""

    /** caller account id string. */
    var caller: String = ""

    /** callee account id string. */
    var callee: String = ""

    /** call id string. */
    var callId: String = ""

    /** local sdp string. */
    var localSdpStr: String = ""

    /** ice candidate strings. */
    val localIceCandidateStrs: MutableList<String> = CopyOnWriteArrayList()

    /** remote sdp string. */
    var remoteSdpStr: String = ""

    /** remote call info string. */
    var remoteCallInfo: String = ""

    /** data flag for dbReady livedata. */
    private var _dbReady = MutableLiveData(false)

    /** get dbReady livedata. */
    val dbReady: LiveData<Boolean>
        get() = _dbReady


    /** RTCIceServers list */
    val iceServers: MutableList<RTCIceServer> = ArrayList()

    /** xmpp peer factory. */
    var xmppPeerFactory: XmppPeerFactory? = null

    /** xmpp command factory. */
    var xmppCommandFactory: XmppCommandFactory? = null

    /** peer connection. */
    var peerConnection: RTCPeerConnection? = null


    /** db user object. */
    var dbUser: DsmnUser? = null

    /** notify id. */
    var notificationId: String = ""

    /** elder user id. */
    var elderUserId: String = ""

    /** elder user name. */
    var elderUserName: String = ""

    /** elder user profile image filename. */
    var elderProfileImageFilename: String = ""

    /** elder's owner user id. */
    var elderOwnerUserId: String = ""

    /** elder robot serial no. */
    var elderRobotSerialNo: String = ""

    /** elder robot ejabberd pubsub. */
    var elderRobotPubsubNode: String = ""

    /** Dinsow Mini server */
    var serviceServer: String = ""

    /** monitor line setup type. */
    var lineSetupType = 0

    /** must update unread notification or not. */
    var mustUpdateUnreadNotification = true

    // left monitor line point
    val leftPointF: PointF = PointF(0f, 0f)

    // right monitor line point
    val rightPointF: PointF = PointF(0f, 0f)

    // screen portrait or landscape orientation
    var currOrientation = Configuration.ORIENTATION_UNDEFINED

    // support monitor line status
    private var _setupMonitorLineMode = MutableLiveData(0)

    /** get setupMonitorLineMode livedata. */
    val setupMonitorLineMode: LiveData<Int>
        get() = _setupMonitorLineMode

    /** set setup monitor line mode */
    fun setMonitorLineMode(value: Int) {
        // Uses the same 2/3/4 meaning as setupMonitorLine and cancelMonitorLine when set from
        // outside.
        _setupMonitorLineMode.postValue(value)
    }


    /** flag line add or edit. */
    var addMonitorLine = false

    /** api header. */
    private val apiRequestHeader = ApiRequestHeader()

    /** monitor line object. */
    var lineObj = DsmnMonitorLine()

    /** line information start time. */
    var lineFromTime: String = ""

    /** line information end time. */
    var lineToTime: String = ""

    /** error object in database or http api communication. */
    private var _errorObj = MutableLiveData<Throwable?>(null)

    /** get errorObj livedata. */
    val errorObj: LiveData<Throwable?>
        get() = _errorObj

    /**
     * clear error in errorObj livedata.
     */
    fun clearError() {
        // Clearing is asynchronous, so a reader on another thread may still see the old error
        // briefly.
        _errorObj.postValue(null)
    }


    /** user ready for accept video call status has been sent. */
    private var isSendUserReadyForAcceptCall = false


    /** call hung up locally. */
    var isLocalHangup: Boolean = false

    /** call hung up by remote peer. */
    var isRemoteHangup: Boolean = false

    /** call hung up by system. */
    var isSystemHangup: Boolean = false

    /** user is calling. */
    var isCalling: Boolean = false

    /** Existing call is answering or not. */
    var isAnswering: Boolean = false

    /** videocall mode. */
    var videoCallMode: Int = 0

    /** left line y ratio. */
    var leftYRatio: Float = 0.0f

    /** right line y ratio. */
    var rightYRatio: Float = 0.0f

    /** call controls are shown. */
    var showCallControls: Boolean = false


    /**
     * ViewModel OnCleared event
     */
    override fun onCleared() {
        super.onCleared()

        // Each job is cancelled so it cannot keep running after the ViewModel is gone. The
        // isActive check skips jobs that have already finished or been cancelled.
        autoCloseJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        callConnectionTimeoutJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        autoHideControlsJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        // Same cancellation rule as the jobs above.
        waitForRobotPushJob?.let { if (it.isActive) it.cancel() }
    }

    /**
     * Get server, user and elder data.
     *
     * @param appVersion [in] - app version string.
     */
    fun getDbData(appVersion: String): Job {
        // Network and database work run on Dispatchers.IO. That is why every LiveData update in
        // this class goes through postValue instead of setValue.
        return viewModelScope.launch(Dispatchers.IO) {
            val methodName = "getDbData"
            val logKey = LogUtils.formatLogKey(CLASSNAME, methodName)

            try {

                // setup http client info.
                val countryInfo = DsmnCountryInfo.create(context)
                // This auth data is sent along with the nearest-server request.
                val authData = DsmnCrypto.createServerLocationAuthData()
                Logger.d("$logKey country-code: ${countryInfo.countryCode}")
                Logger.d("$logKey timezone-offset: ${countryInfo.timezoneOffset}")

                // The app version must be on the header before the Retrofit client is built with
                // it.
                apiRequestHeader.appVersion = appVersion

                // create api client
                val httpClient = ApiUtils.createHttpClient(context)

                // get service server info
                val retrofit = ApiUtils.createRetrofitWithLegacyHeader(
                    httpClient, DsmnConfig.CONFIG_SERVICE_BASE_URL_SERVERS, apiRequestHeader
                )
                val serversApi = ServersApi.create(retrofit)
                val serversResponse = serversApi.getNearestServer(countryInfo.countryCode, countryInfo.timezoneOffset, authData)

                if (serversResponse.isSuccessful) {
                    // A successful response is expected to always carry a body; a null body throws
                    // here.
                    val serverData = serversResponse.body()!!

                    // add server data to app database.
                    DsmnDbDataAccess.addServer(context, serverData)

                    // Server settings are read back from the database by country code and timezone
                    // offset rather than taken straight from the response. This ensures the values
                    // used are the stored ones.
                    var dbServer = DsmnDbDataAccess.getServer(context, countryInfo.countryCode, countryInfo.timezoneOffset)

                    ejbServer = dbServer.ejabberdServer
                    ejbPort = dbServer.ejabberdPort
                    ejbVirtualHost = dbServer.ejabberdServerNode
                    serviceServer = dbServer.serviceServer

                    // setup webrtc stun info.
                    iceServers.clear()
                    // iceServers is cleared just above, so a repeated getDbData rebuilds the list
                    // instead of appending duplicates. STUN entries carry empty credentials, e.g.
                    // server S with port 3478 gives "stun:S:3478".
                    for (stun: DsmnStunServer in dbServer.stun) {
                        Logger.d("$logKey stun server: ${stun.server}:${stun.port}")
                        val url = "stun:${stun.server}:${stun.port}"
                        iceServers.add(RTCIceServer(url, "", ""))
                    }

                    // setup webrtc turn info.
                    for (turn: DsmnTurnServer in dbServer.turn) {
                        Logger.d("$logKey turn server: ${turn.server}:${turn.port}")
                        val url = "turn:${turn.server}:${turn.port}"
                        val username = turn.user
                        // TURN passwords are stored encrypted and must be decrypted before WebRTC
                        // can authenticate with them.
                        val password = DsmnCrypto.decryptData(turn.pwd)
                        iceServers.add(RTCIceServer(url, username, password))
                    }

                    // get user info.
                    dbUser = DsmnDbDataAccess.getUser(context)
                    // The token and the external user id are both set from currentExtUserId.
                    apiRequestHeader.token = dbUser!!.currentExtUserId
                    apiRequestHeader.extUserId = dbUser!!.currentExtUserId
                    apiRequestHeader.extUserType = dbUser!!.userDetail.currentUserTokenType

                    userEjbUserId = dbUser!!.ejabberd.ejbUserId
                    // The ejabberd password is also stored encrypted and is kept here in plain
                    // form for the XMPP login.
                    userEjbUserPwd = DsmnCrypto.decryptData(dbUser!!.ejabberd.ejbUserPwd)

                    // In this flow the caller is always the local user's ejabberd account.
                    callerEjbUserId = dbUser!!.ejabberd.ejbUserId
                    // Get elder info from db.
                    val elderList = DsmnDbDataAccess.getElder(context, elderUserId)

                    // setup callee info.
                    if (elderList.isNotEmpty()) {
                        // Only the first matching elder is used. With an empty list the callee
                        // fields keep their previous values and dbReady is never posted true.
                        elderUserName = elderList[0].userDetail.name
                        elderProfileImageFilename = elderList[0].userDetail.profileImagePath
                        calleeEjbUserId = elderList[0].robotEjabberd.ejbUserId
                        elderOwnerUserId = elderList[0].ownerUserId
                        elderRobotSerialNo = elderList[0].robotSerialNo
                        elderRobotPubsubNode = elderList[0].robotEjabberd.ejbPubSubNode
                        lineObj = elderList[0].monitorLine

                        // dbReady turns true only after both the server and the elder data are
                        // loaded, so observers can start the call setup safely from here.
                        _dbReady.postValue(true)
                    }
                }
                else {
                    // A non-success HTTP status is turned into an ApiError built from the code,
                    // headers and error body, then thrown.
                    val error = ApiError.create(serversResponse.code(), serversResponse.headers(), serversResponse.errorBody())
                    Logger.e("[VideoCallViewModel::getDbData] ${error.message}")
                    throw error
                }
            }
            catch (ex: ApiError) {
                Logger.e(CLASSNAME, methodName, "api call fail.", ex)
                _errorObj.postValue(ex)
            }
            catch (ex: DsmnException) {
                // DsmnException is only logged here. Other throwables, including errors from the
                // HTTP call, are logged and published to errorObj.
                Logger.e(CLASSNAME, "GetDbDataAsyncTask", "get data from database fail.", ex)
            }
            catch (ex: Throwable) {
                Logger.e(CLASSNAME, methodName, "api call fail.", ApiError.create(ex))
                _errorObj.postValue(ex)
            }
        }
    }


    /**
     * send user ready for accept video call status.
     *
     * @param status [in] - ready status.
     * @param reason [in] - reason string.
     */
    fun updateUserVideoCallReadyStatus(status: Int, reason: String): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            // The flag is set only after the repository call returns, so a failed send leaves it
            // false and the next call tries again. Once a send succeeds, later calls return here
            // without contacting the server.
            if (isSendUserReadyForAcceptCall) return@launch

            val methodName = "updateUserVideoCallReadyStatus"

            try {
                // dbUser is filled by getDbData. If this runs first, the NullPointerException is
                // caught by the Throwable branch below and only logged, and the flag stays false.
                val userId = dbUser!!.userId
                videocallRepository.userReadyForAcceptVideoCall(serviceServer, apiRequestHeader, userId, elderRobotSerialNo, status, reason)
                isSendUserReadyForAcceptCall = true
                Logger.d(CLASSNAME, methodName, "send user ready for accept call status success.")
            }
            catch (ex: ApiError) {
                Logger.e(CLASSNAME, methodName, "api call fail.", ex)
            }
            catch(ex: Throwable) {
                // Throwables that are not ApiError are wrapped with ApiError.create so the log
                // gets a uniform error type.
                Logger.e(CLASSNAME, methodName, "api call fail.", ApiError.create(ex))
            }
        }
    }

    /**
     * caller setup monitor line.
     *
     * @param screenWidth [in] screen width in pixels
     * @param screenHeight [in] screen height in pixels
     * @param panelWidth [in] panel width in pixels
     * @param panelHeight [in] panel height in pixels
     * @param panelTop [in] panel top position
     * @param x1 [in] line start x
     * @param y1 [in] line start y
     * @param x2 [in] line end x
     * @param y2 [in] line end y
     * @param setupType [in] setup type
     * @param fromTime [in] start time period
     * @param toTime [in] end time period
     */
    fun setupMonitorLine(screenWidth: Int, screenHeight: Int, panelWidth: Int, panelHeight: Int, panelTop: Int, x1: Int, y1: Int, x2: Int, y2: Int, setupType: Int, fromTime: String, toTime: String): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            val methodName = "setupMonitorLine"

            try {
                // This reads the value already dispatched to observers, not one still pending from
                // an earlier postValue.
                if (_errorObj.value != null) _errorObj.postValue(null)
                // Mode 2 marks a request in flight, 3 success and 4 failure. postValue delivers
                // only the latest pending value to the main thread, so a fast request may reach
                // observers as 3 without a visible 2.
                _setupMonitorLineMode.postValue(2)

                val recvLine = elderMonitorLineRepository.setupMonitorLine(serviceServer, apiRequestHeader, elderUserId, screenWidth, screenHeight, panelWidth, panelHeight, panelTop, x1, y1, x2, y2, setupType, fromTime, toTime)
                // The server's returned monitor line is passed to copy on the existing lineObj.
                // The fields the view keeps reading come from lineObj, not from recvLine.
                lineObj.copy(recvLine.monitorLine)

                val linePayload = XmppLinePayload(callee, screenWidth, screenHeight, panelWidth, panelHeight, panelTop, x1, y1, x2, y2)
                // When getInstance() returns null the payload is skipped, yet mode still moves to
                // 3 because the server side already succeeded.
                XmppConnector.getInstance()?.send(linePayload)

                _setupMonitorLineMode.postValue(3)
            }
            catch(ex: ApiError) {
                Logger.e(CLASSNAME, methodName, "api call fail.", ex)
                // Failure always sets mode 4 and publishes the error, so the view can leave the
                // in-progress state.
                _setupMonitorLineMode.postValue(4)
                _errorObj.postValue(ex)
            }
            catch(ex: Throwable) {
                // Logged in wrapped form like the other methods; observers still get the original
                // throwable below.
                Logger.e(CLASSNAME, methodName, "api call fail.", ApiError.create(ex))
                _setupMonitorLineMode.postValue(4)
                // Observers receive the original throwable. Only the log entry is wrapped through
                // ApiError.create.
                _errorObj.postValue(ex)
            }
        }
    }

    /**
     * caller cancel monitor line.
     */
    fun cancelMonitorLine(): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            val methodName = "cancelMonitorLine"

            try {
                if (_errorObj.value != null) _errorObj.postValue(null)
                _setupMonitorLineMode.postValue(2)

                elderMonitorLineRepository.cancelMonitorLine(serviceServer, apiRequestHeader, elderUserId)
                // lineObj is cleared only after the server confirms the cancel. On failure the
                // local line stays as it was.
                lineObj.clear()
                _setupMonitorLineMode.postValue(3)
            }
            catch(ex: ApiError) {
                Logger.e(CLASSNAME, methodName, "api call fail.", ex)
                _setupMonitorLineMode.postValue(4)
                _errorObj.postValue(ex)
            }
            catch(ex: Throwable) {
                Logger.e(CLASSNAME, methodName, "api call fail.", ApiError.create(ex))
                _setupMonitorLineMode.postValue(4)
                _errorObj.postValue(ex)
            }
        }
    }

    /**
     * get user's robot online status.
     */
    fun refreshRobotOnlineStatus(): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            val methodName = "getRobotOnlineStatus"

            try {
                if (_errorObj.value != null) _errorObj.postValue(null)
                // -1 means unknown or loading. It stays -1 when the request fails, because neither
                // catch branch posts a status.
                _robotOnlineStatus.postValue(-1)

                val onlineStatus = robotStatusRepository.getRobotOnlineStatus(serviceServer, apiRequestHeader, elderRobotSerialNo)
                // The robot counts as online (1) only when powerStatus and ejbStatus are both 1.
                // Any other combination gives 0.
                if (onlineStatus.powerStatus == 1) {
                    if (onlineStatus.ejbStatus == 1) {
                        _robotOnlineStatus.postValue(1)
                    }
                    else {
                        _robotOnlineStatus.postValue(0)
                    }
                }
                else {
                    // When powerStatus is not 1, ejbStatus is ignored and the robot is reported
                    // offline.
                    _robotOnlineStatus.postValue(0)
                }
            }
            catch(ex: ApiError) {
                Logger.e(CLASSNAME, methodName, "api call fail.", ex)
                _errorObj.postValue(ex)
            }
            catch(ex: Throwable) {
                Logger.e(CLASSNAME, methodName, "api call fail.", ApiError.create(ex))
                _errorObj.postValue(ex)
            }
        }
    }

}
