/*
 * Loads the signed-in user from the local database, then that user's diagnostic list from a remote
 * service, then stored cancer scores for one diagnosis, each on an IO coroutine. Each load has its
 * own step LiveData that moves from INITIALIZE to a GETTING state and then to a GOT state. The GOT
 * state is posted on success and on a caught error alike, so observers can stop waiting either
 * way. The diagnostic load reads the first cached user for its request header, so getUserData must
 * succeed first.
 */
package com.gartenex.dinsowmini.activity.usermain

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.data.DsmnUser
import com.gartenex.dinsowmini.lib.api.ApiRequestHeader
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnUserDiagnostic
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnUserDiagnosticCancer
import com.gartenex.dinsowmini.repository.UserDiagnosticRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserMainViewModel : ViewModel() {

    enum class UserStepType { INITIALIZE, GETTING_USER_DATA, GOT_USER_DATA}
    enum class DiagnosticStepType { INITIALIZE, GETTING_DIAGNOSTIC_DATA, GOT_DIAGNOSTIC_DATA }
    enum class DiagnosticCancerStepType { INITIALIZE, GETTING_DIAGNOSTIC_CANCER_DATA, GOT_DIAGNOSTIC_CANCER_DATA }

    /**
     * Raised only when getDiagnosticData is called with refresh true, and passed to the repository
     * with every diagnostic request.
     */
    private var refreshCount = 0

    /**
     * True from a refreshing diagnostic load until finishRefresh is called; a later non-refresh
     * load sets it back to false.
     */
    private var _refreshUserDiagnostic = false
    private var _userId = ""
    private var _diagId = ""

    private val _userDiagnosticRepository: UserDiagnosticRepository = UserDiagnosticRepository()

    val userStep: LiveData<UserStepType>
        get() = _userStep
    val userEntities: LiveData<List<DsmnUser>>
        get() = _userEntities
    val userDiagnosticStep: LiveData<DiagnosticStepType>
        get() = _diagnosticStep
    val userDiagnosticEntities: LiveData<List<DbEntityDsmnUserDiagnostic>>
        get() = _userDiagnosticEntities
    val userDiagnosticCancerStep: LiveData<DiagnosticCancerStepType>
        get() = _diagnosticCancerStep
    val userDiagnosticCancerEntities: LiveData<List<DbEntityDsmnUserDiagnosticCancer>>
        get() = _userDiagnosticCancerEntities
    val userId: String
        get() = _userId

    /**
     * Stored for callers; getDiagnosticCancerData takes its own diagId argument and does not read
     * this value.
     */
    var diagId: String
        get() = _diagId
        set(value) { _diagId = value }

    val isRefreshUserDiagnostic: Boolean
        get() = _refreshUserDiagnostic

    private val _userStep: MutableLiveData<UserStepType> = MutableLiveData(UserStepType.INITIALIZE)
    private val _diagnosticStep: MutableLiveData<DiagnosticStepType> = MutableLiveData(DiagnosticStepType.INITIALIZE)
    private val _diagnosticCancerStep: MutableLiveData<DiagnosticCancerStepType> = MutableLiveData(DiagnosticCancerStepType.INITIALIZE)

    private val _userList: MutableList<DsmnUser> = mutableListOf()
    private val _userDiagnosticList: MutableList<DbEntityDsmnUserDiagnostic> = mutableListOf()
    /**
     * Starts as the createCancerList template, so the cancer LiveData has entries before any load.
     */
    private val _userDiagnosticCancerList: MutableList<DbEntityDsmnUserDiagnosticCancer> =
        DbEntityDsmnUserDiagnosticCancer.createCancerList()

    /**
     * The user and diagnostic LiveData hold the same list instance that the loaders clear and
     * refill; the cancer LiveData holds snapshot copies of its list.
     */
    private val _userEntities: MutableLiveData<List<DsmnUser>> = MutableLiveData(_userList)
    private val _userDiagnosticEntities: MutableLiveData<List<DbEntityDsmnUserDiagnostic>> =
        MutableLiveData(_userDiagnosticList)
    private val _userDiagnosticCancerEntities: MutableLiveData<List<DbEntityDsmnUserDiagnosticCancer>> =
        MutableLiveData(_userDiagnosticCancerList.toList())

    fun finishRefresh() { _refreshUserDiagnostic = false }

    /**
     * On success this replaces the single cached user, records its id and posts the list. On
     * DsmnException the step still ends at GOT_USER_DATA. The list is cleared and reposted only
     * for error code DSMNI0005 when a user was cached; otherwise the previous user stays.
     */
    fun getUserData(context: Context) = viewModelScope.launch(Dispatchers.IO) {
        try {
            _userStep.postValue(UserStepType.GETTING_USER_DATA)
            val user = DsmnDbDataAccess.getUser(context)
            _userList.clear()
            _userList.add(user)
            _userId = user.userId
            _userStep.postValue(UserStepType.GOT_USER_DATA)
            _userEntities.postValue(_userList)
        } catch (e: DsmnException) {
            _userStep.postValue(UserStepType.GOT_USER_DATA)
            if (e.errorCode == "DSMNI0005" && _userList.size > 0) {
                _userList.clear()
                _userEntities.postValue(_userList)
            }
        }
    }

    fun getDiagnosticData(context: Context, userId: String, refresh: Boolean) = viewModelScope.launch(Dispatchers.IO) {
        try {
            _diagnosticStep.postValue(DiagnosticStepType.GETTING_DIAGNOSTIC_DATA)
            _refreshUserDiagnostic = refresh
            if (refresh) refreshCount++
            val apiHeader = ApiRequestHeader()
            apiHeader.appVersion = "3.1.10"
            // If no user has been loaded yet, this throws IndexOutOfBoundsException, and the
            // generic catch ends the step with the diagnostic list unchanged.
            apiHeader.extUserId = _userList[0].currentExtUserId
            apiHeader.extUserType = _userList[0].userDetail.currentUserTokenType
            val userDiagList = _userDiagnosticRepository.getDiagnosticDataByUserIdFromService(
                context, com.gartenex.dinsowmini.core.DsmnConfig.CONFIG_SERVICE_BASE_URL_AINOSE, apiHeader, userId, refresh, refreshCount
            )
            // Both branches end at GOT_DIAGNOSTIC_DATA and repost the same list instance, and an
            // empty result leaves it empty, so no stale entries survive a successful call.
            if (userDiagList.isNotEmpty()) {
                if (_userDiagnosticList.size > 0) _userDiagnosticList.clear()
                _userDiagnosticList.addAll(userDiagList)
                _diagnosticStep.postValue(DiagnosticStepType.GOT_DIAGNOSTIC_DATA)
                _userDiagnosticEntities.postValue(_userDiagnosticList)
            } else {
                if (_userDiagnosticList.size > 0) _userDiagnosticList.clear()
                _diagnosticStep.postValue(DiagnosticStepType.GOT_DIAGNOSTIC_DATA)
                _userDiagnosticEntities.postValue(_userDiagnosticList)
            }
        } catch (e: DsmnException) {
            _diagnosticStep.postValue(DiagnosticStepType.GOT_DIAGNOSTIC_DATA).run { return@launch }
        } catch (e: Exception) {
            // A network error rethrown by the repository ends the step the same way.
            _diagnosticStep.postValue(DiagnosticStepType.GOT_DIAGNOSTIC_DATA)
        }
    }

    fun getDiagnosticCancerData(context: Context, userId: String, diagId: String) = viewModelScope.launch(Dispatchers.IO) {
        try {
            _diagnosticCancerStep.postValue(DiagnosticCancerStepType.GETTING_DIAGNOSTIC_CANCER_DATA)
            val diagnosticCancerData = _userDiagnosticRepository.getDiagnosticCancerDataByUserIdAndDiagId(context, userId, diagId)
            if (diagnosticCancerData.isNotEmpty()) {
                Logger.d("found diagnostic cancer data in database.")
                // Each load starts from a fresh template, so scores from a previously viewed
                // diagnosis never carry over.
                _userDiagnosticCancerList.clear()
                _userDiagnosticCancerList.addAll(DbEntityDsmnUserDiagnosticCancer.createCancerList())
                // Copies each stored score onto the first template entry with the same cancer
                // code. Codes absent from the template are dropped, and a repeated code keeps the
                // last score. Example: template codes A, B, C and one row B=0.7 leave A and C as
                // the template made them and set B to 0.7.
                diagnosticCancerData.forEach { dbDiagnostic ->
                    for (cancer in _userDiagnosticCancerList) {
                        if (cancer.cancerCode == dbDiagnostic.cancerCode) {
                            cancer.score = dbDiagnostic.score
                            break
                        }
                    }
                }
                _diagnosticCancerStep.postValue(DiagnosticCancerStepType.GOT_DIAGNOSTIC_CANCER_DATA)
                // Posts a copy so that observers hold a list that later loads do not mutate.
                _userDiagnosticCancerEntities.postValue(_userDiagnosticCancerList.toList())
            } else {
                Logger.d("not found diagnostic cancer data in database.")
                _userDiagnosticCancerList.clear()
                _userDiagnosticCancerList.addAll(DbEntityDsmnUserDiagnosticCancer.createCancerList())
                _diagnosticCancerStep.postValue(DiagnosticCancerStepType.GOT_DIAGNOSTIC_CANCER_DATA)
                _userDiagnosticCancerEntities.postValue(_userDiagnosticCancerList.toList())
            }
        } catch (e: DsmnException) {
            // If the repository throws, the list and its LiveData keep the previous load's
            // entries.
            _diagnosticCancerStep.postValue(DiagnosticCancerStepType.GOT_DIAGNOSTIC_CANCER_DATA)
        }
    }
}
