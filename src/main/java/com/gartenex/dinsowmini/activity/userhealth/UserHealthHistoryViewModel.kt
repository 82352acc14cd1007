/*
 * Loads the stored user and then that user's diagnostic history, reporting each load's progress
 * through a step LiveData and its result through a list LiveData. Both loads run on Dispatchers.IO
 * in viewModelScope, so every update uses postValue. getDiagnosticData reads the first loaded
 * user, so getUserData must have filled the user list before it runs.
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
import com.gartenex.dinsowmini.repository.UserDiagnosticRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UserHealthHistoryViewModel : ViewModel() {

    private val _userDiagnosticRepository = UserDiagnosticRepository()

    private val _userStep = MutableLiveData(UserStepType.INITIALIZE)

    private val _diagnosticStep = MutableLiveData(DiagnosticStepType.INITIALIZE)

    /**
     * Holds at most one user, which each successful load replaces.
     */
    private val _userList = mutableListOf<DsmnUser>()

    private val _userDiagnosticList = mutableListOf<DbEntityDsmnUserDiagnostic>()

    /**
     * The user LiveData holds the same list object that the loads mutate in place; the diagnostic
     * LiveData is posted snapshot copies.
     */
    private val _userEntities = MutableLiveData<List<DsmnUser>>(_userList)

    private val _userDiagnosticEntities = MutableLiveData<List<DbEntityDsmnUserDiagnostic>>(_userDiagnosticList)

    private var _userId: String = ""

    private var _refreshUserDiagnostic: Boolean = false

    private var refreshCount: Int = 0

    val userStep: LiveData<UserStepType>
        get() = _userStep

    val userEntities: LiveData<List<DsmnUser>>
        get() = _userEntities

    val userDiagnosticStep: LiveData<DiagnosticStepType>
        get() = _diagnosticStep

    val userDiagnosticEntities: LiveData<List<DbEntityDsmnUserDiagnostic>>
        get() = _userDiagnosticEntities

    val userId
        get() = _userId

    val isRefreshUserDiagnostic
        get() = _refreshUserDiagnostic

    /**
     * Only clears the flag; the next getDiagnosticData call sets it again from its refresh
     * argument.
     */
    fun finishRefresh() {
        _refreshUserDiagnostic = false
    }

    fun getUserData(context: Context): Job = viewModelScope.launch(Dispatchers.IO) {
        try {
            // postValue keeps only the latest pending value, so observers may see GOT_USER_DATA
            // without ever seeing GETTING_USER_DATA.
            _userStep.postValue(UserStepType.GETTING_USER_DATA)
            val user = DsmnDbDataAccess.getUser(context)
            _userList.clear()
            _userList.add(user)
            _userId = user.userId
            _userStep.postValue(UserStepType.GOT_USER_DATA)
            _userEntities.postValue(_userList)
        } catch (exception: DsmnException) {
            // The step reaches GOT_USER_DATA on failure as well, so observers must check the user
            // list to tell success from failure.
            _userStep.postValue(UserStepType.GOT_USER_DATA)
            // Only error code DSMNI0005 empties a user list that was loaded before; any other
            // DsmnException leaves the last user in place.
            when (exception.errorCode) {
                "DSMNI0005" -> {
                    if (_userList.size > 0) {
                        _userList.clear()
                        _userEntities.postValue(_userList)
                    }
                }
            }
        }
    }

    /**
     * userId comes from the caller, not from the loaded user; refresh is stored for
     * isRefreshUserDiagnostic until finishRefresh clears it.
     */
    fun getDiagnosticData(context: Context, userId: String, refresh: Boolean): Job = viewModelScope.launch(Dispatchers.IO) {
        try {
            _diagnosticStep.postValue(DiagnosticStepType.GETTING_DIAGNOSTIC_DATA)
            _refreshUserDiagnostic = refresh
            if (refresh) refreshCount++

            val apiRequestHeader = ApiRequestHeader()
            apiRequestHeader.appVersion = "3.1.10"
            apiRequestHeader.extUserId = _userList[0].currentExtUserId
            apiRequestHeader.extUserType = _userList[0].userDetail.currentUserTokenType
            // Get diagnostic data.
            val postedDiagnosticData = _userDiagnosticRepository.getDiagnosticDataByUserId(context, userId)
            // Both branches post GOT_DIAGNOSTIC_DATA before the list and then replace the cached
            // list with the fetched rows; an empty fetch posts an empty list.
            if (postedDiagnosticData.isNotEmpty()) {
                _diagnosticStep.postValue(DiagnosticStepType.GOT_DIAGNOSTIC_DATA)
                if (_userDiagnosticList.size > 0) {
                    _userDiagnosticList.clear()
                }
                _userDiagnosticList.addAll(postedDiagnosticData)
                // Posts a copy, so later clears and additions to the cached list do not change the
                // list that observers already hold.
                _userDiagnosticEntities.postValue(_userDiagnosticList.toList())
            } else {
                _diagnosticStep.postValue(DiagnosticStepType.GOT_DIAGNOSTIC_DATA)
                if (_userDiagnosticList.size > 0) {
                    _userDiagnosticList.clear()
                }
                _userDiagnosticEntities.postValue(_userDiagnosticList.toList())
            }
        } catch (exception: DsmnException) {
            // On failure only the step advances; the diagnostic list posted before stays
            // unchanged.
            _diagnosticStep.postValue(DiagnosticStepType.GOT_DIAGNOSTIC_DATA)
        }
    }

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

}
