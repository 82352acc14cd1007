/*
 * Runs a background WorkManager job that asks UserProfileRepository to check the user's logon
 * status while a network is connected and storage is not low. createWorkerRequest builds the
 * one-time request with those constraints, and WorkManager later calls doWork. doWork runs the
 * check on the IO dispatcher. Any Exception from the check is logged and swallowed, so the run
 * still reports success and WorkManager does not retry it.
 */
package com.gartenex.dinsowmini.worker

import android.content.Context

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters

import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.repository.UserProfileRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WorkerCheckUserLogonStatus(var context: Context, private var workerParameters: WorkerParameters ) : CoroutineWorker(context, workerParameters) {

    private val CLASSNAME = "WorkerCheckUserLogonStatus"

    companion object {
        /**
         * Create a OneTimeWorkRequest.
         */
        @JvmStatic
        fun createWorkerRequest(): OneTimeWorkRequest {
            var constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresStorageNotLow(true)
                .build()
            // The input data is empty, and doWork reads no input.
            var data = Data.Builder().build()
            return OneTimeWorkRequest.Builder(WorkerCheckUserLogonStatus::class.java)
                .setConstraints(constraints)
                .setInputData(data)
                .addTag("WORKER_UPDATE_PUSH_TOKEN")
                .build()
        }
    }

    val TAG = "WORKER_CHECK_USER_LOGON_STATUS"

    /**
     * The method should check the user logon status.
     *
     * The worker is assumed to be success
     */
    override suspend fun doWork(): Result {
        Logger.d(CLASSNAME, "doWork", "work start process.")
        var name = "doWork"
        try {
            // A new repository is created for each run and is given the worker's context.
            var repository = UserProfileRepository()
            withContext(Dispatchers.IO)
            {
                repository.checkUserLogonStatus(context)
            }
        } catch (ex: Exception) {
            Logger.e(CLASSNAME, name, "error occurs.", ex)
        }
        Logger.d(CLASSNAME, name, "work finish process.")
        // Returned even after a caught exception, so a failed check never triggers a retry.
        return Result.success()
    }
}
