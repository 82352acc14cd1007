/*
 * Checks whether the stored user is still logged on to the server and clears the local session
 * when the server says it is gone. checkUserLogonStatus reads the stored user, the first app-data
 * row and the server for the device's country and timezone from the local database. It sends the
 * legacy header plus encrypted auth data to the profile service. An invalid-token or unknown-user
 * error leads to the private logoutUser, which wipes local user state and opens the login screen.
 * forceLogoutUser asks the server to log out a given user id, and any failure is thrown to the
 * caller.
 */
package com.gartenex.dinsowmini.repository

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.work.WorkManager

import com.gartenex.dinsowmini.activity.DsmnLoginActivity
import com.gartenex.dinsowmini.core.DsmnCrypto
import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.DsmnUtility
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo
import com.gartenex.dinsowmini.lib.api.ApiError
import com.gartenex.dinsowmini.lib.api.ApiErrorCode
import com.gartenex.dinsowmini.lib.api.ApiRequestHeader
import com.gartenex.dinsowmini.lib.api.ApiUtils
import com.gartenex.dinsowmini.lib.api.users.UsersProfileApi
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnAppData
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.dinsowmini.lib.utils.UserUtils

import java.io.File

class UserProfileRepository {
    companion object {
        const val CLASSNAME = "UserProfileRepository"
    }

    /**
     * Returns quietly when no user id is stored or the server confirms the session. Only
     * DsmnException is caught here, so other failures, such as network errors or an empty app-data
     * table, reach the caller.
     */
    suspend fun checkUserLogonStatus(context: Context) {
        val funcName = "checkUserLogonStatus"

        // get user data
        try {
            val user = DsmnDbDataAccess.getUser(context)
            // An empty user id means nobody is logged in, so there is nothing to check and no
            // request is sent.
            if (user.userId.isEmpty()) {
                return
            }

            // create api request header
            val apiRequestHeader = ApiRequestHeader()
            apiRequestHeader.appVersion = "3.1.10"
            apiRequestHeader.extUserType = user.userDetail.currentUserTokenType
            apiRequestHeader.extUserId = user.currentExtUserId

            // get app data
            val deviceUniqueKey = (DbDaoDsmnAppData.getAll(context)[0]).deviceUniqueKey

            // get server from database
            val countryInfo = DsmnCountryInfo.create(context)
            // The service URL is chosen by the device's country code and timezone offset, so the
            // request goes to the server stored for that region.
            val server = DsmnDbDataAccess.getServer(
                context, countryInfo.countryCode,
                countryInfo.timezoneOffset
            )

            // call api
            val httpClient = ApiUtils.createHttpClient(context)
            val retrofit = ApiUtils.createRetrofitWithLegacyHeader(
                httpClient, server.serviceServer, apiRequestHeader)
            // The auth data combines the token type, this device's manufacturer and model, and the
            // stored device key, and is encrypted before it is sent.
            val authDataEnc = DsmnCrypto.encryptData(UserUtils.createUserAuthData(
                user.userDetail.currentUserTokenType, Build.MANUFACTURER, Build.MODEL, deviceUniqueKey))
            val service = UsersProfileApi.create(retrofit)
            val serviceResponse = service.checkUserLogonStatus(user.userId, authDataEnc)
            // Any 2xx response counts as still logged on. The response body is not read.
            if(serviceResponse.isSuccessful){
                Logger.d(CLASSNAME, funcName, "user still logon.")
                return
            }

            // handle with error
            val error = ApiError.create(
                serviceResponse.code(),
                serviceResponse.headers(),
                serviceResponse.errorBody()
            )
            // Only these two error codes clear the local session. Any other failure is just
            // logged, and the user stays logged in locally.
            if (ApiErrorCode.isInvalidAccessToken(error.code)) {
                Logger.e(CLASSNAME, funcName, "user is not logon.")
                logoutUser(context)
                return
            }
            if (ApiErrorCode.isNotFoundUserId(error.code)) {
                Logger.e(CLASSNAME, funcName, "not found user id in system.")
                logoutUser(context)
                return
            }
            Logger.e(CLASSNAME, funcName, "check user logon status with service fail.")
            LogUtils.logApiError(CLASSNAME, funcName, error)
        } catch (e: DsmnException) {
            // One specific error code is logged as a missing user. Any other DsmnException is
            // logged together with the exception.
            if(e.errorCode == "DSMNI0005"){
                Logger.e(CLASSNAME, funcName, "no user in database.")
            }else{
                Logger.e(CLASSNAME, funcName, "database error.", e)
            }
        }
    }

    /**
     * Uses the device manufacturer, model and key stored in app data, not the current Build
     * values. The account comes from the userId and extUserType arguments, not from the stored
     * user.
     */
    suspend fun forceLogoutUser(context: Context, userId: String, extUserType: String) {
        val funcName = "forceLogoutUser"
        try {
            // create api request header
            val apiRequestHeader = ApiRequestHeader()
            apiRequestHeader.appVersion = "3.1.10"
            apiRequestHeader.extUserType = ""
            apiRequestHeader.extUserId = ""

            // get app data
            val appData = DbDaoDsmnAppData.getAll(context)[0]

            // get server from database
            val countryInfo = DsmnCountryInfo.create(context)
            val server = DsmnDbDataAccess.getServer(
                context, countryInfo.countryCode,
                countryInfo.timezoneOffset
            )

            // call api
            val httpClient = ApiUtils.createHttpClient(context)
            val retrofit = ApiUtils.createRetrofitWithLegacyHeader(
                httpClient, server.serviceServer, apiRequestHeader)
            val authDataEnc = DsmnCrypto.encryptData(UserUtils.createForceLogoutUserAuthData(
                extUserType, appData.deviceManufacturer, appData.deviceModel, appData.deviceUniqueKey))
            val service = UsersProfileApi.create(retrofit)
            val serviceResponse = service.forceLogoutUser(userId, authDataEnc)
            // A non-success response is logged in detail here and thrown. The catch below then
            // logs it again and rethrows it through ApiError.create.
            if (!serviceResponse.isSuccessful) {
                val apiError = ApiError.create(
                    serviceResponse.code(),
                    serviceResponse.headers(),
                    serviceResponse.errorBody()
                )
                Logger.e(CLASSNAME, funcName, "force logout user from service fail.")
                LogUtils.logApiError(CLASSNAME, funcName, apiError)
                throw apiError
            }

            // logger
            serviceResponse.body()!!.run {
                // The success body describes the session that was logged out. It is only logged
                // and not returned.
                Logger.d(CLASSNAME, funcName, "old-ext-user-type: $oldExtUserType")
                Logger.d(CLASSNAME, funcName, "old-device-type: $oldDeviceType")
                Logger.d(CLASSNAME, funcName, "old-device-manufacturer: $oldDeviceManufacturer")
                Logger.d(CLASSNAME, funcName, "old-device-model: $oldDeviceModel")
            }
        } catch (e: Exception) {
            // Every Exception from the block, including the missing-body case, is logged and
            // rethrown as the result of ApiError.create(e). Callers therefore see one error type.
            Logger.e(CLASSNAME, funcName, "error occurs.", e)
            throw ApiError.create(e)
        }
    }

    /**
     * Order matters: local data and files are removed and background push work is cancelled before
     * the login screen opens. Only DsmnException is caught, so a failure partway through skips the
     * later steps.
     */
    private fun logoutUser(context: Context) {
        try {
            // delete user from database
            DsmnDbDataAccess.deleteUser(context, false)

            // delete local files
            val localAppDirPath = DsmnUtility.getLocalAppDirPath(context)
            // The elder directory and the three image folders under the app directory are deleted
            // recursively.
            val localElderDirPath = DsmnUtility.getLocalElderDirPath(context, "")
            DsmnUtility.deleteDirectoryRecursive(File(localElderDirPath), 0)
            DsmnUtility.deleteDirectoryRecursive(
                File(localAppDirPath + File.separator + "cropped_image_jpg"),
                0
            )
            DsmnUtility.deleteDirectoryRecursive(
                File(localAppDirPath + File.separator + "resized_image_jpg"),
                0
            )
            DsmnUtility.deleteDirectoryRecursive(
                File(localAppDirPath + File.separator + "take_photo_jpg"),
                0
            )

            // cancel push background job
            WorkManager.getInstance(context).cancelAllWorkByTag("WORKER_SYNC_USER_PUSH")
            // Cancelling by tag stops every queued or running job that carries these tags, so no
            // push sync or token update runs for the removed user.
            WorkManager.getInstance(context).cancelAllWorkByTag("WORKER_UPDATE_PUSH_TOKEN")
            WorkManager.getInstance(context).cancelAllWorkByTag("WORKER_PUSH_PROCESSOR")

            // clear notifications
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()

            // redirect to login page
            val intent = Intent(context, DsmnLoginActivity::class.java)
            // NEW_TASK is required because the context may not be an Activity. CLEAR_TASK removes
            // the existing back stack, so Back cannot return to screens of the logged-out user.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // startActivity is posted to the main looper because this method can run on a
            // background coroutine thread.
            Handler(Looper.getMainLooper()).post { context.startActivity(intent) }
        } catch (e: DsmnException) {
            // The two strings are joined without a space. The message is logged with the exception
            // and not rethrown.
            Logger.e("logoutUser" + "delete user from database fail.", e)
        }
    }
}
