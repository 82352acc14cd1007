/*
 * Declares the Retrofit endpoint contract for elder-related REST calls: elder records and robot
 * mapping, profile images, contacts, uploaded content files, monitor users and monitor requests,
 * drug usage, stroke health results, reminders, guess-game questions and the privacy passcode.
 * Retrofit turns each method into a Call that builds the HTTP request from the annotations. It
 * puts each @Path argument into its URL placeholder and parses the response body into the declared
 * type with the converter set on the Retrofit instance. JSON bodies arrive as prebuilt RequestBody
 * objects, so the caller does the serializing. Binary data goes up as multipart uploads and comes
 * back as streamed ResponseBody downloads.
 */
package com.gartenex.dinsowmini.core.service.elders;

import com.gartenex.dinsowmini.core.data.DsmnContactBriefData;
import com.gartenex.dinsowmini.core.data.DsmnContactList;
import com.gartenex.dinsowmini.core.data.DsmnContactUploadProfileImage;
import com.gartenex.dinsowmini.core.data.DsmnDeletedContentFile;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderDeletedMonitorUser;
import com.gartenex.dinsowmini.core.data.DsmnElderDrugUsage;
import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestion;
import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestionList;
import com.gartenex.dinsowmini.core.data.DsmnElderMonitorLine;
import com.gartenex.dinsowmini.core.data.DsmnElderPartialUpdate;
import com.gartenex.dinsowmini.core.data.DsmnElderReminderDeletedData;
import com.gartenex.dinsowmini.core.data.DsmnElderReminderUpdate;
import com.gartenex.dinsowmini.core.data.DsmnElderReminders;
import com.gartenex.dinsowmini.core.data.DsmnElderStroke;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadDrugImage;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadFile;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadFileDownloaded;
import com.gartenex.dinsowmini.core.data.DsmnElderUploadProfileImage;
import com.gartenex.dinsowmini.core.data.DsmnRequestUserToMonitorElder;
import com.gartenex.dinsowmini.core.data.DsmnSearchedElder;
import com.gartenex.dinsowmini.core.service.elders.res.DsmnEldersUpdatePrivacyPasscodeRes;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

/**
 * Retrofit builds the implementation at runtime through retrofit.create. Each method only returns
 * an unsent Call, which the caller runs with enqueue or execute, and a given Call can run once.
 * Every path starts with "/", so Retrofit resolves it against the host root and drops any path
 * segment the base URL carries.
 */
public interface DsmnEldersServiceApi {

    /**
     * The fixed Content-Type header makes the request declare JSON whatever media type the
     * RequestBody was built with, so the body must already hold JSON text.
     */
    @Headers({"Content-Type: application/json"})
    @PUT("/api/v1/elders/{elderUserId}/robot")
    Call<DsmnElder> mapElderWithRobot(@Path("elderUserId") String elderUserId, @Body RequestBody body);

    @Headers({"Content-Type: application/json"})
    @POST("/api/v1/elders")
    Call<DsmnElder> createElder(@Body RequestBody body);

    /**
     * Returns the same DsmnElder type as the create, robot-mapping and monitor-list calls, so one
     * model class carries all these responses.
     */
    @GET("/api/v1/elders/{elderUserId}")
    Call<DsmnElder> getElder(@Path("elderUserId") String elderUserId);

    @Headers({"Content-Type: application/json"})
    @PUT("/api/v1/elders/{elderUserId}/updateall")
    Call<DsmnElder> updateElderProfile(@Path("elderUserId") String elderUserId, @Body RequestBody body);

    /**
     * The part name smuggles a filename into the Content-Disposition header, so the server sees a
     * form field "file" with filename "upload_elder_profile.jpg" whatever the image was called
     * locally.
     */
    @Multipart
    @POST("/api/v1/elders/{elderUserId}/profile")
    Call<DsmnElderUploadProfileImage> uploadElderProfileImage(@Path("elderUserId") String elderUserId, @Part("file\"; filename=\"upload_elder_profile.jpg\"") RequestBody file);

    @Streaming
    @GET("/api/v1/elders/{elderUserId}/profile")
    Call<ResponseBody> downloadElderProfileImage(@Path("elderUserId") String elderUserId);

    /**
     * Accepted monitor users live under "monitor", while requests not yet accepted live under
     * "requestmonitor" (read here and written by requestUserToMonitorElder); both parse into
     * DsmnElder.
     */
    @GET("/api/v1/elders/{elderUserId}/monitor")
    Call<DsmnElder> getAllMonitorUser(@Path("elderUserId") String elderUserId);

    @GET("/api/v1/elders/{elderUserId}/requestmonitor")
    Call<DsmnElder> getAllPendingMonitorUser(@Path("elderUserId") String elderUserId);

    @GET("/api/v1/elders/{elderUserId}/contacts")
    Call<DsmnContactList> getAllContacts(@Path("elderUserId") String elderUserId);

    @Headers({"Content-Type: application/json"})
    @POST("/api/v1/elders/{elderUserId}/contacts")
    Call<DsmnContactList> addContact(@Path("elderUserId") String elderUserId, @Body RequestBody body);

    /**
     * Fetching one contact still parses into DsmnContactList, the same type as the full list.
     */
    @GET("/api/v1/elders/{elderUserId}/contacts/{contactId}")
    Call<DsmnContactList> getContact(@Path("elderUserId") String elderUserId, @Path("contactId") String contactId);

    @Headers({"Content-Type: application/json"})
    @PUT("/api/v1/elders/{elderUserId}/contacts/{contactId}/updateall")
    Call<DsmnContactList> updateContact(@Path("elderUserId") String elderUserId, @Path("contactId") String contactId, @Body RequestBody body);

    @DELETE("/api/v1/elders/{elderUserId}/contacts/{contactId}")
    Call<DsmnContactBriefData> deleteContact(@Path("elderUserId") String elderUserId, @Path("contactId") String contactId);

    @Multipart
    @POST("/api/v1/elders/{elderUserId}/contacts/{contactId}/profile")
    Call<DsmnContactUploadProfileImage> uploadContactProfileImage(@Path("elderUserId") String elderUserId, @Path("contactId") String contactId, @Part("file\"; filename=\"upload_contact_profile.jpg\"") RequestBody file);

    @Streaming
    @GET("/api/v1/elders/{elderUserId}/contacts/{contactId}/profile")
    Call<ResponseBody> downloadContactProfileImage(@Path("elderUserId") String elderUserId, @Path("contactId") String contactId);

    @DELETE("/api/v1/elders/{elderUserId}/contacts/{contactId}/profile")
    Call<DsmnContactUploadProfileImage> deleteContactProfileImage(@Path("elderUserId") String elderUserId, @Path("contactId") String contactId);

    @Multipart
    @POST("/api/v1/elders/{elderUserId}/upload")
    Call<DsmnElderUploadFile> uploadFile(@Path("elderUserId") String elderUserId, @Part("category_id") RequestBody categoryId, @Part("file_type") RequestBody fileType, @Part("file_desc") RequestBody fileDesc, @Part MultipartBody.Part file);

    @Headers({"Content-Type: application/json"})
    @POST("/api/v1/elders/{elderUserId}/upload/youtube")
    Call<DsmnElderUploadFile> uploadYouTubeLink(@Path("elderUserId") String elderUserId, @Body RequestBody body);

    /**
     * Pages through downloaded content: requestSize becomes decimal text in the path, and
     * lastUploadedDt is inserted as given, with Retrofit percent-encoding any reserved characters
     * it holds.
     */
    @GET("/api/v1/elders/{elderUserId}/upload/{categoryId}/downloaded/{requestSize}/{lastUploadedDt}")
    Call<DsmnElderUploadFileDownloaded> getDownloadedContentFile(@Path("elderUserId") String elderUserId, @Path("categoryId") String categoryId, @Path("requestSize") int requestSize, @Path("lastUploadedDt") String lastUploadedDt);

    @GET("/api/v1/elders/{elderUserId}/upload/{categoryId}/{fileId}")
    Call<DsmnElderUploadFileDownloaded> getContentFileDetail(@Path("elderUserId") String elderUserId, @Path("categoryId") String categoryId, @Path("fileId") String fileId);

    @Streaming
    @GET("/api/v1/elders/{elderUserId}/upload/{fileId}/thumb")
    Call<ResponseBody> downloadContentThumbnailImage(@Path("elderUserId") String elderUserId, @Path("fileId") String fileId);

    @DELETE("/api/v1/elders/{elderUserId}/upload/{fileId}")
    Call<DsmnDeletedContentFile> deleteContentFile(@Path("elderUserId") String elderUserId, @Path("fileId") String fileId);

    /**
     * Both search inputs are path segments, so a "/" inside searchCondition is encoded as %2F
     * rather than splitting the URL.
     */
    @GET("/api/v1/elders/search/{searchType}/{searchCondition}")
    Call<DsmnSearchedElder> searchElder(@Path("searchType") String searchType, @Path("searchCondition") String searchCondition);

    @Headers({"Content-Type: application/json"})
    @POST("/api/v1/elders/{elderUserId}/requestmonitor")
    Call<DsmnRequestUserToMonitorElder> requestUserToMonitorElder(@Path("elderUserId") String elderUserId, @Body RequestBody body);

    @DELETE("/api/v1/elders/{elderUserId}/requestmonitor/{monitorUserId}")
    Call<DsmnElderDeletedMonitorUser> deleteRequestMonitorUser(@Path("elderUserId") String elderUserId, @Path("monitorUserId") String monitorUserId);

    @DELETE("/api/v1/elders/{elderUserId}/monitor/{monitorUserId}")
    Call<DsmnElderDeletedMonitorUser> deleteMonitorUser(@Path("elderUserId") String elderUserId, @Path("monitorUserId") String monitorUserId);

    @Headers({"Content-Type: application/json"})
    @POST("/api/v1/elders/{elderUserId}/drugs")
    Call<DsmnElderDrugUsage> addDrug(@Path("elderUserId") String elderUserId, @Body RequestBody body);

    @GET("/api/v1/elders/{elderUserId}/drugs")
    Call<DsmnElderDrugUsage> getDrugUsage(@Path("elderUserId") String elderUserId);

    @GET("/api/v1/elders/{elderUserId}/drugs/{drugId}")
    Call<DsmnElderDrugUsage> getDrug(@Path("elderUserId") String elderUserId, @Path("drugId") String drugId);

    @Headers({"Content-Type: application/json"})
    @PUT("/api/v1/elders/{elderUserId}/drugs/{drugId}")
    Call<DsmnElderDrugUsage> updateDrug(@Path("elderUserId") String elderUserId, @Path("drugId") String drugId, @Body RequestBody body);

    /**
     * Unlike the per-drug PUT above, this targets the whole drug list and parses into
     * DsmnElderPartialUpdate instead of DsmnElderDrugUsage.
     */
    @Headers({"Content-Type: application/json"})
    @PUT("/api/v1/elders/{elderUserId}/drugs")
    Call<DsmnElderPartialUpdate> updateDrugUsage(@Path("elderUserId") String elderUserId, @Body RequestBody body);

    @DELETE("/api/v1/elders/{elderUserId}/drugs/{drugId}")
    Call<DsmnElderUploadDrugImage> deleteDrug(@Path("elderUserId") String elderUserId, @Path("drugId") String drugId);

    @Multipart
    @POST("/api/v1/elders/{elderUserId}/drugs/{drugId}/image")
    Call<DsmnElderUploadDrugImage> uploadDrugImage(@Path("elderUserId") String elderUserId, @Path("drugId") String drugId, @Part("file\"; filename=\"upload_elder_drug_image.jpg\"") RequestBody file);

    @Streaming
    @GET("/api/v1/elders/{elderUserId}/drugs/{drugId}/image")
    Call<ResponseBody> downloadDrugImage(@Path("elderUserId") String elderUserId, @Path("drugId") String drugId);

    /**
     * Paged by a measurement timestamp cursor with an integer direction, and a language segment
     * that selects the result text.
     */
    @GET("/api/v1/elders/{elderUserId}/health/stroke/{lang}/{requestSize}/{lastMeasuredDt}/{direction}")
    Call<DsmnElderStroke> getHealthStrokeResult(@Path("elderUserId") String elderUserId, @Path("lang") String lang, @Path("requestSize") int requestSize, @Path("lastMeasuredDt") String lastMeasuredDt, @Path("direction") int direction);

    @Headers({"Content-Type: application/json"})
    @POST("/api/v1/elders/{elderUserId}/line")
    Call<DsmnElderMonitorLine> setMonitorLine(@Path("elderUserId") String elderUserId, @Body RequestBody body);

    @GET("/api/v1/elders/{elderUserId}/reminders")
    Call<DsmnElderReminders> getReminders(@Path("elderUserId") String elderUserId);

    /**
     * Only the enable state of one reminder changes here; the JSON body carries the new value.
     */
    @Headers({"Content-Type: application/json"})
    @PUT("/api/v1/elders/{elderUserId}/reminders/{reminderId}/enable")
    Call<DsmnElderReminderUpdate> updateReminderEnable(@Path("elderUserId") String elderUserId, @Path("reminderId") String reminderId, @Body RequestBody body);

    @DELETE("/api/v1/elders/{elderUserId}/reminders/{reminderId}")
    Call<DsmnElderReminderDeletedData> deleteReminder(@Path("elderUserId") String elderUserId, @Path("reminderId") String reminderId);

    @GET("/api/v1/elders/{elderUserId}/reminders/{reminderId}")
    Call<DsmnElderReminders> getReminder(@Path("elderUserId") String elderUserId, @Path("reminderId") String reminderId);

    @Headers({"Content-Type: application/json"})
    @POST("/api/v1/elders/{elderUserId}/guessgame")
    Call<DsmnElderGuessGameQuestion> createGuessGameQuestion(@Path("elderUserId") String elderUserId, @Body RequestBody body);

    @Headers({"Content-Type: application/json"})
    @PUT("/api/v1/elders/{elderUserId}/guessgame/{questionId}")
    Call<DsmnElderGuessGameQuestion> updateGuessGameQuestion(@Path("elderUserId") String elderUserId, @Path("questionId") String questionId, @Body RequestBody body);

    @DELETE("/api/v1/elders/{elderUserId}/guessgame/{questionId}")
    Call<DsmnElderGuessGameQuestion> deleteGuessGameQuestion(@Path("elderUserId") String elderUserId, @Path("questionId") String questionId);

    /**
     * Like uploadFile, the image part is a prebuilt MultipartBody.Part, so its field name and
     * filename come from the caller, not from this annotation.
     */
    @Multipart
    @POST("/api/v1/elders/{elderUserId}/guessgame/{questionId}/image")
    Call<DsmnElderGuessGameQuestion> uploadGuessGameQuestionImage(@Path("elderUserId") String elderUserId, @Path("questionId") String questionId, @Part MultipartBody.Part image);

    @Streaming
    @GET("/api/v1/elders/{elderUserId}/guessgame/{questionId}/image")
    Call<ResponseBody> downloadGuessGameQuestionImage(@Path("elderUserId") String elderUserId, @Path("questionId") String questionId);

    @GET("/api/v1/elders/{elderUserId}/guessgame")
    Call<DsmnElderGuessGameQuestionList> getGuessGameQuestions(@Path("elderUserId") String elderUserId);

    @GET("/api/v1/elders/{elderUserId}/guessgame/{questionId}")
    Call<DsmnElderGuessGameQuestion> getGuessGameQuestionDetail(@Path("elderUserId") String elderUserId, @Path("questionId") String questionId);

    /**
     * The only v2 route in this interface; the version prefix is part of the path, so this call
     * and the v1 calls go through the same Retrofit instance.
     */
    @Headers({"Content-Type: application/json"})
    @PUT("/api/v2/elders/{elderUserId}/privacy/passcode")
    Call<DsmnEldersUpdatePrivacyPasscodeRes> updatePrivacyPasscode(@Path("elderUserId") String elderUserId, @Body RequestBody body);


}
