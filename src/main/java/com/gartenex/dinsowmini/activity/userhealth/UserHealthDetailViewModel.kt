/*
 * Loads the local user record, then that user's diagnostic and cancer-diagnostic records through
 * UserDiagnosticRepository, each on Dispatchers.IO in viewModelScope. Each record type is exposed
 * as a step LiveData and a list LiveData. A load posts its GETTING step, refills a private backing
 * list, then posts GOT and the list. GOT is posted on DsmnException too, so it means "finished"
 * rather than "succeeded". getUserData must complete before getDiagnosticData, which reads the
 * first entry of _userList.
 */
package com.gartenex.dinsowmini.activity.userhealth

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.data.DsmnUser
import com.gartenex.dinsowmini.lib.api.ApiRequestHeader
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnUserDiagnostic
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnUserDiagnosticCancer
import com.gartenex.dinsowmini.repository.UserDiagnosticRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UserHealthDetailViewModel: ViewModel() {
    enum class UserStepType {
        INITIALIZE,
        GETTING_USER_DATA,
        GOT_USER_DATA
    }

    enum class DiagnosticStepType {
        INITIALIZE,
        GETTING_DIAGNOSTIC_DATA,
        GOT_DIAGNOSTIC_DATA
    }

    enum class DiagnosticCancerStepType {
        INITIALIZE,
        GETTING_DIAGNOSTIC_CANCER_DATA,
        GOT_DIAGNOSTIC_CANCER_DATA
    }

    /**
     * Set from the refresh argument of getDiagnosticData and cleared only by finishRefresh, so the
     * caller decides when a refresh has been handled.
     */
    private var _refreshUserDiagnostic = false

    private val _userDiagnosticRepository = UserDiagnosticRepository()

    private val _userStep = MutableLiveData(UserStepType.INITIALIZE)
    private val _diagnosticStep = MutableLiveData(DiagnosticStepType.INITIALIZE)
    private val _diagnosticCancerStep = MutableLiveData(DiagnosticCancerStepType.INITIALIZE)

    /**
     * These backing lists are changed on IO threads, and the same instances are posted, so an
     * observer's list is the one a later load clears and refills.
     */
    private val _userList = mutableListOf<DsmnUser>()
    private val _userDiagnosticList = mutableListOf<DbEntityDsmnUserDiagnostic>()
    private val _userDiagnosticCancerList = mutableListOf<DbEntityDsmnUserDiagnosticCancer>()

    /**
     * Starting with the empty backing lists means observers receive an empty list, not null,
     * before the first load.
     */
    private val _userEntities = MutableLiveData<List<DsmnUser>>(_userList)
    private val _userDiagnosticEntities = MutableLiveData<List<DbEntityDsmnUserDiagnostic>>(_userDiagnosticList)
    private val _userDiagnosticCancerEntities = MutableLiveData<List<DbEntityDsmnUserDiagnosticCancer>>(_userDiagnosticCancerList)

    /**
     * Stays empty until getUserData succeeds, then holds the loaded user's userId.
     */
    private var _userId = ""

    private var _diagId = ""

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

    var diagId: String
        get() = _diagId
        set(value) { _diagId = value }

    val isRefreshUserDiagnostic: Boolean
        get() = _refreshUserDiagnostic

    fun finishRefresh() { _refreshUserDiagnostic = false }

    fun getUserData(context: Context) = viewModelScope.launch(Dispatchers.IO) {
        try {
            _userStep.postValue(UserStepType.GETTING_USER_DATA)

            val userEntity = DsmnDbDataAccess.getUser(context)

            // Clearing before adding keeps exactly one user in the list, so index 0 is that user.
            _userList.clear()
            _userList.add(userEntity)

            _userId = userEntity.userId

            _userStep.postValue(UserStepType.GOT_USER_DATA)
            _userEntities.postValue(_userList)
        } catch (dsmnEx: DsmnException) {
            // Only DsmnException is caught; GOT is still posted so observers leave the loading
            // state.
            _userStep.postValue(UserStepType.GOT_USER_DATA)

            // Only error code DSMNI0005, with a user already loaded, empties the list and reposts
            // it. Any other code leaves the earlier user in place. For example, after a successful
            // load followed by DSMNI0005, observers receive an empty list.
            if ((dsmnEx.errorCode == "DSMNI0005") &&
                (_userList.size > 0)) {
                _userList.clear()
                _userEntities.postValue(_userList)
            }
        }
    }

    fun getDiagnosticData(context: Context, userId: String, diagId: String, refresh: Boolean) = viewModelScope.launch(Dispatchers.IO) {
        try {
            _diagnosticStep.postValue(DiagnosticStepType.GETTING_DIAGNOSTIC_DATA)

            // The flag is set before the query, so it is already true while loading and stays true
            // if the query throws.
            _refreshUserDiagnostic = refresh

            val requestHeader = ApiRequestHeader()
            requestHeader.appVersion = "3.1.10"
            // This needs getUserData to have filled _userList; with an empty list, index 0 throws
            // IndexOutOfBoundsException, which the DsmnException handler does not catch.
            requestHeader.extUserId = _userList[0].currentExtUserId
            requestHeader.extUserType = _userList[0].userDetail.currentUserTokenType

            val listOfUserDiagnostic = _userDiagnosticRepository.getDiagnosticDataByUserIdAndDiagId(context, userId, diagId)

            // Both branches post GOT and the list. An empty result clears earlier records, so
            // observers see an empty list rather than the previous diagnostic's records.
            if (listOfUserDiagnostic.isNotEmpty()) {
                _userDiagnosticList.clear()
                _userDiagnosticList.addAll(listOfUserDiagnostic)

                _diagnosticStep.postValue(DiagnosticStepType.GOT_DIAGNOSTIC_DATA)
                _userDiagnosticEntities.postValue(_userDiagnosticList)
            } else {
                _userDiagnosticList.clear()

                _diagnosticStep.postValue(DiagnosticStepType.GOT_DIAGNOSTIC_DATA)
                _userDiagnosticEntities.postValue(_userDiagnosticList)
            }
        } catch (dsmnEx: DsmnException) {
            // On failure only the step changes; the list is not reposted, so observers keep
            // whatever was last loaded.
            _diagnosticStep.postValue(DiagnosticStepType.GOT_DIAGNOSTIC_DATA)
        }
    }

    /**
     * Works like getDiagnosticData but does not touch the refresh flag or read _userList, so it
     * does not need getUserData to have run.
     */
    fun getDiagnosticCancerData(context: Context, userId: String, diagId: String) = viewModelScope.launch(Dispatchers.IO) {
        try {
            _diagnosticCancerStep.postValue(DiagnosticCancerStepType.GETTING_DIAGNOSTIC_CANCER_DATA)

            val listOfUserDiagnosticCancer = _userDiagnosticRepository.getDiagnosticCancerDataByUserIdAndDiagId(context, userId, diagId)

            if (listOfUserDiagnosticCancer.isNotEmpty()) { // got data
                _userDiagnosticCancerList.clear()
                _userDiagnosticCancerList.addAll(listOfUserDiagnosticCancer)

                _diagnosticCancerStep.postValue(DiagnosticCancerStepType.GOT_DIAGNOSTIC_CANCER_DATA)
                _userDiagnosticCancerEntities.postValue(_userDiagnosticCancerList)
            } else {
                // Clearing on an empty result keeps the records of an earlier diagId from showing
                // for this one.
                _userDiagnosticCancerList.clear()

                _diagnosticCancerStep.postValue(DiagnosticCancerStepType.GOT_DIAGNOSTIC_CANCER_DATA)
                _userDiagnosticCancerEntities.postValue(_userDiagnosticCancerList)
            }
        } catch (dsmnEx: DsmnException) {
            // As in getDiagnosticData, a failure moves the step to GOT and leaves the previously
            // posted cancer list unchanged.
            _diagnosticCancerStep.postValue(DiagnosticCancerStepType.GOT_DIAGNOSTIC_CANCER_DATA)
        }
    }

    val cancerList = mutableListOf<DbEntityDsmnUserDiagnosticCancer>()
}
