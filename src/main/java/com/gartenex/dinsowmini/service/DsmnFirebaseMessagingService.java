/*
 * Turns Firebase Cloud Messaging events into app actions. A data message is parsed into a command
 * code, a sender and data. Video-call invites are handed straight to their push object. Other
 * commands are stored in the local database, then either alerted (notification, sound, vibration)
 * through handleAlertPush or handled silently through handleSilencePush, at once or as a
 * WorkManager job. A new token is sent to the service, and a retry worker is queued if the service
 * reports an error. A deleted-messages callback queues a full push sync. State shared between
 * calls lives in the DsmnAppObject singleton (the foreground and sync flags) and in the database
 * (settings, the viewed elder, stored pushes).
 */
package com.gartenex.dinsowmini.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.gartenex.dinsowmini.DsmnAppObject;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.DsmnMainActivity;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnAppSettings;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.data.DsmnUserRemotePush;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.users.DsmnUsersServiceDataAccess;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.IAlertablePush;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushCmds;
import com.gartenex.dinsowmini.lib.push.PushElderMonitorUserDeleted;
import com.gartenex.dinsowmini.lib.push.PushRobotInvitesUserForVideoCall;
import com.gartenex.dinsowmini.lib.push.PushSender;
import com.gartenex.dinsowmini.lib.push.PushUserReqOthUserMonitorElder;
import com.gartenex.dinsowmini.lib.push.PushUtils;
import com.gartenex.dinsowmini.worker.WorkerPushProcessor;
import com.gartenex.dinsowmini.worker.WorkerSyncUserPush;
import com.gartenex.dinsowmini.worker.WorkerUpdatePushToken;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android creates and calls this service for each message and token event. It holds no fields
 * besides the log tag, so anything kept between calls must go through DsmnAppObject or the
 * database.
 */
public class DsmnFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Tag passed as the first argument to the Logger calls, so log lines can be filtered by this
     * class.
     */
    private static final String CLASSNAME = "DsmnFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Logger.d(CLASSNAME, "onMessageReceived", "from: " + remoteMessage.getFrom());
        // The video-call channel is registered on every incoming message, before the command is
        // known. Registering an existing channel id again does not add a second channel, so
        // repeating it per message leaves only one video-call channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createVideoCallNotificationChannel();
        }

        // Only messages with a non-empty data map are processed; a message that carries only a
        // notification block is logged as an error and otherwise ignored.
        if(remoteMessage.getData().size() > 0) {
            Logger.d(CLASSNAME, "onMessageReceived", "data payload: " + remoteMessage.getData());
            processRemotePush(remoteMessage);

        }
        else {
            Logger.e(CLASSNAME, "onMessageReceived", "no data payload.");
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Logger.d(CLASSNAME, "onNewToken", "token: " + token);
        // The refreshed token is sent right away so the service can address this device; failures
        // are retried inside updatePushTokenToService.
        updatePushTokenToService(token);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();

        Logger.d(CLASSNAME, "onDeletedMessages", "app needs to full sync with server.");
        // Missed messages are recovered by a full sync, skipped while a sync is already flagged as
        // running. KEEP with the unique name "WORKER_SYNC_USER_PUSH" drops the new request if work
        // with that name is still pending, and processRemotePush uses the same name, so the two
        // paths share one sync queue.
        if(!DsmnAppObject.getInstance().isSyncPushDataWithService()) {
            final OneTimeWorkRequest mAppSyncPushDataWorker = WorkerSyncUserPush.createWorkerRequest();
            WorkManager.getInstance(getApplicationContext())
                    .beginUniqueWork("WORKER_SYNC_USER_PUSH", ExistingWorkPolicy.KEEP, mAppSyncPushDataWorker).enqueue();
        }
    }

    /**
     * Defines the high-importance channel for video-call alerts, with content visible on the lock
     * screen; the id, name and description come from string resources.
     */
    private void createVideoCallNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.fcm_notification_channel_name_videocall);
            String description = getString(R.string.fcm_notification_channel_desc_videocall);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(getString(R.string.fcm_notification_channel_id_videocall), name, importance);
            channel.setDescription(description);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Looks up a string resource by a name that comes from the remote payload. An unknown name
     * gives id 0, and an empty string is returned for it.
     */
    private String getStringResourceByName(String aString, String[] aArgs) {
        String packageName = getPackageName();
        // Resolves the resource id at run time from its name, since the key arrives as text in the
        // payload; 0 means no string of that name exists in this package.
        int resId = getResources()
                .getIdentifier(aString, "string", packageName);
        if(resId == 0) {
            Logger.e(CLASSNAME, "getStringResourceByName", "string resource not found: " + aString);
            return "";
        }
        if(aArgs != null && aArgs.length > 0) {
            // The cast passes the array as separate format arguments rather than as one Object.
            // For example, a resource "%1$s, %2$s" with args {"a", "b"} gives "a, b".
            return String.format(getString(resId), (Object []) aArgs);
        } else {
            return getString(resId);
        }
    }


    /**
     * Expects data keys pushid, robot_serial_no, elder_user_id, user_id and content. Content must
     * be a JSON object holding an int cmd plus sender and data objects. If any of these three is
     * missing, a JSONException is thrown and the push is logged and dropped before anything is
     * stored.
     */
    private void processRemotePush(RemoteMessage remoteMessage) {
        try {
            String pushId = remoteMessage.getData().get("pushid");
            String targetRobotSerialNo = remoteMessage.getData().get("robot_serial_no");
            String targetElderUserId = remoteMessage.getData().get("elder_user_id");
            String targetUserId = remoteMessage.getData().get("user_id");
            JSONObject pushContent = new JSONObject(remoteMessage.getData().get("content"));
            Gson gson = new Gson();

            // get command code
            int cmdCode = pushContent.getInt("cmd");

            // get sender data
            JSONObject pushSenderJson = pushContent.getJSONObject("sender");
            Logger.d(CLASSNAME, "processRemotePush", "sender-json: " + pushSenderJson.toString());
            // Gson maps the sender JSON onto PushSender by field name; the JSON is round-tripped
            // through a string because Gson reads text, not org.json objects.
            PushSender pushSender = gson.fromJson(pushSenderJson.toString(), PushSender.class);

            // get push data
            JSONObject pushDataJson = pushContent.getJSONObject("data");

            // show push data.
            Logger.d(CLASSNAME, "processRemotePush", "pushid: " + pushId);
            Logger.d(CLASSNAME, "processRemotePush", "cmd: " + Integer.toString(cmdCode) + ", name: " + PushCmds.getCmdName(cmdCode));
            Logger.d(CLASSNAME, "processRemotePush", "target robot serial no: " + targetRobotSerialNo);
            Logger.d(CLASSNAME, "processRemotePush", "target elder user id: " + targetElderUserId);
            Logger.d(CLASSNAME, "processRemotePush", "target user id: " + targetUserId);

            // robot invites user for video call
            if(cmdCode == PushCmds.ROBOT_INVITE_USER_FOR_VIDEO_CALL) {
                PushRobotInvitesUserForVideoCall pushRobotInvitesUserForVideoCall = PushRobotInvitesUserForVideoCall.create(pushSender, pushDataJson, pushId, targetRobotSerialNo, targetElderUserId, targetUserId);
                if(pushRobotInvitesUserForVideoCall != null) {
                    pushRobotInvitesUserForVideoCall.process(getApplicationContext());
                }
                else
                {
                    Logger.e(CLASSNAME, "processRemotePush", "create push object fail.");
                }
            }
            else
            {
                // check push type.
                boolean isAlertPush = PushCmds.isAlertPush(cmdCode);

                // remove old push data of target elder.
                if((cmdCode == PushCmds.ROBOT_FACTORY_RESET || cmdCode == PushCmds.ELDER_UNMAPPED_FROM_ROBOT)) {
                    if(targetElderUserId != null && targetElderUserId.length() > 0) {
                        Logger.d(CLASSNAME, "processRemotePush", "delete old remote push message of elder.");
                        try {
                            DsmnDbDataAccess.deleteRemotePushByElderUserId(this, targetElderUserId);
                        }
                        catch (DsmnException e) {
                            Logger.e(CLASSNAME, "processRemotePush", "delete old remote push message of elder fail.", e);
                        }
                    }
                }

                // check need to sync sync data with service.
                try {
                    // The database check runs only when no sync is already flagged, because of the
                    // short-circuit &&. A failed check is logged and the push is still stored
                    // below.
                    if(!DsmnAppObject.getInstance().isSyncPushDataWithService() && DsmnDbDataAccess.checkNeedToSyncPushDataWithServer(getApplicationContext())) {
                        Logger.d(CLASSNAME, "processRemotePush", "create job for sync data with service.");
                        final OneTimeWorkRequest mAppSyncPushDataWorker = WorkerSyncUserPush.createWorkerRequest();
                        WorkManager.getInstance(getApplicationContext())
                                .beginUniqueWork("WORKER_SYNC_USER_PUSH", ExistingWorkPolicy.KEEP, mAppSyncPushDataWorker).enqueue();
                    }
                }
                catch (DsmnException e) {
                    Logger.e(CLASSNAME, "processRemotePush", "check need to sync push data with server fail.", e);
                }

                // insert push data into database
                Logger.d(CLASSNAME, "processRemotePush", "add push to database.");
                // The row keeps the raw payload values plus the data JSON as text, so the push can
                // be rebuilt later, for example by the worker queued in handleSilencePush.
                DsmnUserRemotePush user_remote_push = new DsmnUserRemotePush();
                user_remote_push.setPushId(pushId);
                user_remote_push.setCmd(cmdCode);
                user_remote_push.setRobotSerialNo(targetRobotSerialNo);
                user_remote_push.setElderUserId(targetElderUserId);
                user_remote_push.setUserId(targetUserId);
                user_remote_push.setSender(pushSender);
                user_remote_push.setDataJson(pushDataJson.toString());

                try {
                    int affected_row = DsmnDbDataAccess.addRemotePush(this, user_remote_push);
                    Logger.w(CLASSNAME, "processRemotePush", "inserted: " + Integer.toString(affected_row));

                    // A count of 0 is handled the same as 1, so the alert or silent handling still
                    // runs. Any other count, such as 2 or -1, only logs a warning and the push
                    // gets no further handling.
                    if((affected_row == 0) || (affected_row == 1)) {
                        Logger.d(CLASSNAME, "processRemotePush", "push data inserted.");

                        // check push type.
                        if(isAlertPush) {
                            Logger.d(CLASSNAME, "processRemotePush", "alert push.");

                            // create push object.
                            Logger.d(CLASSNAME, "processRemotePush", "create push object.");
                            // The concrete Push subclass returned here decides which casts below
                            // are valid and whether getAlertPushBody finds an IAlertablePush.
                            final Push mPush = PushUtils.createPushObject(cmdCode, pushSender, pushDataJson, pushId, targetRobotSerialNo, targetElderUserId, targetUserId);

                            // setup alert.
                            final String notificationTitle;
                            final String notificationBody;

                            // get title and body 
                            Logger.d(CLASSNAME, "processRemotePush", "get alert title and body.");
                            // Text source: a data-only message derives title and body from the
                            // push and the database. A message with a notification block takes
                            // them from that block, with a localization key taking priority over
                            // plain text.
                            if (remoteMessage.getNotification() == null) {
                                Logger.d(CLASSNAME, "processRemotePush", "remote push has only data.");
                                // remote push data only
                                if(mPush.getCmd() == PushCmds.USER_REQUEST_OTHER_USER_MONITOR_ELDER) {
                                    notificationTitle = ((PushUserReqOthUserMonitorElder) mPush).getData().getElderUserName();
                                } else if(mPush.getCmd() == PushCmds.ELDER_PENDING_MONITOR_USER_DELETED) {
                                    notificationTitle = ((PushElderMonitorUserDeleted) mPush).getData().getElderUserName();
                                }
                                else {
                                    // Other commands take the title from the locally stored elder
                                    // record, which gives "" when the elder is not in the
                                    // database.
                                    notificationTitle = getAlertPushTitle(mPush.getCmd(), mPush.getDataElderUserId());
                                }
                                notificationBody = getAlertPushBody(mPush.getCmd(), mPush);
                            } else {
                                Logger.d(CLASSNAME, "processRemotePush", "remote push has notification data.");
                                // remote push has notification data

                                // get notification title
                                if (remoteMessage.getNotification().getTitleLocalizationKey() != null && remoteMessage.getNotification().getTitleLocalizationKey().length() > 0) {
                                    notificationTitle = getStringResourceByName(remoteMessage.getNotification().getTitleLocalizationKey(), remoteMessage.getNotification().getTitleLocalizationArgs());
                                } else {
                                    notificationTitle = remoteMessage.getNotification().getTitle();
                                }

                                // get notification body
                                if (remoteMessage.getNotification().getBodyLocalizationKey() != null && remoteMessage.getNotification().getBodyLocalizationKey().length() > 0) {
                                    String[] bodyArgs = remoteMessage.getNotification().getBodyLocalizationArgs();
                                    if (bodyArgs != null) {
                                        for (String item : bodyArgs) {
                                            Logger.d(CLASSNAME, "processRemotePush", "body-args: " + item);
                                        }
                                    }

                                    notificationBody = getStringResourceByName(remoteMessage.getNotification().getBodyLocalizationKey(), remoteMessage.getNotification().getBodyLocalizationArgs());
                                } else {
                                    notificationBody = remoteMessage.getNotification().getBody();
                                }
                            }

                            Logger.d(CLASSNAME, "processRemotePush", "title: " + notificationTitle);
                            Logger.d(CLASSNAME, "processRemotePush", "body: " + notificationBody);
                            // send alert message.
                            handleAlertPush(notificationTitle, notificationBody, mPush);
                        }
                        else
                        {
                            Logger.d(CLASSNAME, "processRemotePush", "silence push.");
                            // Non-alert commands get no notification; only the command is
                            // processed, now or later.
                            handleSilencePush(pushId, cmdCode);
                        }
                    }
                    else
                    {
                        Logger.w(CLASSNAME, "processRemotePush", "push data not insert.");
                    }
                } catch (DsmnException e) {
                    Logger.e(CLASSNAME, "processRemotePush", "add remote push to database fail.", e);
                }
            }

        } catch (JSONException e) {
            // Any JSON parse failure ends the whole push here, before storage and processing;
            // nothing is retried.
            Logger.e(CLASSNAME, "processRemotePush", "add remote push to database fail.", e);
        }
    }

    /**
     * Returns the name of the first elder matching the id, or "" when none match or the query
     * throws. The command code does not affect the result.
     */
    private String getAlertPushTitle(int cmdCode, String targetElderUserId) {
        String str_title = "";
        try {
            // getElder returns a list; only its first entry is used, so duplicate rows for one id
            // do not change the title.
            List<DsmnElder> elder_list = DsmnDbDataAccess.getElder(this, targetElderUserId);
            if(elder_list.size() > 0) {
                DsmnElder user_elder = elder_list.get(0);
                str_title = user_elder.getUserDetail().getName();
            }
        }
        catch (DsmnException e) {
            // do nothing; leave str_title in default value.
        }
        return str_title;
    }

    /**
     * Only pushes implementing IAlertablePush supply body text. Others give "", and
     * handleAlertPush then shows no notification for them.
     */
    private String getAlertPushBody(int cmdCode, Push push) {
        Logger.d(CLASSNAME, "getAlertPushBody", "cmd: " + Integer.toString(cmdCode));
        if(push instanceof IAlertablePush) {
            return ((IAlertablePush) push).getNotificationBodyText(getApplicationContext());
        }
        else
        {
            return "";
        }
    }

    /**
     * Produces a round avatar. The input is center-cropped to a square of its shorter side, an
     * opaque oval is drawn, and the image is composited with SRC_IN so only pixels inside the oval
     * stay. For example, an 800x600 bitmap becomes a 600x600 circle. The input bitmap is recycled
     * and must not be used afterward.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap) {
        int sideLength = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // With both target sides equal to the smaller dimension, extractThumbnail crops the center
        // without upscaling, for example 200 pixels off each side of an 800-wide image.
        final Bitmap source = ThumbnailUtils.extractThumbnail(bitmap, sideLength, sideLength);

        final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true); // 鋸齒處理
        paint.setDither(true);    // 防止圖片顯示失真
        paint.setFilterBitmap(true); // 讓圖片較為平滑縮放，不會有鋸齒產生
        canvas.drawARGB(0, 0, 0, 0); // 背景設成透明
        paint.setColor(Color.RED);
        // The oval's color only marks opaque pixels. SRC_IN then keeps the source bitmap where
        // this oval has alpha, so the corners stay transparent.
        canvas.drawOval(rectF, paint);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4); // 框線寬度
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rects are the same size, so the bitmap is copied 1:1 through the
        // oval mask.
        canvas.drawBitmap(source, rect, rect, paint);

        // Frees the caller's bitmap at once. Callers here pass a freshly decoded bitmap they never
        // touch again.
        bitmap.recycle();

        return output;
    }

    /**
     * Order matters. The command is processed first, so it takes effect even when no notification
     * follows. Then the settings are read, visibility is decided against the elder on screen, and
     * the method either only sounds and vibrates or posts a full notification. Any exception is
     * logged by the outer catch and ends the alert.
     */
    private void handleAlertPush(final String title, final String body, final Push push) {
        try {
            // =================
            // process push data
            // =================
            Logger.d(CLASSNAME, "handleAlertPush", "process push command.");
            DsmnPushProcessor pushProcessor = new DsmnPushProcessor();
            // Runs before every suppression check below, so a muted, in-view or blank-text alert
            // still has its command executed.
            pushProcessor.processPush(this, push.getPushId(), push.getCmd());

            // get application settings.
            boolean alert_status = true;
            boolean sound_status = true;
            boolean vibration_status = true;
            {
                Logger.d(CLASSNAME, "handleAlertPush", "set application alert setting.");
                try {
                    DsmnAppSettings appSettings = DsmnDbDataAccess.getAppSettings(this);
                    alert_status = appSettings.isNotificationEnabled();
                    // Sound and vibration each follow their own setting only while notifications
                    // are enabled; turning notifications off forces both off.
                    if(alert_status) {
                        sound_status = appSettings.isNotificationInAppSoundEnabled();
                        vibration_status = appSettings.isNotificationInAppVibrationEnabled();
                    }
                    else
                    {
                        sound_status = false;
                        vibration_status = false;
                    }
                } catch (DsmnException e) {
                    Logger.e(CLASSNAME, "handleAlertPush", "get app's notification settings fail.", e);
                }
            }

            // debug
            Logger.d(CLASSNAME, "handleAlertPush", "alert: " + alert_status);
            Logger.d(CLASSNAME, "handleAlertPush", "sound: " + sound_status);
            Logger.d(CLASSNAME, "handleAlertPush", "vibration: " + vibration_status);

            // =================
            // get elder user id currently viewed by the user.
            // =================
            boolean isShowNotification = false;
            // An empty id means no elder is currently on screen, so the notification is always
            // shown.
            String currentViewElderUserId = DsmnDbDataAccess.getUserViewElderUserId(this);
            if(currentViewElderUserId.length() > 0) {
                Logger.d(CLASSNAME, "handleAlertPush", "current viewed elder user id: " + currentViewElderUserId);

                // =================
                // compare current view elder user id with push local id.
                // =================
                if(currentViewElderUserId.equals(push.getDataElderUserId()) && (DsmnAppObject.getInstance().isAppForegrounded())) {
                    isShowNotification = false;
                } else {
                    isShowNotification = true;
                }
            } else {
                isShowNotification = true;
            }

            if(!isShowNotification) {
                Logger.d(CLASSNAME, "handleAlertPush", "not show notification.");
                if(alert_status) {
                    if(sound_status) {
                        // play sound
                        Logger.d(CLASSNAME, "handleAlertPush", "play notification sound.");
                        try {
                            // Plays the default notification sound once in place of the hidden
                            // notification; any failure, including a missing ringtone, is caught
                            // and logged.
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            r.play();
                        } catch (Exception e) {
                            Logger.e(CLASSNAME, "handleAlertPush", "play notification sound fail.", e);
                        }
                    }

                    if(vibration_status) {
                        // vibrate device.
                        Logger.d(CLASSNAME, "handleAlertPush", "vibrate device.");
                        Vibrator vibr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        // A 150 ms one-shot buzz. Android O and later use VibrationEffect, and
                        // older versions use the millisecond overload.
                        if(vibr.hasVibrator()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibr.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                            }
                            else
                            {
                                vibr.vibrate(150);
                            }
                        }
                    }
                }
                // In-view pushes stop here, so they never reach the notification bar.
                return;
            }

            // Notifications are disabled, so nothing is shown; the command was already processed
            // above.
            if(!alert_status) {
                // do not alert to notification bar.
                return;
            }

            // show notification.
            Logger.d(CLASSNAME, "handleAlertPush", "show notification.");
            // get thumbnail image
            Bitmap largeIcon = null;
            // Large icon: the elder's saved profile image if its file exists, the bundled gray
            // placeholder if no image path is stored, and no icon if a path is stored but the file
            // is missing.
            if(push.getDataElderUserId().length() > 0) {
                try {
                    List<DsmnElder> elder_list = DsmnDbDataAccess.getElder(this, push.getDataElderUserId());
                    if(elder_list.size() > 0) {
                        DsmnElder user_elder = elder_list.get(0);
                        if(user_elder.getUserDetail().getProfileImagePath().length() > 0) {
                            // The image is looked up in the elder's local directory under the name
                            // getFileNameNoExt derives from the stored profile path.
                            String filePath = DsmnUtility.getLocalElderDirPath(getApplicationContext(), user_elder.getElderUserId()) + File.separator + DsmnUtility.getFileNameNoExt(user_elder.getUserDetail().getProfileImagePath());
                            File file = new File(filePath);
                            if (file.exists()) {
                                // decodeFile returns null for an unreadable file. getCircleBitmap
                                // then throws, and the outer catch ends the alert without a
                                // notification.
                                Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
                                largeIcon = getCircleBitmap(myBitmap);
                            }
                        } else
                        {
                            Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_no_profile_gray_768x768);
                            largeIcon = getCircleBitmap(myBitmap);
                        }
                    }

                } catch (DsmnException e) {
                    Logger.e(CLASSNAME, "handleAlertPush", "query target elder data from database fail.", e);
                }
            }

            // Tapping opens the main activity with the push's elder id as the "elder_user_id"
            // extra. CLEAR_TOP reuses an existing instance and removes the activities above it.
            Intent intent = new Intent(this, DsmnMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("elder_user_id", push.getDataElderUserId());

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(intent);

            // Request code 0 with FLAG_UPDATE_CURRENT means each alert rewrites the extras of the
            // one shared PendingIntent. FLAG_ONE_SHOT lets it fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            // Both texts must be non-empty; otherwise the blank-text branch logs an error and no
            // notification is posted.
            if(title.length() > 0 && body.length() > 0) {

                int unreadNotiCount = 0;
                try {
                    // The unread count from the database becomes the notification number; if the
                    // query fails, the count stays 0.
                    unreadNotiCount = DsmnDbDataAccess.getTotalUnreadNotification(this, "");
                    Logger.d(CLASSNAME, "handleAlertPush", "total unread notification: " + unreadNotiCount);
                } catch (DsmnException e) {
                    Logger.e("handleAlertPushget total unread notification from database fail.", e);
                }

                String fcm_noti_channel_id = "";
                String fcm_noti_channel_name = "";
                int importance = 0;
                // With sound on, the high-importance alerts channel is used; otherwise the
                // low-importance default channel is used. On Android O and later the channel's
                // importance, not the builder, decides whether the notification makes a sound.
                if(sound_status) {
                    fcm_noti_channel_id = getString(R.string.fcm_notification_channel_id_alerts);
                    fcm_noti_channel_name = getString(R.string.fcm_notification_channel_name_alerts);
                    importance = NotificationManager.IMPORTANCE_HIGH;
                }
                else
                {
                    fcm_noti_channel_id = getString(R.string.fcm_notification_channel_id_default);
                    fcm_noti_channel_name = getString(R.string.fcm_notification_channel_name_default);
                    importance = NotificationManager.IMPORTANCE_LOW;
                }
                // A fixed id means each new alert replaces the previous one, so at most one alert
                // from this method is visible at a time.
                int notificationId = 0;

                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this, fcm_noti_channel_id)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setAutoCancel(true)
                                .setContentIntent(pendingIntent)
                                .setContentInfo(title)
                                .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                                .setColor(getResources().getColor(R.color.colorPrimary))
                                .setLights(Color.RED, 1000, 300)
                                .setSmallIcon(R.drawable.ic_small_notification_white);

                if(largeIcon != null) {
                    notificationBuilder.setLargeIcon(largeIcon);
                }

                // set badge.
                if(unreadNotiCount > 0) {
                    notificationBuilder.setNumber(unreadNotiCount);
                }
                else
                {
                    notificationBuilder.setNumber(0);
                }

                // set sound.
                if(sound_status) {
                    // The builder's sound and defaults apply only below Android O; on newer
                    // versions the channel registered below controls them.
                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    notificationBuilder.setSound(defaultSoundUri);
                    notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
                }
                else
                {
                    notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // The channel must exist before notify on Android O and later, or the notification
                // is not shown. Vibration is turned off on the channel because the code below
                // vibrates by hand, according to the user's setting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(fcm_noti_channel_id, fcm_noti_channel_name, importance);
                    channel.setDescription("");
                    channel.setShowBadge(true);
                    channel.canShowBadge();
                    channel.enableLights(true);
                    channel.setLightColor(Color.RED);
                    channel.enableVibration(false);
                    notificationManager.createNotificationChannel(channel);
                }

                // Posts the notification; the channel id chosen above already fixes its importance
                // on newer Android versions.
                notificationManager.notify(notificationId, notificationBuilder.build());

                // vibrate device.
                if(vibration_status) {
                    Vibrator vibr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if(vibr.hasVibrator()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibr.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                        }
                        else
                        {
                            vibr.vibrate(150);
                        }
                    }
                }
            }
            else
            {
                // error publish notification.
                Logger.e(CLASSNAME, "handleAlertPush", "title or body text are blank.");
                // The command was already processed, so returning here only skips the visible
                // notification.
                return;
            }
        } catch (Exception e) {
            // any failure while alerting is logged.
            Logger.e(CLASSNAME, "handleAlertPush", "show alert fail.", e);
        }
    }

    /**
     * In the foreground, every silent command runs at once. In the background, a forced logout
     * still runs at once, while any other command is queued as a WorkManager job carrying the push
     * id and command. Plain enqueue is used, so each push gets its own job.
     */
    private void handleSilencePush(String pushid, int cmd) {
        if(DsmnAppObject.getInstance().isAppForegrounded()) {
            // app is in foreground
            Logger.d(CLASSNAME, "handleSilencePush", "app foregrounded, process push command.");
            DsmnPushProcessor pushProcessor = new DsmnPushProcessor();
            // Runs synchronously on the messaging callback, so the command is applied before this
            // method returns.
            pushProcessor.processPush(this, pushid, cmd);
        }
        else
        {
            // this command is processed right away even when app is in background.
            if(cmd == PushCmds.USER_FORCE_LOGGED_OUT) {
                Logger.d(CLASSNAME, "handleSilencePush", "app backgrounded, process push command.");
                DsmnPushProcessor pushProcessor = new DsmnPushProcessor();
                pushProcessor.processPush(getApplicationContext(), pushid, cmd);
            }
            else {
                // app is in background
                Logger.d(CLASSNAME, "handleSilencePush", "app backgrounded, create schedule job for process push.");
                // The job carries only the id and command code, so it depends on the row that
                // processRemotePush stored just before.
                OneTimeWorkRequest _workerSilencePush = WorkerPushProcessor.createWorkerRequest(pushid, cmd);
                WorkManager
                        .getInstance(getApplicationContext())
                        .enqueue(_workerSilencePush);
            }
        }

    }

    /**
     * Picks the service server for the device's country and timezone, reads the signed-in user
     * from the database, and sends the new token. A service error queues WorkerUpdatePushToken
     * with the same token for a later retry.
     */
    private void updatePushTokenToService(String pushToken) {
        // ============
        // get service server url for service connection.
        // ============
        DsmnCountryInfo country_info = DsmnCountryInfo.create(this);

        // ============
        // Service: update new push token to service
        // ============
        try {
            // get server setting
            DsmnServer user_server_setting = DsmnDbDataAccess.getServer(this, country_info.getCountryCode(), country_info.getTimezoneOffset());
            // get user data
            DsmnUser user_data = DsmnDbDataAccess.getUser(this);
            // send new push token to service
            DsmnServiceRequest serviceRequest = new DsmnServiceRequest(this, DsmnServiceHelper.SVR_REQ_CODE_USER_UPDATE_PUSH_DEVICE_TOKEN, "3.1.6", user_data.getCurrentExtUserId(), user_data.getUserDetail().getCurrentUserTokenType(), user_server_setting.getServiceServer());
            // Success only logs. The error callback logs every detail it receives and then queues
            // a retry worker.
            DsmnUsersServiceDataAccess.updatePushDeviceToken(
                    serviceRequest,
                    user_data.getUserId(),
                    pushToken,
                    (requestCode, res) -> Logger.d(CLASSNAME, "updatePushTokenToService", "update new push token to service success."),
                    (requestCode, errorCode, errorDesc, errorSource, errorTrace, httpStatusCode, serviceError) -> {
                        Logger.e(CLASSNAME, "updatePushTokenToService", "update new push token to service fail.");
                        Logger.e(CLASSNAME, "updatePushTokenToService", "error-code=" + errorCode);
                        Logger.e(CLASSNAME, "updatePushTokenToService", "error-desc=" + errorDesc);
                        Logger.e(CLASSNAME, "updatePushTokenToService", "error-source=" + errorSource);
                        Logger.e(CLASSNAME, "updatePushTokenToService", "error-trace=" + errorTrace);
                        Logger.e(CLASSNAME, "updatePushTokenToService", "http-status-code=" + httpStatusCode);
                        Logger.e(CLASSNAME, "updatePushTokenToService", "server-error=" + DsmnUtility.createServiceErrorLog(serviceError));

                        // retry the push token update later with a worker.
                        final OneTimeWorkRequest mAppUpdatePushTokenWorker = WorkerUpdatePushToken.createWorkerRequest(pushToken);
                        // Plain enqueue, so each failed update adds its own retry job.
                        WorkManager.getInstance(getApplicationContext()).enqueue(mAppUpdatePushTokenWorker);
                    }
            );
        } catch (DsmnException e) {
            // A database failure stops here without queuing a retry, unlike a service error, so
            // the token is not resent until the next token event.
            Logger.e(CLASSNAME, "updatePushTokenToService", "query data from database fail.", e);
        }
    }
}
