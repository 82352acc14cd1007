/*
 * Pulls a user's diagnostic records from the AiNose service and caches them in two local tables:
 * one parent diagnostic row per record, plus child cancer-score rows for records that have a
 * prediction. The service methods build an HTTP client and Retrofit instance, call the API and map
 * each remote record to entities. They write the parents first, clearing each diagnosis's old
 * children, then insert the new children and return what is read back from the database. The local
 * methods only query the same DAOs. Errors are logged and rethrown, except database DsmnException,
 * which is logged and gives an empty list.
 */
package com.gartenex.dinsowmini.repository

import android.content.Context

import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.util.DateTimeUtils
import com.gartenex.dinsowmini.lib.api.ApiError
import com.gartenex.dinsowmini.lib.api.ApiRequestHeader
import com.gartenex.dinsowmini.lib.api.ApiUtils
import com.gartenex.dinsowmini.lib.api.ainose.AiNoseApi
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnUserDiagnostic
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnUserDiagnosticCancer
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnUserDiagnostic
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnUserDiagnosticCancer
import com.gartenex.dinsowmini.lib.utils.LogUtils

import java.util.Calendar
import java.util.Date

import kotlin.random.Random

/**
 * Holds no state, so each call stands alone and works only through the DAOs and the service built
 * inside it.
 */
class UserDiagnosticRepository {
    companion object {
        private const val CLASSNAME = "UserDiagnosticRepository"
    }

    /**
     * On success, returns every stored row for userId after the upsert, including diagnoses absent
     * from this response. On an unsuccessful HTTP status it falls back to whatever is already
     * stored. Any thrown error is logged and rethrown rather than returned as an empty list.
     */
    suspend fun getDiagnosticDataByUserIdFromService(
        context: Context,
        baseUrl: String,
        apiRequestHeader: ApiRequestHeader,
        userId: String,
        refresh: Boolean,
        refreshCount: Int
    ): List<DbEntityDsmnUserDiagnostic> {
        val functionName = "getDiagnosticDataByUserIdFromService"
        val logKey = LogUtils.formatLogKey(CLASSNAME, functionName)
        val data = mutableListOf<DbEntityDsmnUserDiagnostic>()

        try {
            // prepare http client
            val httpClient = ApiUtils.createHttpClient(context)

            // prepare retrofit
            val retrofit = ApiUtils.createRetrofitWithLegacyHeader(httpClient, baseUrl, apiRequestHeader)

            // The request is stamped with the current moment, formatted as ISO-8601 with a Z
            // timezone, and sent as the call's date-time argument next to userId and 0.
            val today = Date()
            val currentDateTime = DateTimeUtils.getIso8601DateTimeStringWithZTimezone(today)

            // call service
            val service = AiNoseApi.create(retrofit)
            val response = service.getDinsowMiniDiagnosticData(userId, 0, currentDateTime)
            if (response.isSuccessful) {
                // read diagnostic data from json
                val responseBody = response.body()!!
                val remoteData = responseBody.diags

                // collect entities to store in database
                val entities = mutableListOf<DbEntityDsmnUserDiagnostic>()
                val entitiesCancer = mutableListOf<DbEntityDsmnUserDiagnosticCancer>()

                for (record in remoteData) {
                    // Set inside the apply block because only records whose status is not "not
                    // predict" may carry cancer results worth storing.
                    var insertIntoDiagnosticCancer = false
                    val entity = DbEntityDsmnUserDiagnostic().apply {
                        this.userId = userId
                        this.diagId = record.diagId
                        this.diagDt = record.diagDt
                        this.robotSerialNo = record.robotSerialNo
                        this.enosePredictStatus = record.enosePrediction.predictionStatus

                        // status 0 carries no prediction times and no cancer results
                        if (this.enosePredictStatus != DbEntityDsmnUserDiagnostic.ENOSE_PREDICT_STATUS_NOT_PREDICT) {
                            this.enoseStartPredictDt = record.enosePrediction.startPredictDt
                            this.enoseFinishPredictDt = record.enosePrediction.finishPredictDt
                            insertIntoDiagnosticCancer = true
                        } else {
                            this.enoseStartPredictDt = ""
                            this.enoseFinishPredictDt = ""
                        }
                    }
                    entities.add(entity)

                    if (insertIntoDiagnosticCancer) {
                        // A predicted record with an empty result list still gets its parent row,
                        // and its old children are still deleted below, so it ends with no cancer
                        // rows.
                        if (record.enosePrediction.result.isNotEmpty()) {
                            // insert cancer details (diagnostic cancer table)
                            var rowIndexCnt = 0
                            record.enosePrediction.result.forEach { diagCancer ->
                                val cancerEntity = DbEntityDsmnUserDiagnosticCancer().apply {
                                    this.userId = userId
                                    this.diagId = record.diagId
                                    this.rowIndex = rowIndexCnt
                                    this.cancerCode = diagCancer.cancerCode
                                    this.score = diagCancer.score
                                }
                                entitiesCancer.add(cancerEntity)
                                rowIndexCnt++
                            }
                        }
                    }
                }

                // insert into database
                try {
                    // Every parent, status 0 included, has its existing cancer rows deleted, so
                    // stale scores never outlive a fresh download. All deletes run before any
                    // child insert. If the response repeats a diagId, a later delete therefore
                    // cannot wipe children that were just inserted for the same diagId.
                    for (entity in entities) {
                        // insert parent (diagnostic) table
                        DbDaoDsmnUserDiagnostic.add(context, entity)

                        DbDaoDsmnUserDiagnosticCancer.deleteDataByUserIdAndDiagId(context, entity.userId, entity.diagId)
                    }

                    // insert child (diagnostic cancer) table
                    for (entityCancer in entitiesCancer) {
                        DbDaoDsmnUserDiagnosticCancer.add(context, entityCancer)
                    }

                    // get inserted data from database
                    val localData = DbDaoDsmnUserDiagnostic.getDiagnosticDataByUserId(context, userId)

                    data.addAll(localData)

                } catch (e: DsmnException) {
                    Logger.e("$logKey insert data to database fail, " + e.message)
                }

            } else {
                // service fail
                // get error message
                val responseCode = response.code()
                val responseHeaders = response.headers()
                // Builds an error object from the status code, headers and error body, and its
                // httpStatus, code and message fields fill the log line.
                val apiError = ApiError.create(responseCode, responseHeaders, response.errorBody())
                Logger.e("$logKey call service fail. status: ${apiError.httpStatus}, ${apiError.code}: ${apiError.message}")

                // if service fail, get offline data instead
                val localData = DbDaoDsmnUserDiagnostic.getDiagnosticDataByUserId(context, userId)
                if (localData.isNotEmpty()) {
                    data.addAll(localData)

                } else {
                    Logger.e("$logKey no data in database.")
                }
            }
        } catch (e: Throwable) {
            Logger.e("$logKey " + e.message)
            // Rethrown so the caller decides how to handle connection or parsing failures; nothing
            // is returned in that case.
            throw e
        }

        return data
    }

    /**
     * Reads stored rows only. An empty result is logged as an error but still returned as an empty
     * list, not thrown.
     */
    suspend fun getDiagnosticDataByUserId(context: Context, userId: String): List<DbEntityDsmnUserDiagnostic> {
        val functionName = "getDiagnosticDataByUserId"
        val logKey = LogUtils.formatLogKey(CLASSNAME, functionName)
        val data = mutableListOf<DbEntityDsmnUserDiagnostic>()

        try {
            // get local data
            val localData = DbDaoDsmnUserDiagnostic.getDiagnosticDataByUserId(context, userId)
            if (localData.isNotEmpty()) {
                data.addAll(localData)

            } else {
                Logger.e("$logKey no data in database.")
            }

        } catch (e: Throwable) {
            Logger.e("$logKey " + e.message)
            throw e
        }

        return data
    }

    /**
     * Fetches one diagnosis by diagId and stores it the same way as the list version. Unlike that
     * version, an unsuccessful HTTP status returns an empty list with no fallback to stored rows.
     */
    suspend fun getDiagnosticDataByUserIdAndDiagIdFromService(context: Context, baseUrl: String, apiRequestHeader: ApiRequestHeader, userId: String, diagId: String): List<DbEntityDsmnUserDiagnostic> {
        val functionName = "getDiagnosticDataByUserIdAndDiagIdFromService"
        val logKey = LogUtils.formatLogKey(CLASSNAME, functionName)
        val data = mutableListOf<DbEntityDsmnUserDiagnostic>()

        try {
            // prepare http client
            val httpClient = ApiUtils.createHttpClient(context)

            // prepare retrofit
            val retrofit = ApiUtils.createRetrofitWithLegacyHeader(httpClient, baseUrl, apiRequestHeader)

            // call service
            val service = AiNoseApi.create(retrofit)
            val response = service.getDinsowMiniDiagnosticDataById(userId, diagId)
            if (response.isSuccessful) {
                // read diagnostic data from json
                val responseBody = response.body()!!
                // The single-item endpoint still answers with a diags list, and every entry in it
                // is mapped and stored.
                val remoteData = responseBody.diags

                // collect entities to store in database
                val entities = mutableListOf<DbEntityDsmnUserDiagnostic>()
                val entitiesCancer = mutableListOf<DbEntityDsmnUserDiagnosticCancer>()

                for (record in remoteData) {
                    var insertIntoDiagnosticCancer = false
                    val entity = DbEntityDsmnUserDiagnostic().apply {
                        this.userId = userId
                        this.diagId = record.diagId
                        this.diagDt = record.diagDt
                        this.robotSerialNo = record.robotSerialNo
                        this.enosePredictStatus = record.enosePrediction.predictionStatus

                        // status 0 carries no prediction times and no cancer results
                        if (this.enosePredictStatus != DbEntityDsmnUserDiagnostic.ENOSE_PREDICT_STATUS_NOT_PREDICT) {
                            this.enoseStartPredictDt = record.enosePrediction.startPredictDt
                            this.enoseFinishPredictDt = record.enosePrediction.finishPredictDt
                            insertIntoDiagnosticCancer = true
                        } else {
                            this.enoseStartPredictDt = ""
                            this.enoseFinishPredictDt = ""
                        }
                    }
                    entities.add(entity)

                    if (insertIntoDiagnosticCancer) {
                        if (record.enosePrediction.result.isNotEmpty()) {
                            // insert cancer details (diagnostic cancer table)
                            var rowIndexCnt = 0
                            record.enosePrediction.result.forEach { diagCancer ->
                                val cancerEntity = DbEntityDsmnUserDiagnosticCancer().apply {
                                    this.userId = userId
                                    this.diagId = record.diagId
                                    this.rowIndex = rowIndexCnt
                                    this.cancerCode = diagCancer.cancerCode
                                    this.score = diagCancer.score
                                }
                                entitiesCancer.add(cancerEntity)
                                rowIndexCnt++
                            }
                        }
                    }
                }

                // insert into database
                try {
                    // Same ordering rule as the list version: all parent writes and child deletes
                    // happen first, then all child inserts.
                    for (entity in entities) {
                        // insert parent (diagnostic) table
                        DbDaoDsmnUserDiagnostic.add(context, entity)

                        DbDaoDsmnUserDiagnosticCancer.deleteDataByUserIdAndDiagId(context, entity.userId, entity.diagId)
                    }

                    // insert child (diagnostic cancer) table
                    for (entityCancer in entitiesCancer) {
                        DbDaoDsmnUserDiagnosticCancer.add(context, entityCancer)
                    }

                    // get inserted data from database
                    val localData = DbDaoDsmnUserDiagnostic.getDiagnosticDataByUserIdAndDiagId(context, userId, diagId)

                    data.addAll(localData)

                } catch (e: DsmnException) {
                    // A database failure leaves data empty, so the caller gets an empty list, the
                    // same as for an unknown diagId.
                    Logger.e("$logKey insert data to database fail, " + e.message)
                }

            } else {
                // service fail
                // get error message
                val responseCode = response.code()
                val responseHeaders = response.headers()
                val apiError = ApiError.create(responseCode, responseHeaders, response.errorBody())
                // After logging, data stays empty and is returned.
                Logger.e("$logKey call service fail. status: ${apiError.httpStatus}, ${apiError.code}: ${apiError.message}")
            }
        } catch (e: Throwable) {
            Logger.e("$logKey " + e.message)
            throw e
        }

        return data
    }

    /**
     * Local lookup of one diagnosis for the user. Nothing stored yields an empty list plus an
     * error log.
     */
    suspend fun getDiagnosticDataByUserIdAndDiagId(context: Context, userId: String, diagId: String): List<DbEntityDsmnUserDiagnostic> {
        val functionName = "getDiagnosticDataByUserIdAndDiagId"
        val logKey = LogUtils.formatLogKey(CLASSNAME, functionName)
        val data = mutableListOf<DbEntityDsmnUserDiagnostic>()

        try {
            // get local data
            val localData = DbDaoDsmnUserDiagnostic.getDiagnosticDataByUserIdAndDiagId(context, userId, diagId)
            if (localData.isNotEmpty()) {
                data.addAll(localData)

            } else {
                Logger.e("$logKey no data in database.")
            }

        } catch (e: Throwable) {
            Logger.e("$logKey " + e.message)
            throw e
        }

        return data
    }

    /**
     * Returns the stored cancer rows for one diagnosis. They exist only after a service call
     * stored a predicted record with non-empty results.
     */
    suspend fun getDiagnosticCancerDataByUserIdAndDiagId(context: Context, userId: String, diagId: String): List<DbEntityDsmnUserDiagnosticCancer> {
        val functionName = "getDiagnosticCancerDataByUserIdAndDiagId"
        val logKey = LogUtils.formatLogKey(CLASSNAME, functionName)
        val data = mutableListOf<DbEntityDsmnUserDiagnosticCancer>()

        try {
            // get local data
            Logger.d("$logKey user-id: $userId, diag-id: $diagId")
            val localData = DbDaoDsmnUserDiagnosticCancer.getDataByUserIdAndDiagId(context, userId, diagId)
            if (localData.isNotEmpty()) {
                data.addAll(localData)

            } else {
                Logger.e("$logKey no data in database.")
            }

        } catch (e: Throwable) {
            Logger.e("$logKey " + e.message)
            throw e
        }

        return data
    }

    /**
     * Builds one fake predicted diagnosis with timestamps relative to now. With secondsMinus = 30,
     * diagDt is now−30s, the start time is now−20s and the finish time is the current moment.
     */
    private fun getTestData(context: Context, userId: String): MutableList<DbEntityDsmnUserDiagnostic> {
        val data = mutableListOf<DbEntityDsmnUserDiagnostic>()
        // Seeded from nanoTime, so each call picks a different offset in 25..45 seconds.
        val rand = Random(System.nanoTime())
        val secondsMinus = (25..45).random(rand)
        val now = Calendar.getInstance()
        now.add(Calendar.SECOND, -secondsMinus)

        // create test data
        val entity = DbEntityDsmnUserDiagnostic().apply {
            this.userId = userId
            this.diagId = "d001"
            this.diagDt = DateTimeUtils.getIso8601DateTimeStringWithZTimezone(now.time)
            this.robotSerialNo = "T000001"
            this.enosePredictStatus = DbEntityDsmnUserDiagnostic.ENOSE_PREDICT_STATUS_PREDICT_SUCCESS
            // Shifts the same Calendar forward 10 seconds, so the start time always lies 10
            // seconds after diagDt and before the finish time.
            now.add(Calendar.SECOND, 10)
            this.enoseStartPredictDt = DateTimeUtils.getIso8601DateTimeStringWithZTimezone(now.time)
            this.enoseFinishPredictDt = DateTimeUtils.getIso8601DateTimeStringWithZTimezone(Date())
        }
        data.add(entity)

        return data
    }

    /**
     * Returns five fixed cancer rows for the given ids with rowIndex 0 through 4. Only the first
     * two carry numeric scores (60 and 30); the last three use CANCER_NOT_AVAILABLE_SCORE.
     */
    fun getTestCancerData(context: Context, userId: String, diagId: String): MutableList<DbEntityDsmnUserDiagnosticCancer> {

        val data = mutableListOf<DbEntityDsmnUserDiagnosticCancer>()

        var entityCancer = DbEntityDsmnUserDiagnosticCancer().apply {
            this.userId = userId
            this.diagId = diagId
            this.cancerCode = "c00001"
            this.score = 60.00
            this.rowIndex = 0
        }
        data.add(entityCancer)

        entityCancer = DbEntityDsmnUserDiagnosticCancer().apply {
            this.userId = userId
            this.diagId = diagId
            this.cancerCode = "c00002"
            this.score = 30.00
            this.rowIndex = 1
        }
        data.add(entityCancer)

        entityCancer = DbEntityDsmnUserDiagnosticCancer().apply {
            this.userId = userId
            this.diagId = diagId
            this.cancerCode = "c00003"
            this.score = DbEntityDsmnUserDiagnosticCancer.CANCER_NOT_AVAILABLE_SCORE
            this.rowIndex = 2
        }
        data.add(entityCancer)

        // rowIndex, not the code's value, fixes the order, so c00006 sits at 3 ahead of c00004 at
        // 4.
        entityCancer = DbEntityDsmnUserDiagnosticCancer().apply {
            this.userId = userId
            this.diagId = diagId
            this.cancerCode = "c00006"
            this.score = DbEntityDsmnUserDiagnosticCancer.CANCER_NOT_AVAILABLE_SCORE
            this.rowIndex = 3
        }
        data.add(entityCancer)

        entityCancer = DbEntityDsmnUserDiagnosticCancer().apply {
            this.userId = userId
            this.diagId = diagId
            this.cancerCode = "c00004"
            this.score = DbEntityDsmnUserDiagnosticCancer.CANCER_NOT_AVAILABLE_SCORE
            this.rowIndex = 4
        }
        data.add(entityCancer)

        return data
    }
}
