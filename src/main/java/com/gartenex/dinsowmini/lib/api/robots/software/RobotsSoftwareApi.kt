/*
 * Exposes the same robot force-update POST in two forms: a suspend function that returns a
 * Response and a plain function that returns a Call. The Call form lets code without coroutines
 * run the request with enqueue or execute.
 */
package com.gartenex.dinsowmini.lib.api.robots.software

import com.gartenex.dinsowmini.lib.api.robots.software.data.ForceUpdateSoftwareRes

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface RobotsSoftwareApi {
    @POST("/api/v2/robots/{robotSerialNo}/software/forceupdate")
    suspend fun forceUpdateSoftware(@Path("robotSerialNo") robotSerialNo: String, @Body requestBody: RequestBody) : Response<ForceUpdateSoftwareRes>

    /**
     * Uses the same path and body as the suspend form, so both send the same request. A single
     * Call object can be run only once.
     */
    @POST("/api/v2/robots/{robotSerialNo}/software/forceupdate")
    fun forceUpdateSoftwareCallback(@Path("robotSerialNo") robotSerialNo: String, @Body requestBody: RequestBody) : Call<ForceUpdateSoftwareRes>

    companion object {
        fun create(retrofit: Retrofit) : RobotsSoftwareApi {
            return retrofit.create(RobotsSoftwareApi::class.java)
        }
    }
}
