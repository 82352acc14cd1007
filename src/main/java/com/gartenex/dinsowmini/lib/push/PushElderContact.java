/*
 * Turns a push about one of an elder's contacts into local contact changes and a broadcast. create
 * parses the JSON payload into PushElderContactData and returns null when that fails. process logs
 * the push, passes its id and cmd to processRemotePush, loads the user and server, and stops when
 * the elder in the data is not stored locally. For ELDER_CONTACT_ADDED and ELDER_CONTACT_UPDATED
 * it fetches the contact from the service, stores the first returned entry, may download its
 * profile image, and broadcasts from the callbacks. Every other cmd deletes the stored contact and
 * its image. The data object is shared with those callbacks, which write the image name into it
 * before broadcasting.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnContact;
import com.gartenex.dinsowmini.core.data.DsmnContactList;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.elders.DsmnEldersServiceDataAccess;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactDownloadProfileImageCallback;
import com.gartenex.dinsowmini.core.service.elders.callback.DsmnContactGetContactCallback;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.data.PushElderContactData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushElderContact extends Push implements IProcessablePush {

    private static final String CLASSNAME = "PushElderContact";

    /**
     * Gson serializes this under the key data. It starts as an empty object, so log and process do
     * not meet null unless setData is given null. process reads the elder user id and contact id
     * from it, and the service callbacks overwrite its profile image path.
     */
    @Expose
    @SerializedName("data")
    private PushElderContactData data = new PushElderContactData();

    public PushElderContactData getData() {
        return data;
    }

    public void setData(PushElderContactData data) {
        this.data = data;
    }

    /**
     * Sets only the command; create or the caller must fill in the push id, sender, ids and data.
     */
    public PushElderContact(int cmd) {
        setCmd(cmd);
    }

    /**
     * Returns null when PushElderContactData.create yields null, so callers must check the result,
     * and a null dataObjectRoot throws NullPointerException at toString. The sender is copied into
     * the existing sender object. process takes the elder id from the parsed data, not from the
     * elderUserId passed here.
     */
    public static PushElderContact create(int cmd, PushSender pushSender, JSONObject dataObjectRoot, String pushId, String robotSerialNo, String elderUserId, String userId) {
        PushElderContact pushElderContact = null;
        PushElderContactData pushElderContactData = PushElderContactData.create(dataObjectRoot.toString());
        if (pushElderContactData != null) {
            pushElderContact = new PushElderContact(cmd);
            pushElderContact.setPushId(pushId);
            pushElderContact.getSender().copyData(pushSender);
            pushElderContact.setDataElderUserId(elderUserId);
            pushElderContact.setDataUserId(userId);
            pushElderContact.setDataRobotSerialNo(robotSerialNo);
            pushElderContact.setData(pushElderContactData);
        }
        return pushElderContact;
    }

    @Override
    public IPushData getDataObject() {
        // Returns the live data instance, so the profile image path written by the callbacks in
        // process shows through it.
        return data;
    }

    @Override
    public void log(String tag) {
        super.log(tag);
        // The base fields are logged first, then the cmd, then the data fields.
        Logger.d(String.format("%s cmd: %d", tag, this.getCmd()));
        data.log(tag);
    }

    @Override
    public void process(final Context context) {

        String tag = LogUtils.Companion.formatLogKey(CLASSNAME, "process");
        try {
            log(tag);

            // Runs before the elder check, so the push id and cmd reach processRemotePush even
            // when process returns early.
            DsmnDbDataAccess.processRemotePush(context, this.getPushId(), this.getCmd());

            // User and server are read once here, inside the try. The request builders in the
            // callbacks capture them, including the later profile image request.
            final DsmnUser user = DsmnDbDataAccess.getUser(context);

            final DsmnCountryInfo ci = DsmnCountryInfo.create(context);
            final DsmnServer server = DsmnDbDataAccess.getServer(context, ci.getCountryCode(), ci.getTimezoneOffset());

            // A push for an elder with no local record is dropped: nothing is fetched, deleted or
            // broadcast.
            if (DsmnDbDataAccess.getElder(context, this.data.getElderUserId()).size() <= 0) {
                return;
            }

            if (this.getCmd() == PushCmds.ELDER_CONTACT_ADDED) {

                // check if contact list has been initialized
                final DsmnContactList contactList = DsmnDbDataAccess.getContact(
                    context,
                    this.data.getElderUserId(),
                    ""
                );

                // When the local lookup for the elder returns no entries, the push is broadcast
                // unchanged and the service is never called.
                if (contactList.getContactList().size() == 0) {

                    // Broadcast push object
                    LocalBroadcastUtils.broadcastPushObject(this);
                    return;
                }

                // Kept so the anonymous callbacks can read and change this push's data and
                // broadcast it. Inside them, this refers to the callback object.
                final PushElderContact self = this;

                // Contact list exists, so download the contact from DSM service
                Logger.d(CLASSNAME, "process", "get elder's contact from service.");

                // The request carries the get-contact request code, a fixed version string, the
                // user's current external id and token type, and the service server for the
                // device's country code and timezone offset.
                final DsmnServiceRequest request = new DsmnServiceRequest(
                        context,
                        DsmnServiceHelper.SVR_REQ_CODE_ELDER_CONTACT_GET_CONTACT,
                        "3.1.6",
                        user.getCurrentExtUserId(),
                        user.getUserDetail().getCurrentUserTokenType(),
                        server.getServiceServer()
                );
                // A failed fetch only logs. The push is not broadcast, so listeners hear nothing
                // of this change.
                final DsmnServiceApiErrorCallback errorCallback = new DsmnServiceApiErrorCallback() {
                    @Override
                    public void onCallServiceFail(int serviceCode, String errorCode, String errorDescription, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serverError) {

                        Logger.e(CLASSNAME, "process", "get elder's contact from service fail.");
                        Logger.e(CLASSNAME, "process", "error-code="+errorCode);
                        Logger.e(CLASSNAME, "process", "error-desc="+errorDescription);
                        Logger.e(CLASSNAME, "process", "error-source="+errorSource);
                        Logger.e(CLASSNAME, "process", "error-trace="+errorTrace);
                        Logger.e(CLASSNAME, "process", "http-status-code="+httpStatusCode);
                        Logger.e(CLASSNAME, "process", "server-error="+DsmnUtility.createServiceErrorLog(serverError));
                    }
                };
                final DsmnContactGetContactCallback callback = new DsmnContactGetContactCallback() {
                    @Override
                    public void onGetContact(int serviceCode, DsmnContactList contactList) {

                        Logger.d(CLASSNAME, "process", "get elder's contact from service success.");

                        try {

                            // An empty reply is logged and ends the callback without storing or
                            // broadcasting anything.
                            if (contactList.getContactList().size() == 0) {
                                Logger.e(CLASSNAME, "process", "get elder's contact from service returned no contact.");
                                return;
                            }
                            // Only the first returned contact is used; a reply holding three
                            // contacts stores index 0 and ignores the other two.
                            final DsmnContact contact = contactList.getContactList().get(0);
                            // Stored under the elder id from the reply, not from the push data. A
                            // DsmnException here skips the image step and the broadcast, and the
                            // catch below handles it.
                            DsmnDbDataAccess.addNewContact(context, contactList.getElderUserId(), contact);
                            // A non-empty image path leads to a download before the broadcast. An
                            // empty path broadcasts at once in the else branch.
                            if (contact.getProfileImagePath().length() > 0) {

                                Logger.d(CLASSNAME, "process", "download elder's contact profile image from service.");

                                // Download contact profile image
                                self.data.setProfileImagePath(DsmnUtility.getFileNameNoExt(contact.getProfileImagePath()));

                                // Both the error and the success callback broadcast the push, so a
                                // failed image download still announces the contact change.
                                DsmnEldersServiceDataAccess.downloadContactProfileImage(
                                    new DsmnServiceRequest(
                                        context,
                                        DsmnServiceHelper.SVR_REQ_CODE_ELDER_CONTACT_DOWNLOAD_PROFILE_IMAGE,
                                        "3.1.6",
                                        user.getCurrentExtUserId(),
                                        user.getUserDetail().getCurrentUserTokenType(),
                                        server.getServiceServer()
                                    ),
                                    new DsmnServiceApiErrorCallback() {
                                        @Override
                                        public void onCallServiceFail(int serviceCode, String errorCode, String errorDescription, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serverError) {

                                            Logger.e(CLASSNAME, "process", "download elder's contact profile image from service fail.");
                                            Logger.e(CLASSNAME, "process", "error-code="+errorCode);
                                            Logger.e(CLASSNAME, "process", "error-desc="+errorDescription);
                                            Logger.e(CLASSNAME, "process", "error-source="+errorSource);
                                            Logger.e(CLASSNAME, "process", "error-trace="+errorTrace);
                                            Logger.e(CLASSNAME, "process", "http-status-code="+httpStatusCode);
                                            Logger.e(CLASSNAME, "process", "server-error="+DsmnUtility.createServiceErrorLog(serverError));

                                            // Broadcast push object
                                            LocalBroadcastUtils.broadcastPushObject(self);
                                        }
                                    },
                                    new DsmnContactDownloadProfileImageCallback() {
                                        @Override
                                        public void onDownloadContactProfileImage(int responseCode, String elderUserId, String contactId, String filename) {

                                            Logger.d(CLASSNAME, "process", "download elder's contact profile image from service success.");

                                            // Broadcast push object
                                            LocalBroadcastUtils.broadcastPushObject(self);
                                        }
                                    },
                                    self.data.getElderUserId(),
                                    self.data.getContactId(),
                                    self.data.getProfileImagePath()
                                );
                            }
                            else {

                                // Broadcast push object
                                LocalBroadcastUtils.broadcastPushObject(self);
                            }
                        }
                        catch (DsmnException e) {

                            Logger.e(CLASSNAME, "process", "add elder's contact to database fail.", e);
                        }
                    } // onGetContact
                }; // DsmnContactGetContactCallback

                // Starts the fetch with the elder id and contact id from the push data. Storing,
                // the image download and the broadcast all take place in the callbacks passed
                // here.
                DsmnEldersServiceDataAccess.getContact(
                    request,
                    errorCallback,
                    callback,
                    this.data.getElderUserId(),
                    this.data.getContactId()
                );
            }
            else if (this.getCmd() == PushCmds.ELDER_CONTACT_UPDATED) {

                // check if contact list has been initialized
                final DsmnContactList contactList = DsmnDbDataAccess.getContact(
                    context,
                    this.data.getElderUserId(),
                    ""
                );

                // The updated branch repeats the added branch. The contact is fetched and stored
                // through addNewContact, and the image and broadcast follow the same rules. A
                // change to one flow must be copied by hand to the other.
                if (contactList.getContactList().size() == 0) {

                    // Broadcast push object
                    LocalBroadcastUtils.broadcastPushObject(this);
                    return;
                }

                final PushElderContact self = this;

                // Contact list exists, so download the contact from DSM service
                Logger.d(CLASSNAME, "process", "get elder's contact from service.");

                final DsmnServiceRequest request = new DsmnServiceRequest(
                        context,
                        DsmnServiceHelper.SVR_REQ_CODE_ELDER_CONTACT_GET_CONTACT,
                        "3.1.6",
                        user.getCurrentExtUserId(),
                        user.getUserDetail().getCurrentUserTokenType(),
                        server.getServiceServer()
                );
                // As in the added branch, a failed fetch logs and sends no broadcast.
                final DsmnServiceApiErrorCallback errorCallback = new DsmnServiceApiErrorCallback() {
                    @Override
                    public void onCallServiceFail(int serviceCode, String errorCode, String errorDescription, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serverError) {

                        Logger.e(CLASSNAME, "process", "get elder's contact from service fail.");
                        Logger.e(CLASSNAME, "process", "error-code="+errorCode);
                        Logger.e(CLASSNAME, "process", "error-desc="+errorDescription);
                        Logger.e(CLASSNAME, "process", "error-source="+errorSource);
                        Logger.e(CLASSNAME, "process", "error-trace="+errorTrace);
                        Logger.e(CLASSNAME, "process", "http-status-code="+httpStatusCode);
                        Logger.e(CLASSNAME, "process", "server-error="+DsmnUtility.createServiceErrorLog(serverError));
                    }
                };
                final DsmnContactGetContactCallback callback = new DsmnContactGetContactCallback() {
                    @Override
                    public void onGetContact(int serviceCode, DsmnContactList contactList) {

                        Logger.d(CLASSNAME, "process", "get elder's contact from service success.");

                        try {

                            // An empty reply ends the update with no store and no broadcast.
                            if (contactList.getContactList().size() == 0) {
                                Logger.e(CLASSNAME, "process", "get elder's contact from service returned no contact.");
                                return;
                            }
                            final DsmnContact contact = contactList.getContactList().get(0);
                            // The first returned contact is written through addNewContact. A
                            // DsmnException skips the image step and the broadcast.
                            DsmnDbDataAccess.addNewContact(context, contactList.getElderUserId(), contact);
                            if (contact.getProfileImagePath().length() > 0) {

                                Logger.d(CLASSNAME, "process", "download elder's contact profile image from service.");

                                // Download contact profile image
                                self.data.setProfileImagePath(DsmnUtility.getFileNameNoExt(contact.getProfileImagePath()));

                                // The image request reuses the captured user and server. Both
                                // download outcomes broadcast the push, whose data now holds the
                                // image name without extension.
                                DsmnEldersServiceDataAccess.downloadContactProfileImage(
                                    new DsmnServiceRequest(
                                        context,
                                        DsmnServiceHelper.SVR_REQ_CODE_ELDER_CONTACT_DOWNLOAD_PROFILE_IMAGE,
                                        "3.1.6",
                                        user.getCurrentExtUserId(),
                                        user.getUserDetail().getCurrentUserTokenType(),
                                        server.getServiceServer()
                                    ),
                                    new DsmnServiceApiErrorCallback() {
                                        @Override
                                        public void onCallServiceFail(int serviceCode, String errorCode, String errorDescription, String errorSource, String errorTrace, int httpStatusCode, DsmnServiceError serverError) {

                                            Logger.e(CLASSNAME, "process", "download elder's contact profile image from service fail.");
                                            Logger.e(CLASSNAME, "process", "error-code="+errorCode);
                                            Logger.e(CLASSNAME, "process", "error-desc="+errorDescription);
                                            Logger.e(CLASSNAME, "process", "error-source="+errorSource);
                                            Logger.e(CLASSNAME, "process", "error-trace="+errorTrace);
                                            Logger.e(CLASSNAME, "process", "http-status-code="+httpStatusCode);
                                            Logger.e(CLASSNAME, "process", "server-error="+DsmnUtility.createServiceErrorLog(serverError));

                                            // Broadcast push object
                                            LocalBroadcastUtils.broadcastPushObject(self);
                                        }
                                    },
                                    new DsmnContactDownloadProfileImageCallback() {
                                        @Override
                                        public void onDownloadContactProfileImage(int responseCode, String elderUserId, String contactId, String filename) {

                                            Logger.d(CLASSNAME, "process", "download elder's contact profile image from service success.");

                                            // Broadcast push object
                                            LocalBroadcastUtils.broadcastPushObject(self);
                                        }
                                    },
                                    self.data.getElderUserId(),
                                    self.data.getContactId(),
                                    self.data.getProfileImagePath()
                                );
                            }
                            else {

                                // Broadcast push object
                                LocalBroadcastUtils.broadcastPushObject(self);
                            }
                        }
                        catch (DsmnException e) {

                            Logger.e(CLASSNAME, "process", "add elder's contact to database fail.", e);
                        }
                    } // onGetContact
                }; // DsmnContactGetContactCallback

                // The update starts only through this call; everything after it runs in the
                // callbacks above.
                DsmnEldersServiceDataAccess.getContact(
                    request,
                    errorCallback,
                    callback,
                    this.data.getElderUserId(),
                    this.data.getContactId()
                );
            }
            else {

                // Any cmd other than added or updated arrives here and is handled as a removal.
                // The single contact is looked up by both elder id and contact id.
                final DsmnContactList contactList = DsmnDbDataAccess.getContact(
                    context,
                    this.data.getElderUserId(),
                    this.data.getContactId()
                );

                // If the contact is not stored locally, nothing is deleted and no broadcast is
                // sent.
                if (contactList.getContactList().size() > 0) {

                    final DsmnContact contact = contactList.getContactList().get(0);

                    // The image is deleted before the row, because the row supplies the image
                    // path. An empty path skips the file step.
                    if (contact.getProfileImagePath().length() > 0) {

                        Logger.d(CLASSNAME, "process", "delete elder's contact profile image.");

                        // Delete contact profile image
                        DsmnUtility.deleteElderContactProfileImage(context, this.data.getElderUserId(), DsmnUtility.getFileNameNoExt(contact.getProfileImagePath()));
                    }

                    // The row is removed only after any image deletion has returned, and the
                    // broadcast follows it.
                    DsmnDbDataAccess.deleteContact(context, this.data.getElderUserId(), this.data.getContactId());

                    // Broadcast push object
                    LocalBroadcastUtils.broadcastPushObject(this);
                }
            }
        }
        catch (DsmnException e) {

            // Catches DsmnException from the calls made directly in process. Both catches only
            // log, so a failure here leaves the push unbroadcast.
            Logger.e(CLASSNAME, "process", "database error.", e);
        }
        catch (Exception e) {

            Logger.e(CLASSNAME, "process", "error occurs.", e);
        }
    }
}
