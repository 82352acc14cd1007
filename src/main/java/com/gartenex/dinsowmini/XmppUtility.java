package com.gartenex.dinsowmini;

import android.app.NotificationManager;
import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.push.DsmnPushServiceV1d1;
import com.gartenex.dinsowmini.lib.push.Push;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * App-to-robot pushes and the app's own push (FCM) housekeeping. A robot listens on its pubsub
 * node; the app reaches it, or another app user's device token, through the service's push API.
 * The push id is made here, so the caller has it before the service answers; the send itself is
 * asynchronous and only logged.
 */
public class XmppUtility {

    private final static String CLASSNAME = "XmppUtility";

    public static void getFCMToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Logger.d(CLASSNAME, "getFCMToken", "FCM token: " + task.getResult());
            } else {
                Logger.e(CLASSNAME, "getFCMToken", "get FCM token fail.", task.getException());
            }
        });
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * The robot's pubsub node name is the FCM topic its pushes go to.
     */
    public static void subscribeFcmTopic(final String pubsubNode) {
        FirebaseMessaging.getInstance().subscribeToTopic(pubsubNode).addOnCompleteListener(task ->
                Logger.d(CLASSNAME, "subscribeFcmTopic", "topic=" + pubsubNode + ", success=" + task.isSuccessful()));
    }

    public static void unsubscribeFcmTopic(final String pubsubNode) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(pubsubNode).addOnCompleteListener(task ->
                Logger.d(CLASSNAME, "unsubscribeFcmTopic", "topic=" + pubsubNode + ", success=" + task.isSuccessful()));
    }

    /**
     * Sends the push to one device token of the given type and returns its push id.
     */
    public static String notifyXmppPushByToken(Context context, String tokenType, String deviceToken, String userId,
                                               Push push, String serviceServer, String extUserId, String extTokenType) {
        final String functionName = "notifyXmppPushByToken";
        String pushId = DsmnUtility.createUniqueKey(userId);
        DsmnServiceRequest request = new DsmnServiceRequest(context,
                DsmnServiceHelper.SVR_REQ_CODE_PUSH_NOTIFICATION_BY_TOKEN, "3.1.10", extUserId, extTokenType, serviceServer);
        DsmnPushServiceV1d1.pushByToken(request, tokenType, deviceToken, userId, pushId, push,
                createErrorCallback(functionName),
                (requestCode, pushRes) -> Logger.d(CLASSNAME, functionName, "sent, pushid=" + pushId));
        return pushId;
    }

    /**
     * Publishes the push to a robot's pubsub node and returns its push id. The sender's jid is
     * only logged; the service knows the sender from the request's credentials.
     */
    public static String notifyXmppPushByNode(Context context, String userId, String ejbUserId, String pubsubNode,
                                              String ejbServerNode, Push push, String serviceServer,
                                              String extUserId, String extTokenType) {
        final String functionName = "notifyXmppPushByNode";
        String pushId = DsmnUtility.createUniqueKey(userId);
        Logger.d(CLASSNAME, functionName, "sender=" + DsmnUtility.createEjabberdJid(ejbUserId, ejbServerNode)
                + ", node=" + pubsubNode + ", pushid=" + pushId);
        DsmnServiceRequest request = new DsmnServiceRequest(context,
                DsmnServiceHelper.SVR_REQ_CODE_PUSH_NOTIFICATION_BY_NODE, "3.1.10", extUserId, extTokenType, serviceServer);
        DsmnPushServiceV1d1.pushByNode(request, pubsubNode, pushId, push,
                createErrorCallback(functionName),
                (requestCode, pushRes) -> Logger.d(CLASSNAME, functionName, "sent, pushid=" + pushId));
        return pushId;
    }

    private static DsmnServiceApiErrorCallback createErrorCallback(final String functionName) {
        return (requestCode, errorCode, errorMessage, errorFunction, errorTrace, httpStatusCode, errData) ->
                Logger.logServiceCallFaile(CLASSNAME, functionName, errorCode, errorMessage, httpStatusCode, errData);
    }
}
