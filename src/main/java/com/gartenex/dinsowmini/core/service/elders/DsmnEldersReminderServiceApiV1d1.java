/*
 * Declares Retrofit endpoints for elder reminders under the v1.1 API: JSON create and update,
 * streamed downloads of a reminder's thumbnail and files, and multipart uploads of video or audio.
 * Callers build the RequestBody and MultipartBody.Part values themselves, and the JSON endpoints
 * fix the Content-Type header.
 */
package com.gartenex.dinsowmini.core.service.elders;

import com.gartenex.dinsowmini.core.data.DsmnElderReminders;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface DsmnEldersReminderServiceApiV1d1 {

    /**
     * The fixed Content-Type header overrides whatever media type the passed RequestBody carries,
     * so the body must already hold JSON text. The update endpoint below does the same.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1.1/elders/{elderUserId}/reminders")
    Call<DsmnElderReminders> createReminder(
            @Path("elderUserId") String elderUserId,
            @Body RequestBody body
    );

    @Headers("Content-Type: application/json")
    @PUT("/api/v1.1/elders/{elderUserId}/reminders/{reminderId}")
    Call<DsmnElderReminders> updateReminder(
            @Path("elderUserId") String elderUserId,
            @Path("reminderId") String reminderId,
            @Body RequestBody body
    );

    /**
     * Both downloads are streamed, so the caller reads the bytes from the returned body and must
     * close it.
     */
    @Streaming()
    @GET("/api/v1.1/elders/{elderUserId}/reminders/{reminderId}/thumbnail")
    Call<ResponseBody> downloadThumbnail(
            @Path("elderUserId") String elderUserId,
            @Path("reminderId") String reminderId
    );

    @Streaming()
    @GET("/api/v1.1/elders/{elderUserId}/reminders/{reminderId}/files")
    Call<ResponseBody> downloadFile(
            @Path("elderUserId") String elderUserId,
            @Path("reminderId") String reminderId
    );

    @Multipart
    @POST("/api/v1.1/elders/{elderUserId}/reminders/{reminderId}/video")
    Call<DsmnElderReminders> uploadVideo(
            @Path("elderUserId") String elderUserId,
            @Path("reminderId") String reminderId,
            @Part("alert_media_file_duration") RequestBody videoDuration,
            @Part("alert_media_thumbnail_width") RequestBody thumbnailWidth,
            @Part("alert_media_thumbnail_height") RequestBody thumbnailHeight,
            @Part MultipartBody.Part videoFile
    );

    /**
     * Uses the same multipart layout as the video upload, without the thumbnail size fields.
     */
    @Multipart
    @POST("/api/v1.1/elders/{elderUserId}/reminders/{reminderId}/audio")
    Call<DsmnElderReminders> uploadAudio(
            @Path("elderUserId") String elderUserId,
            @Path("reminderId") String reminderId,
            @Part("alert_media_file_duration") RequestBody audioDuration,
            @Part MultipartBody.Part audioFile
    );

}
