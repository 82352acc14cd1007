/*
 * Handles pushes that link an elder to the robot and pushes for every other command given to the
 * constructor. For ELDER_MAPPED_WITH_ROBOT, process fetches the elder from the service, adds the
 * elder locally with the current user's details, creates the elder's directory and downloads the
 * profile image before broadcasting. For any other command it deletes a locally known elder and
 * that elder's directory, then broadcasts. Both paths first need a stored user with a non-empty
 * id.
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
import com.gartenex.dinsowmini.core.util.DsmnElderFileUtility;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnElderPrivacy;
import com.gartenex.dinsowmini.lib.push.data.PushElderRobotMappingData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * One class serves several commands, and the command given to the constructor chooses the branch
 * taken in process.
 */
public class PushElderRobotMapping extends Push implements IProcessablePush
{
    /**
     * Tag passed to Logger and LogUtils for this class's log lines.
     */
    private final static String CLASSNAME = "PushElderRobotMapping";

    /**
     * Gson reads and writes this object under the JSON key "data" when exposed-field filtering is
     * on. It starts as an empty instance, so log and process can read it before setData is called.
     */
    @Expose
    @SerializedName("data")
    private PushElderRobotMappingData data = new PushElderRobotMappingData();
    public PushElderRobotMappingData getData()
    {
        return this.data;
    }
    public void setData(PushElderRobotMappingData value)
    {
        this.data = value;
    }

    /**
     * Unlike the single-command pushes, the command comes from the caller, so the same class can
     * be built for the mapped case and for the other case.
     */
    public PushElderRobotMapping(int pushCmd)
    {
        super();
        this.setCmd(pushCmd);
    }

    /**
     * The command number is logged as well, because this class does not fix a single command and
     * the log must show which branch process will take.
     */
    public void log(String preKey)
    {
        super.log(preKey);

        Logger.d(String.format("%s cmd: %d", preKey, this.getCmd()));
        this.data.log(preKey);
    }

    /**
     * Returns null when the payload does not parse. Otherwise it returns a push carrying pushCmd,
     * a copy of the sender's data, the ids as passed and the parsed payload.
     */
    public static PushElderRobotMapping create(int pushCmd, PushSender sender, JSONObject jsonPush, String pushId, String robotSerialNo,
                                               String dataElderUserId, String dataUserId)
    {
        PushElderRobotMapping result = null;

        PushElderRobotMappingData data = PushElderRobotMappingData.create(jsonPush.toString());
        if (null != data)
        {
            result = new PushElderRobotMapping(pushCmd);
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
     * Returns the payload as IPushData for generic push handling.
     */
    public IPushData getDataObject()
    {
        return this.data;
    }

    /**
     * Both branches end in a local broadcast only when their database work succeeds. Failures are
     * logged, never rethrown.
     */
    public void process(Context context)
    {
        String tag = LogUtils.Companion.formatLogKey(CLASSNAME, "process");

        try
        {
            DsmnUser user;
            DsmnCountryInfo countryInfo;

            // Database failures while loading the local user are reported separately
            try
            {
                // The push is logged and recorded before the user check, so a push that is later
                // ignored is still recorded.
                this.log(tag);

                DsmnDbDataAccess.processRemotePush(context, this.getPushId(), this.getCmd());

                user = DsmnDbDataAccess.getUser(context);
                // An empty user id ends processing at once, with no database change and no
                // broadcast.
                if (user.getUserId().isEmpty())
                {
                    return;
                }

                countryInfo = DsmnCountryInfo.create(context);
            }
            catch (DsmnException ex)
            {
                Logger.e(CLASSNAME, "process", "database error.", ex);
                return;
            }

            // Server lookup happens outside the inner try block, so its DsmnException is reported
            // by the outer catch.
            DsmnServer server = DsmnDbDataAccess.getServer(context, countryInfo.getCountryCode(), countryInfo.getTimezoneOffset());
            // Only ELDER_MAPPED_WITH_ROBOT fetches from the service. Every other command takes the
            // delete branch.
            if (this.getCmd() == PushCmds.ELDER_MAPPED_WITH_ROBOT)
            {
                final PushElderRobotMappingData pushData = getData();
                final DsmnServiceRequest request = new DsmnServiceRequest(context, DsmnServiceHelper.SVR_REQ_CODE_ELDER_GET_ELDER_DETAIL, "3.1.6", user.getCurrentExtUserId(),
                        user.getUserDetail().getCurrentUserTokenType(), server.getServiceServer());

                final PushElderRobotMapping pushRef = this;
                // Failure only logs the service error, so nothing is added and no broadcast is
                // sent.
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
                                // The elder is stored together with the current user's id, social
                                // profile image URLs, name, email and chat user id, taken from the
                                // locally stored user.
                                DsmnDbDataAccess.addElder(context,
                                        elder,
                                        user.getUserId(),
                                        user.getUserDetail().getFacebookUserProfileImageUrl(),
                                        user.getUserDetail().getGoogleUserProfileImageUrl(),
                                        user.getUserDetail().getName(),
                                        user.getUserDetail().getEmail(),
                                        user.getEjabberd().getEjbUserId());

                                DsmnDbModelDsmnElderPrivacy.updateElderPrivacyPasscode(context, elder.getElderUserId(), elder.getPasscode());

                                // The directory is named by the elder id from the push payload,
                                // while the database row uses the id from the service response.
                                DsmnElderFileUtility.createElderDirectory(context, pushData.getElderUserId());

                                if (elder.getUserDetail().getProfileImagePath().length() > 0)
                                {
                                    Logger.d(CLASSNAME, "process", "download elder's profile image from service.");

                                    // Here the elder object itself is given the extension-less
                                    // file name. This value is also passed as the download
                                    // argument below.
                                    elder.getUserDetail().setProfileImagePath(DsmnUtility.getFileNameNoExt(elder.getUserDetail().getProfileImagePath()));
                                    final DsmnServiceRequest imageRequest = new DsmnServiceRequest(context, DsmnServiceHelper.SVR_REQ_CODE_ELDER_DOWNLOAD_ELDER_PROFILE_IMAGE, "3.1.6", user.getCurrentExtUserId(),
                                            user.getUserDetail().getCurrentUserTokenType(), server.getServiceServer());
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

                                                // A failed image download still broadcasts, because
                                                // the elder has already been added.
                                                LocalBroadcastUtils.broadcastPushObject(pushRef);
                                            },
                                            (imageRequestId, filename, resolution) ->
                                            {
                                                Logger.d(CLASSNAME, "process", "download elder's profile image from service success.");

                                                // After a successful download the directory is
                                                // created again, this time for the service's elder
                                                // id.
                                                DsmnElderFileUtility.createElderDirectory(context, elder.getElderUserId());

                                                LocalBroadcastUtils.broadcastPushObject(pushRef);
                                            },
                                            elder.getElderUserId(),
                                            elder.getUserDetail().getProfileImagePath());
                                }
                                else
                                {
                                    // With no profile image path on the service, nothing is
                                    // downloaded and the push is broadcast at once.
                                    LocalBroadcastUtils.broadcastPushObject(pushRef);
                                }
                            }
                            catch (DsmnException ex)
                            {
                                // A database failure while adding the elder stops the rest: no
                                // directory, no download and no broadcast.
                                Logger.e(CLASSNAME, "process", "update elder's detail to database fail.", ex);
                            }
                        },
                        this.getData().getElderUserId());
            }
            else
            {
                // Deletion and broadcast happen only when the elder exists locally. A push about
                // an unknown elder changes nothing and is not broadcast.
                if (DsmnDbDataAccess.getElder(context, this.data.getElderUserId()).size() > 0)
                {
                    DsmnDbDataAccess.deleteElder(context, this.data.getElderUserId());

                    // The elder's files are removed after the database row, using the same elder
                    // id from the payload.
                    DsmnElderFileUtility.deleteElderDirectory(context, this.data.getElderUserId());

                    LocalBroadcastUtils.broadcastPushObject(this);
                }
            }
        }
        catch (DsmnException ex)
        {
            // Catches DsmnException from the server lookup and from the local elder lookup or
            // delete in the non-mapped branch.
            Logger.e(CLASSNAME, "process", "get data from database fail.", ex);
        }
        catch (Exception ex)
        {
            Logger.e(CLASSNAME, "process", "error occurs.", ex);
        }
    }
}
