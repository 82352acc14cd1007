/*
 * Loads and saves one elder user's notification settings through the users API, reporting
 * readiness through two LiveData flags and progress through stepType. getData finds the current
 * user and server in the local database and builds a Retrofit client whose header carries the app
 * version and external user identity. It then fetches the settings and keeps them. saveData sends
 * the four generalReminderNormal fields for the elder id stored by getData, and on success copies
 * them into the held settings. Both run on Dispatchers.IO in viewModelScope, so LiveData is
 * changed with postValue.
 */
package com.gartenex.dinsowmini.activity

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo
import com.gartenex.dinsowmini.lib.api.ApiError
import com.gartenex.dinsowmini.lib.api.ApiRequestHeader
import com.gartenex.dinsowmini.lib.api.ApiUtils
import com.gartenex.dinsowmini.lib.api.users.UsersV2d0Api
import com.gartenex.dinsowmini.lib.api.users.req.UpdateUserElderNotifySettingsReq
import com.gartenex.dinsowmini.lib.api.users.res.UserElderNotifySettings
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess
import com.google.gson.GsonBuilder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ElderNotifySettingsViewModel(private val context: Context) : ViewModel()
{
    /**
     * Normal flow is INITIALIZE, GET_DATA_FROM_SERVICE, WAIT_FOR_SAVING, SAVING, then SAVED. A
     * failed save drops back to WAIT_FOR_SAVING.
     */
    enum class ProcessStepType
    {
        INITIALIZE,
        GET_DATA_FROM_SERVICE,
        WAIT_FOR_SAVING,
        SAVING,
        SAVED
    }

    companion object
    {
        const val CLASSNAME = "ElderNotifySettingsViewModel"
    }

    private var _elderUserId = ""
    private var _elderNotifySettings = UserElderNotifySettings()
    /**
     * Shared by both calls. getData sets appVersion, and each call refreshes extUserId and
     * extUserType before building its Retrofit client.
     */
    private val _apiRequestHeader = ApiRequestHeader()
    private val _queryReady = MutableLiveData(false)
    private val _saveReady = MutableLiveData(false)

    val queryDataReady: LiveData<Boolean>
        get() = _queryReady

    val saveDataReady: LiveData<Boolean>
        get() = _saveReady

    val elderNotifySettings: UserElderNotifySettings
        get() = _elderNotifySettings

    /**
     * Written from IO threads by both coroutines and read by saveData's guard to decide whether
     * saving may proceed.
     */
    var stepType = ProcessStepType.INITIALIZE

    fun clearQueryDataState()
    {
        // After this, queryDataReady reads true again only after a later successful getData.
        _queryReady.postValue(false)
    }

    fun getData(appVersion: String, elderUserId: String)
    = viewModelScope.launch(Dispatchers.IO) {
        val method = "getData"
        // Set before the try, so any failure below leaves the step at GET_DATA_FROM_SERVICE, which
        // makes saveData return early.
        stepType = ProcessStepType.GET_DATA_FROM_SERVICE
        _queryReady.postValue(false)
        try
        {
            _apiRequestHeader.appVersion = appVersion
            // Kept for saveData, which sends its update for this same elder id.
            _elderUserId = elderUserId

            val countryInfo = DsmnCountryInfo.create(context)
            val user = DsmnDbDataAccess.getUser(context)
            _apiRequestHeader.extUserId = user.currentExtUserId
            _apiRequestHeader.extUserType = user.userDetail.currentUserTokenType
            // The server row is chosen by the device's country code and timezone offset, and its
            // serviceServer is passed to Retrofit.
            val server = DsmnDbDataAccess.getServer(context, countryInfo.countryCode, countryInfo.timezoneOffset)

            val okHttpClient = ApiUtils.createHttpClient(context)
            val serviceServer = server.serviceServer
            val retrofit = ApiUtils.createRetrofitWithLegacyHeader(okHttpClient, serviceServer, _apiRequestHeader)
            val usersV2d0Api = UsersV2d0Api.create(retrofit)
            val response = usersV2d0Api.getUserElderNotifySettings(user.userId, _elderUserId)
            if (response.isSuccessful)
            {
                val res = response.body()!!
                _elderNotifySettings = res.notifySettings
                _queryReady.postValue(true)
            }
            else
            {
                // An unsuccessful response leaves _queryReady false and stepType at
                // GET_DATA_FROM_SERVICE, as after an exception.
                Logger.e(CLASSNAME, method, "get data fail. ${ApiError.create(response.code(), response.headers(), response.errorBody())}")
                return@launch
            }

            // Reached only after a successful response, which lets saveData proceed.
            stepType = ProcessStepType.WAIT_FOR_SAVING
        }
        catch (e: DsmnException)
        {
            // Only DsmnException is caught here, and stepType stays at GET_DATA_FROM_SERVICE.
            Logger.e(CLASSNAME, method, "get data fail.", e)
        }
    }

    fun saveData(notifySettings: UserElderNotifySettings)
    = viewModelScope.launch(Dispatchers.IO) {
        val method = "saveData"
        // Settings that never loaded are not saved over the stored ones.
        if (stepType == ProcessStepType.GET_DATA_FROM_SERVICE) return@launch

        // Cleared first so an observer sees true only for this save's success.
        _saveReady.postValue(false)
        stepType = ProcessStepType.SAVING
        try
        {
            val countryInfo = DsmnCountryInfo.create(context)
            val user = DsmnDbDataAccess.getUser(context)
            _apiRequestHeader.extUserId = user.currentExtUserId
            _apiRequestHeader.extUserType = user.userDetail.currentUserTokenType
            val server = DsmnDbDataAccess.getServer(context, countryInfo.countryCode, countryInfo.timezoneOffset)

            val okHttpClient = ApiUtils.createHttpClient(context)
            val serviceServer = server.serviceServer
            val retrofit = ApiUtils.createRetrofitWithLegacyHeader(okHttpClient, serviceServer, _apiRequestHeader)
            // Only the four generalReminderNormal fields are copied in, so any other fields of the
            // request keep the values UpdateUserElderNotifySettingsReq starts with.
            val rbReq = UpdateUserElderNotifySettingsReq()
            rbReq.notifySettings.generalReminderNormal.isEnabled = notifySettings.generalReminderNormal.isEnabled
            rbReq.notifySettings.generalReminderNormal.alerted = notifySettings.generalReminderNormal.alerted
            rbReq.notifySettings.generalReminderNormal.acknowledged = notifySettings.generalReminderNormal.acknowledged
            rbReq.notifySettings.generalReminderNormal.notAcknowledged = notifySettings.generalReminderNormal.notAcknowledged

            val rbBody = ApiUtils.createRequestBody(rbReq)
            // Logs the request as JSON holding only fields marked with @Expose.
            Logger.d(CLASSNAME, method, GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(rbReq))

            val usersV2d0Api = UsersV2d0Api.create(retrofit)
            val response = usersV2d0Api.updateUserElderNotifySettings(user.userId, _elderUserId, rbBody)
            if (response.isSuccessful)
            {
                val res = response.body()!!

                // The held settings are updated field by field only after the server accepts the
                // change, so elderNotifySettings matches what was sent without another query.
                _elderNotifySettings.generalReminderNormal.isEnabled = notifySettings.generalReminderNormal.isEnabled
                _elderNotifySettings.generalReminderNormal.alerted = notifySettings.generalReminderNormal.alerted
                _elderNotifySettings.generalReminderNormal.acknowledged = notifySettings.generalReminderNormal.acknowledged
                _elderNotifySettings.generalReminderNormal.notAcknowledged = notifySettings.generalReminderNormal.notAcknowledged

                _saveReady.postValue(true)
                stepType = ProcessStepType.SAVED
            }
            else
            {
                // Going back to WAIT_FOR_SAVING lets a later saveData try again, while
                // saveDataReady stays false.
                stepType = ProcessStepType.WAIT_FOR_SAVING
                Logger.e(CLASSNAME, method, "save data fail. ${ApiError.create(response.code(), response.headers(), response.errorBody())}")
            }
        }
        catch (e: DsmnException)
        {
            // Same recovery as a rejected response: the save may be retried and no success is
            // posted.
            stepType = ProcessStepType.WAIT_FOR_SAVING
            Logger.e(CLASSNAME, method, "save data fail.", e)
        }
    }
}
