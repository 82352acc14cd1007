/*
 * Extracts a YouTube video id from a URL and fetches that video's snippet from the YouTube Data
 * API over OkHttp. getYouTubeDetail first calls getYouTubeVideoId, fills the id and API key into
 * the URL template, builds a client through DsmnServiceHelper and queues the request
 * asynchronously. The parsed JSON goes to the detail callback, while every failure reaches the
 * optional error callback with a DSMNI error code.
 */
package com.gartenex.dinsowmini.core.service.youtube;

import android.content.Context;
import android.net.Uri;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.youtube.callback.DsmnYouTubeGetDetailCallback;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DsmnYouTubeDataAccess
{
    private static final String CLASSNAME = DsmnYouTubeDataAccess.class.getSimpleName();
    /**
     * Template whose {videoId} and {googleApiClientKey} placeholders are replaced by plain string
     * substitution, so the inserted values are not URL-encoded.
     */
    private static final String YOUTUBE_API_URL = "https://www.googleapis.com/youtube/v3/videos?id={videoId}&part=snippet&key={googleApiClientKey}";

    public static String getYouTubeVideoId(String url)
    {
        String videoId = "";
        try
        {
            Uri videoUri = Uri.parse(url);
            if (videoUri == null)
                return videoId;

            // getLastPathSegment returns null when the URL has no path; toLowerCase then throws,
            // and the catch below turns that into an empty id.
            String lastSeg = videoUri.getLastPathSegment();
            if (lastSeg.toLowerCase().equals("watch"))
            {
                List<String> vParamLst = videoUri.getQueryParameters("v");
                // A watch URL without any v parameter yields an empty id.
                videoId = (vParamLst.size() > 0) ? vParamLst.get(0) : "";
            }
            else
            {
                videoId = lastSeg;
            }
            // Ids shorter than 11 characters are rejected, while longer values pass unchanged.
            if (videoId.length() < 11)
                videoId = "";
        }
        catch (Exception ex)
        {
            videoId = "";
        }
        return videoId;
    }

    /**
     * Returns right after queuing the request, and results arrive later on OkHttp's callback
     * thread, not the caller's thread. When errCallback is null, failures go unreported. Codes
     * used: DSMNI0001 for a missing id, a network failure, a non-2xx status or bad JSON, DSMNI0002
     * when no client is created, and DSMNI0004 for exceptions thrown before queuing.
     */
    public static void getYouTubeDetail(final Context context, final int reqCode, final String googleApiClientKey, String youTubeUrl, final DsmnServiceApiErrorCallback errCallback, final DsmnYouTubeGetDetailCallback callback)
    {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getYouTubeDetail");
        try
        {
            String videoId = DsmnYouTubeDataAccess.getYouTubeVideoId(youTubeUrl);
            if (videoId.length() == 0)
            {
                if (errCallback != null)
                    errCallback.onCallServiceFail(reqCode, "DSMNI0001", "Get YouTube video id fail.", "", "", 0, null);
                return;
            }
            Logger.d(funcName + "video id=" + videoId);

            // Only this URL carries the real key; the log line below rebuilds the URL from the
            // template with the key placeholder left in place.
            String url = YOUTUBE_API_URL.replace("{videoId}", videoId)
                    .replace("{googleApiClientKey}", googleApiClientKey);

            // Log the URL without the API key.
            Logger.d(funcName + "real url=" + YOUTUBE_API_URL.replace("{videoId}", videoId));

            // Create HTTP client object.
            OkHttpClient httpClient = DsmnServiceHelper.createHttpClient(context, url);
            // DsmnServiceHelper signals failure with null here, so the request is never sent.
            if (httpClient == null)
            {
                if (errCallback != null)
                    errCallback.onCallServiceFail(reqCode, "DSMNI0002", "Create HTTP client object fail.", "", "", 0, null);
                return;
            }

            //Create and call request.
            Request request = new Request.Builder().url(url).build();
            httpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e)
                {
                    if (errCallback != null)
                        errCallback.onCallServiceFail(reqCode, "DSMNI0001", e.getMessage(), "", "", 0, null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    // isSuccessful is true only for HTTP status codes 200 to 299.
                    if (response.isSuccessful())
                    {
                        try
                        {
                            // Parse JSON object from response.
                            String jsonStr = response.body().string();
                            Logger.d(funcName + "response=" + jsonStr);

                            // Throws JSONException when the body is not a single JSON object, and
                            // that case is reported as a parse failure.
                            JSONObject jObj = new JSONObject(jsonStr);

                            callback.onGetYouTubeDetail(reqCode, jObj);
                        }
                        catch (JSONException ex)
                        {
                            if (errCallback != null)
                                errCallback.onCallServiceFail(reqCode, "DSMNI0001", "Parse JSON fail (" + ex.getMessage() + ")", "", "", 0, null);
                        }
                    }
                    else
                    {
                        // Closing releases the unread body, and message and code are still
                        // readable afterwards because they come from the status line.
                        response.close();
                        if (errCallback != null)
                            errCallback.onCallServiceFail(reqCode, "DSMNI0001", response.message(), "", "", response.code(), null);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            // Catches exceptions raised while setting up the request before it is queued; failures
            // inside the asynchronous handlers do not reach this block.
            if (errCallback != null)
                errCallback.onCallServiceFail(reqCode, "DSMNI0004", ex.getMessage(), "", "", 0, null);
        }
    }
}
