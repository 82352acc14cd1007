/*
 * Declares the two v1.1 paging queries for an elder's content files, which
 * DsmnEldersUploadServiceV1d1 runs through retrofit.create. Both add an integer direction to the
 * timestamp cursor, and the downloaded query also filters by an integer file type.
 */
package com.gartenex.dinsowmini.core.service.elders;

import com.gartenex.dinsowmini.core.data.DsmnElderUploadFileDownloaded;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface DsmnEldersUploadServiceApiV1d1 {
    @GET("/api/v1.1/elders/{elderUserId}/upload/{categoryId}/downloaded/{requestSize}/{lastUploadedDt}/{direction}/{fileType}")
    Call<DsmnElderUploadFileDownloaded> getDownloadedContentFiles(@Path("elderUserId") String elderUserId, @Path("categoryId") String categoryId, @Path("requestSize") int requestSize, @Path("lastUploadedDt") String lastUploadedDt, @Path("direction") int direction, @Path("fileType") int fileType);

    /**
     * Lists uploaded rather than downloaded content; the path has no "downloaded" segment and no
     * file-type filter.
     */
    @GET("/api/v1.1/elders/{elderUserId}/upload/{categoryId}/{requestSize}/{lastUploadedDt}/{direction}")
    Call<DsmnElderUploadFileDownloaded> getUploadedContentFiles(@Path("elderUserId") String elderUserId, @Path("categoryId") String categoryId, @Path("requestSize") int requestSize, @Path("lastUploadedDt") String lastUploadedDt, @Path("direction") int direction);
}
