/*
 * Turns an elder-profile-changed push into local updates. The factory create parses the payload
 * into PushElderProfileChangedData and copies the sender and routing fields onto a new push.
 * process then records the push and fetches the elder's current detail from the service. On
 * success it saves that detail to the local database and, when the payload flags a new profile
 * image, downloads the image before broadcasting the push locally. The service calls report back
 * through separate failure and success callbacks, so the database writes and the broadcast happen
 * inside those callbacks.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnElderPrivacy;
import com.gartenex.dinsowmini.lib.push.data.PushElderProfileChangedData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * A push command object: Gson fills the data field, and process applies the change to the local
 * store.
 */
public class PushElderProfileChanged extends Push implements IProcessablePush
{
    /**
     * Tag passed to Logger and LogUtils so that every log line from this class can be traced to
     * it.
     */
    private final static String CLASSNAME = "PushElderProfileChanged";

    /**
     * Gson reads and writes this object under the JSON key "data" when exposed-field filtering is
     * on. It starts as an empty instance, so a push made only by the constructor can still be
     * logged and returned by getDataObject.
     */
    @Expose
    @SerializedName("data")
    private PushElderProfileChangedData data = new PushElderProfileChangedData();
    public PushElderProfileChangedData getData()
    {
        return this.data;
    }
    public void setData(PushElderProfileChangedData value)
    {
        this.data = value;
    }

    /**
     * Fixes the command to PushCmds.ELDER_PROFILE_CHANGED, so any instance, including one Gson
     * builds through this constructor, reports that command.
     */
    public PushElderProfileChanged()
    {
        super();
        this.setCmd(PushCmds.ELDER_PROFILE_CHANGED);
    }

    public void log(String preKey)
    {
        super.log(preKey);
        this.data.log(preKey);
    }

    /**
     * Returns null when the payload cannot be parsed into PushElderProfileChangedData, so callers
     * must check for null before processing. Otherwise the sender is copied into the push's own
     * sender object rather than shared, and the id, robot serial and routing user ids are set as
     * passed in.
     */
    public static PushElderProfileChanged create(PushSender sender, JSONObject jsonPush, String pushId, String robotSerialNo,
                                                 String dataElderUserId, String dataUserId)
    {
        PushElderProfileChanged result = null;

        // The push's "data" node, not the whole push JSON, is handed to the data parser as
        // text.
        PushElderProfileChangedData data = PushElderProfileChangedData.create(jsonPush.toString());
        // A null result from the data parser means an unusable payload. It leaves result null, so
        // no half-filled push is returned.
        if (null != data)
        {
            result = new PushElderProfileChanged();
            result.setPushId(pushId);
            result.getSender().copyData(sender);
            result.setDataElderUserId(dataElderUserId);
            result.setDataUserId(dataUserId);
            result.setDataRobotSerialNo(robotSerialNo);
            result.setData(data);
        }

        return result;
    }

    /**
     * Exposes the payload through the IPushData interface, so generic push handling can use it
     * without knowing this subclass.
     */
    public IPushData getDataObject()
    {
        return this.data;
    }

    /**
     * Runs the profile refresh. Exceptions thrown while this method runs are logged and not
     * rethrown, so a bad push cannot break the caller's push loop.
     */
    public void process(Context context)
    {
        String tag = LogUtils.Companion.formatLogKey(CLASSNAME, "process");

        try
        {
            this.log(tag);

            // The push is recorded by id and command before any service call, so it is recorded
            // even if the later fetch fails.
            DsmnDbDataAccess.processRemotePush(context, this.getPushId(), this.getCmd());
            // Final copies let the callbacks below reach the push and its payload: the push is
            // what gets broadcast, and the payload is what receives the new image name.
            final PushElderProfileChanged pushRef = this;
            final PushElderProfileChangedData dataRef = this.data;
            final DsmnUser user = DsmnDbDataAccess.getUser(context);
            final DsmnCountryInfo countryInfo = DsmnCountryInfo.create(context);
            final DsmnServer server = DsmnDbDataAccess.getServer(context, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
            // Both requests in this method are built from the same user id, token type and service
            // server, all taken from the locally stored user and the server chosen by country code
            // and timezone offset.
            final DsmnServiceRequest request = new DsmnServiceRequest(context, DsmnServiceHelper.SVR_REQ_CODE_ELDER_GET_ELDER_DETAIL, "3.1.6", user.getCurrentExtUserId(),
                    user.getUserDetail().getCurrentUserTokenType(), server.getServiceServer());

            // On a failed fetch only the error details are logged. Nothing is written and no
            // broadcast is sent, so listeners never hear about the change.
            DsmnEldersServiceDataAccess.getElder(request,
                    (requestId, errorCode, errorDescription, errorSource, errorTrace, httpStatusCode, serviceError) ->
                    {
                        Logger.e(CLASSNAME, "process", "get elder's detail from service fail.");
                        Logger.e(CLASSNAME, "process", "error-code=" + errorCode);
                        Logger.e(CLASSNAME, "process", "error-desc=" + errorDescription);
                        Logger.e(CLASSNAME, "process", "error-source=" + errorSource);
                        Logger.e(CLASSNAME, "process", "error-trace=" + errorTrace);
                        Logger.e(CLASSNAME, "process", "http-status-code=" + String.valueOf(httpStatusCode));
                        Logger.e(CLASSNAME, "process", "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));
                    },
                    (requestId, elder) ->
                    {
                        Logger.d(CLASSNAME, "process", "get elder's detail from service success.");

                        try
                        {
                            // The elder row is overwritten with the service's copy, and the
                            // privacy passcode is updated separately with the same elder id.
                            DsmnDbDataAccess.updateElderProfile(context, elder);

                            DsmnDbModelDsmnElderPrivacy.updateElderPrivacyPasscode(context, elder.getElderUserId(), elder.getPasscode());

                            // A broadcast is sent on every branch below, but only after the
                            // database writes above have succeeded. When the image is involved,
                            // the broadcast waits until the download ends.
                            if (dataRef.isProfileImageChanged())
                            {
                                if (elder.getUserDetail().getProfileImagePath().length() > 0)
                                {
                                    Logger.d(CLASSNAME, "process", "download elder's profile image from service.");

                                    // The payload's profile image path is replaced with the
                                    // service path's file name without its extension. This
                                    // modified payload travels with the broadcast and is also
                                    // passed as the download argument.
                                    dataRef.setProfileImagePath(DsmnUtility.getFileNameNoExt(elder.getUserDetail().getProfileImagePath()));
                                    final DsmnServiceRequest imageRequest = new DsmnServiceRequest(context, DsmnServiceHelper.SVR_REQ_CODE_ELDER_DOWNLOAD_ELDER_PROFILE_IMAGE, "3.1.6", user.getCurrentExtUserId(),
                                            user.getUserDetail().getCurrentUserTokenType(), server.getServiceServer());
                                    // The download is keyed by the elder id from the service
                                    // response and by the trimmed file name.
                                    DsmnEldersServiceDataAccess.downloadElderProfileImage(imageRequest,
                                            (imageRequestId, errorCode, errorDescription, errorSource, errorTrace, httpStatusCode, serviceError) ->
                                            {
                                                Logger.e(CLASSNAME, "process", "download elder's profile image from service fail.");
                                                Logger.e(CLASSNAME, "process", "error-code=" + errorCode);
                                                Logger.e(CLASSNAME, "process", "error-desc=" + errorDescription);
                                                Logger.e(CLASSNAME, "process", "error-source=" + errorSource);
                                                Logger.e(CLASSNAME, "process", "error-trace=" + errorTrace);
                                                Logger.e(CLASSNAME, "process", "http-status-code=" + String.valueOf(httpStatusCode));
                                                Logger.e(CLASSNAME, "process", "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

                                                // A failed image download still broadcasts, so
                                                // listeners learn that the profile text changed even
                                                // without the new picture.
                                                LocalBroadcastUtils.broadcastPushObject(pushRef);
                                            },
                                            (imageRequestId, filename, resolution) ->
                                            {
                                                Logger.d(CLASSNAME, "process", "download elder's profile image from service success.");

                                                LocalBroadcastUtils.broadcastPushObject(pushRef);
                                            },
                                            elder.getElderUserId(),
                                            dataRef.getProfileImagePath());
                                }
                                else
                                {
                                    // The payload flags a new image, but the service has no image
                                    // path for the elder, so there is nothing to download.
                                    LocalBroadcastUtils.broadcastPushObject(pushRef);
                                }
                            }
                            else
                            {
                                // The image is unchanged, so the push is broadcast right after the
                                // database writes.
                                LocalBroadcastUtils.broadcastPushObject(pushRef);
                            }
                        }
                        catch (DsmnException ex)
                        {
                            // If a database write fails, no broadcast is sent. Listeners then keep
                            // their old view of the elder.
                            Logger.e(CLASSNAME, "process", "update elder's detail to database fail.", ex);
                        }
                    },
                    this.data.getElderUserId());
        }
        catch (DsmnException ex)
        {
            // Catches DsmnException from the database calls made before the service request, such
            // as loading the user or the server.
            Logger.e(CLASSNAME, "process", "database error.", ex);
        }
        catch (Exception ex)
        {
            Logger.e(CLASSNAME, "process", "error occurs.", ex);
        }
    }
}
