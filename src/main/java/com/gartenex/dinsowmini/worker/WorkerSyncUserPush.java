/*
 * Fetches the signed-in user's remote push notifications from the service in the background,
 * stores them through DsmnDbDataAccess, and handles each one the database reports as not yet
 * processed. doWork sets the shared app flag setSyncPushDataWithService to true before it starts,
 * and every exit path found in doWork and its callbacks sets it back to false. Alert pushes go
 * through DsmnPushProcessor and then become a system notification, or only a sound and vibration.
 * Silence pushes are either processed at once or handed to a WorkerPushProcessor job.
 * createWorkerRequest builds the one-time request that schedules this worker.
 */
package com.gartenex.dinsowmini.worker;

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

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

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
import com.gartenex.dinsowmini.core.service.push.DsmnPushServiceV1d1;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.IAlertablePush;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushCmds;
import com.gartenex.dinsowmini.lib.push.PushUtils;
import com.gartenex.dinsowmini.service.DsmnPushProcessor;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WorkerSyncUserPush extends Worker {

    /**
     * Tag added to every request from createWorkerRequest, so WorkManager can look up or cancel
     * these jobs by tag.
     */
    public static final String TAG = "WORKER_SYNC_USER_PUSH";
    /**
     * Context passed in by WorkManager; database, notification, vibrator and resource calls all
     * use it.
     */
    private Context context;
    private WorkerParameters workerParameters;

    private static final String CLASSNAME = "WorkerSyncUserPush";

    public WorkerSyncUserPush(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
        this.workerParameters = params;
    }

    @NonNull
    @Override
    public Result doWork() {
        Logger.d(CLASSNAME, "doWork", "work start process.");
        DsmnAppObject app = DsmnAppObject.getInstance();
        // Marks a sync as running. The error callback, the success callback,
        // handleNotProcessPushList and the outer catch each reset this flag on their own exit
        // path.
        app.setSyncPushDataWithService(true);
        DsmnCountryInfo country = DsmnCountryInfo.create(context);
        try {
            // The server record is chosen by the device's country code and timezone offset; the
            // service URL comes from it.
            DsmnServer server = DsmnDbDataAccess.getServer(context, country.getCountryCode(), country.getTimezoneOffset());
            DsmnUser user = DsmnDbDataAccess.getUser(context);
            DsmnServiceRequest serviceRequest = new DsmnServiceRequest(context,
                    DsmnServiceHelper.SVR_REQ_CODE_PUSH_GET_USER_PUSH_NOTIFICATIONS,
                    "3.1.6",
                    user.getCurrentExtUserId(),
                    user.getUserDetail().getCurrentUserTokenType(),
                    server.getServiceServer());
            // The error callback is the first lambda and the success callback the second;
            // WorkerUpdatePushToken's update call takes them in the opposite order.
            DsmnPushServiceV1d1.getUserPushNotifications(serviceRequest,
                    user.getUserId(),
                    (requestId, errorCode, errorDesc, errorSource, errorTrace, httpStatusCode,
                            serverError) -> {
                        Logger.e(CLASSNAME, "doWork", "sync push data with service fail.");
                        Logger.e(CLASSNAME, "doWork", "error-code=" + errorCode);
                        Logger.e(CLASSNAME, "doWork", "error-desc=" + errorDesc);
                        Logger.e(CLASSNAME, "doWork", "error-source=" + errorSource);
                        Logger.e(CLASSNAME, "doWork", "error-trace=" + errorTrace);
                        Logger.e(CLASSNAME, "doWork", "http-status-code=" + httpStatusCode);
                        Logger.e(CLASSNAME, "doWork", "server-error=" + DsmnUtility.createServiceErrorLog(serverError));
                        // On a service failure nothing is stored and the flag is cleared, so a
                        // later sync can start fresh.
                        app.setSyncPushDataWithService(false);
                    },
                    (requestId, res) -> {
                        Logger.d(CLASSNAME, "doWork", "sync push data with service success.");
                        Logger.d(CLASSNAME, "doWork", "total alert push: " + res.getPushNotifications().getAlert().size());
                        Logger.d(CLASSNAME, "doWork", "total alert silence: " + res.getPushNotifications().getSilence().size());
                        try {
                            // The fetched alert and silence lists are merged into the database,
                            // and the call returns only the entries still waiting to be handled.
                            final List<DsmnUserRemotePush> notProcessList = DsmnDbDataAccess.syncRemotePush(context, res.getPushNotifications());
                            Logger.d(CLASSNAME, "doWork", "sync push data to database success, total not process: " + Integer.toString(notProcessList.size()));
                            // If the list is empty the flag is cleared here; otherwise
                            // handleNotProcessPushList clears it after its loop.
                            if (notProcessList.size() > 0) {
                                handleNotProcessPushList(notProcessList);
                            } else {
                                app.setSyncPushDataWithService(false);
                            }
                        } catch (DsmnException e) {
                            Logger.e(CLASSNAME, "doWork", "sync push data to database fail.", e);
                            app.setSyncPushDataWithService(false);
                        }
                    });
        } catch (DsmnException e) {
            app.setSyncPushDataWithService(false);
            Logger.e(CLASSNAME, "doWork", "query data from database fail.", e);
        }
        Logger.d(CLASSNAME, "doWork", "work finish process.");
        // Returns success on every path, including failed lookups and service errors, so
        // WorkManager never retries this job on its own.
        return Result.success();
    }

    /**
     * Handles each unprocessed push in list order. Each entry has its own try/catch, so a bad JSON
     * payload or a failed step skips only that push and the loop goes on. When the loop ends the
     * sync flag is cleared.
     */
    private void handleNotProcessPushList(List<DsmnUserRemotePush> list) {
        for (DsmnUserRemotePush el : list) {
            try {
                Logger.d(CLASSNAME, "handleNotProcessPushList", "pushid: " + el.getPushId());
                Logger.d(CLASSNAME, "handleNotProcessPushList", "cmd: " + Integer.toString(el.getCmd()));
                Logger.d(CLASSNAME, "handleNotProcessPushList", "target robot serial no: " + el.getRobotSerialNo());
                Logger.d(CLASSNAME, "handleNotProcessPushList", "target elder user id: " + el.getElderUserId());
                Logger.d(CLASSNAME, "handleNotProcessPushList", "target user id: " + el.getUserId());
                // The alert or silence decision is made from the command code alone, before any
                // cleanup.
                final boolean isAlertPush = PushCmds.isAlertPush(el.getCmd());
                // for these commands, delete the elder's old remote push messages.
                if ((el.getCmd() == PushCmds.ROBOT_FACTORY_RESET ||
                        el.getCmd() == PushCmds.ELDER_UNMAPPED_FROM_ROBOT) &&
                        el.getElderUserId() != null &&
                        el.getElderUserId().length() > 0) {
                    // The delete runs before this push is itself handled, and a failure is only
                    // logged, so the push is still processed afterwards.
                    Logger.d(CLASSNAME, "handleNotProcessPushList", "delete old remote push message of elder.");
                    try {
                        DsmnDbDataAccess.deleteRemotePushByElderUserId(context, el.getElderUserId());
                    } catch (DsmnException e) {
                        Logger.e(CLASSNAME, "handleNotProcessPushList", "delete old remote push message of elder fail.", e);
                    }
                }
                if (isAlertPush) {
                    Logger.d(CLASSNAME, "handleNotProcessPushList", "alert push.");
                    Logger.d(CLASSNAME, "handleNotProcessPushList", "create push object.");
                    // Parses the stored payload; malformed JSON throws and is caught by the
                    // per-item catch.
                    final JSONObject json = new JSONObject(el.getDataJson());
                    final Push push = PushUtils.createPushObject(el.getCmd(), el.getSender(), json, el.getPushId(),
                            el.getRobotSerialNo(), el.getElderUserId(), el.getUserId());
                    Logger.d(CLASSNAME, "handleNotProcessPushList", "get alert title and body.");
                    // The title uses the elder id read from the built Push object, not the raw
                    // record field.
                    final String alertTitle = getAlertPushTitle(push.getCmd(), push.getDataElderUserId());
                    final String alertBody = getAlertPushBody(push.getCmd(), push);
                    Logger.d(CLASSNAME, "handleNotProcessPushList", "title: " + alertTitle);
                    Logger.d(CLASSNAME, "handleNotProcessPushList", "body: " + alertBody);
                    // A blank title or body still reaches handleAlertPush, which processes the
                    // command and then skips only the notification.
                    handleAlertPush(alertTitle, alertBody, push);
                } else {
                    Logger.d(CLASSNAME, "handleNotProcessPushList", "silence push.");
                    handleSilencePush(el.getPushId(), el.getCmd());
                }
            } catch (Exception e) {
                Logger.e(CLASSNAME, "handleNotProcessPushList", "process push fail.", e);
            }
        }
        DsmnAppObject.getInstance().setSyncPushDataWithService(false);
    }

    /**
     * Returns the name of the first elder stored under the given id. If the database read throws
     * DsmnException, the empty title is kept, and handleAlertPush then shows no notification.
     */
    private String getAlertPushTitle(int cmd, String elderUserId) {
        String title = "";
        try {
            final List<DsmnElder> elders = DsmnDbDataAccess.getElder(context, elderUserId);
            final DsmnElder elder = elders.get(0);
            title = elder.getUserDetail().getName();
        } catch (DsmnException e) {
        }
        return title;
    }

    /**
     * Only pushes that implement IAlertablePush supply a body text. Any other push gets an empty
     * string, which stops handleAlertPush from posting a notification.
     */
    private String getAlertPushBody(int cmd, Push push) {
        Logger.d(CLASSNAME, "getAlertPushBody", "cmd: " + Integer.toString(cmd));
        if (push instanceof IAlertablePush) {
            final IAlertablePush alertPush = (IAlertablePush) push;
            return alertPush.getNotificationBodyText(getApplicationContext());
        }
        return "";
    }

    /**
     * Crops the bitmap to a centred square and masks it to a circle. Example: an 800x600 image
     * becomes a 600x600 thumbnail, and only the pixels inside the inscribed oval keep their
     * colour. The input bitmap is recycled, so callers must not use it after this call.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap) {
        final int WIDTH = Math.min(bitmap.getWidth(), bitmap.getHeight());
        final Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, WIDTH, WIDTH);
        final Bitmap output = Bitmap.createBitmap(thumbnail.getWidth(), thumbnail.getHeight(), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(output);

        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, thumbnail.getWidth(), thumbnail.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // Clears the canvas to fully transparent so the corners outside the oval stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The red filled oval serves only as a mask; its colour is replaced in the next draw.
        canvas.drawOval(rectF, paint);

        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);

        // SRC_IN keeps thumbnail pixels only where the oval was already drawn, which gives the
        // circular crop.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(thumbnail, rect, rect, paint);

        bitmap.recycle();

        return output;
    }

    /**
     * Runs the push command first, then decides between a full notification, sound and vibration
     * only, or nothing. The decision uses the app settings, whether the user is viewing this elder
     * in the foreground, and whether both title and body text are present. Any exception is logged
     * and the push is dropped.
     */
    private void handleAlertPush(String title, String body, Push push) {
        try {
            Logger.d(CLASSNAME, "handleAlertPush", "process push command.");
            DsmnPushProcessor processor = new DsmnPushProcessor();
            // The command is processed before any settings check, so it takes effect even when
            // alerts are disabled or no notification is shown.
            processor.processPush(context, push.getPushId(), push.getCmd());

            Logger.d(CLASSNAME, "handleAlertPush", "set application alert setting.");
            // These defaults stay true if the settings cannot be read, so a database failure still
            // lets the alert through.
            boolean enableAlert = true;
            boolean enableSound = true;
            boolean enableVibrate = true;
            try {
                final DsmnAppSettings appSettings = DsmnDbDataAccess.getAppSettings(context);
                enableAlert = appSettings.isNotificationEnabled();
                if (enableAlert) {
                    enableSound = appSettings.isNotificationInAppSoundEnabled();
                    enableVibrate = appSettings.isNotificationInAppVibrationEnabled();
                } else {
                    enableSound = false;
                    enableVibrate = false;
                }
            } catch (DsmnException e) {
                Logger.e(CLASSNAME, "handleAlertPush", "get app's notification settings fail.", e);
            }
            Logger.d(CLASSNAME, "handleAlertPush", "alert: " + Boolean.toString(enableAlert));
            Logger.d(CLASSNAME, "handleAlertPush", "sound: " + Boolean.toString(enableSound));
            Logger.d(CLASSNAME, "handleAlertPush", "vibration: " + Boolean.toString(enableVibrate));

            final String userViewElderUserId = DsmnDbDataAccess.getUserViewElderUserId(context);
            boolean isShowNotification = true;
            // An empty id means no elder screen is being viewed, so the notification is always
            // shown.
            if (userViewElderUserId.length() > 0) {
                Logger.d(CLASSNAME, "handleAlertPush", "current viewed elder user id: " + userViewElderUserId);
                // The notification is suppressed only when the app is in the foreground on the
                // same elder the push is about.
                if (userViewElderUserId.equals(push.getDataElderUserId()) &&
                        DsmnAppObject.getInstance().isAppForegrounded()) {
                    isShowNotification = false;
                }
            }

            // In the suppressed case the user gets only sound and vibration, and only if alerts
            // are enabled.
            if (!isShowNotification) {
                Logger.d(CLASSNAME, "handleAlertPush", "not show notification.");
                if (enableAlert) {
                    if (enableSound) {
                        Logger.d(CLASSNAME, "handleAlertPush", "play notification sound.");
                        try {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            r.play();
                        } catch (Exception e) {
                            Logger.e(CLASSNAME, "handleAlertPush", "play notification sound fail.", e);
                        }
                    }
                    if (enableVibrate) {
                        Logger.d(CLASSNAME, "handleAlertPush", "vibrate device.");
                        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            // Vibrate for 150 milliseconds
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                            } else {
                                vibrator.vibrate(150);
                            }
                        }
                    }
                }
                return;
            }

            // With alerts disabled and nothing in view, the push has already been processed, so
            // the method ends without any notification.
            if (!enableAlert) {
                // not notify, no alert.
                return;
            }

            Logger.d(CLASSNAME, "handleAlertPush", "show notification.");
            Bitmap largeIcon = null;
            // The large icon is the elder's circular profile image. If no image path is stored, a
            // grey placeholder is used. If a path is stored but the file is missing, no large icon
            // is set.
            if (push.getDataElderUserId().length() > 0) {
                try {
                    final List<DsmnElder> elders = DsmnDbDataAccess.getElder(context, push.getDataElderUserId());
                    if (elders.size() > 0) {
                        final DsmnElder data = elders.get(0);
                        if (data.getUserDetail().getProfileImagePath().length() > 0) {
                            // The local file is expected at the elder's directory joined with the
                            // profile path's file name minus its extension.
                            String absPath = DsmnUtility.getLocalElderDirPath(context, data.getElderUserId()) +
                                    File.separator + DsmnUtility.getFileNameNoExt(data.getUserDetail().getProfileImagePath());
                            File file = new File(absPath);
                            if (file.exists()) {
                                largeIcon = BitmapFactory.decodeFile(absPath);
                                largeIcon = getCircleBitmap(largeIcon);
                            }
                        } else {
                            Bitmap noProfile = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_no_profile_gray_768x768);
                            largeIcon = getCircleBitmap(noProfile);
                        }
                    }
                } catch (DsmnException e) {
                    Logger.e(CLASSNAME, "handleAlertPush", "query target elder data from database fail.", e);
                }
            }

            final Intent intent = new Intent(context, DsmnMainActivity.class);
            // CLEAR_TOP together with the elder_user_id extra sends the tap to DsmnMainActivity
            // for that elder, instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("elder_user_id", push.getDataElderUserId());
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntentWithParentStack(intent);
            // Request code 0 with FLAG_UPDATE_CURRENT means a pending tap target is overwritten by
            // the newest alert's elder id, and ONE_SHOT lets it fire only once.
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            if (title.length() > 0 && body.length() > 0) {
                // Stays 0 if the count cannot be read, and the badge number is then set to 0.
                int totalUnreadMessage = 0;
                try {
                    // get total unread message.
                    totalUnreadMessage = DsmnDbDataAccess.getTotalUnreadNotification(context, "");
                    Logger.d(CLASSNAME, "handleAlertPush", "total unread notification: " + Integer.toString(totalUnreadMessage));
                } catch (DsmnException e) {
                    Logger.e("handleAlertPush" + "get total unread notification from database fail.", e);
                }

                String defaultChannel = context.getString(R.string.fcm_notification_channel_id_default);
                String alertsChannel = context.getString(R.string.fcm_notification_channel_id_alerts);
                String channelName = context.getString(R.string.fcm_notification_channel_name_default);
                String channelAlerts = context.getString(R.string.fcm_notification_channel_name_alerts);
                int embedSmall = R.drawable.ic_small_notification_white;

                // Sound-enabled alerts go to the alerts channel with high importance; the rest use
                // the default channel with low importance.
                String playingChannel = defaultChannel;
                String playingName = channelName;
                int importance = NotificationManager.IMPORTANCE_LOW;
                if (enableSound) {
                    playingChannel = alertsChannel;
                    playingName = channelAlerts;
                    importance = NotificationManager.IMPORTANCE_HIGH;
                }

                final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, playingChannel)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setContentIntent(resultPendingIntent)
                        .setContentInfo(title)
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                        .setColor(context.getResources().getColor(R.color.colorPrimary))
                        .setLights(Color.RED, 1000, 300)
                        .setSmallIcon(embedSmall);
                if (largeIcon != null) {
                    notificationBuilder.setLargeIcon(largeIcon);
                }
                if (totalUnreadMessage > 0) {
                    notificationBuilder.setNumber(totalUnreadMessage);
                } else {
                    notificationBuilder.setNumber(0);
                }
                if (enableSound) {
                    Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    notificationBuilder.setSound(notificationSoundUri);
                    notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND);
                } else {
                    notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                }

                final NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists does not change its importance,
                    // so each id keeps the importance it was first created with.
                    NotificationChannel channel = new NotificationChannel(playingChannel, playingName, importance);
                    channel.setDescription("");
                    channel.setShowBadge(true);
                    channel.canShowBadge();
                    channel.enableLights(true);
                    channel.setLightColor(Color.RED);
                    channel.enableVibration(false);//Vibration handle diff way.
                    notificationManager.createNotificationChannel(channel);

                }

                // Notification id 0 is fixed, so each new alert replaces the one shown before
                // instead of adding another.
                notificationManager.notify(0, notificationBuilder.build());
                // Vibration is done by hand for 150 ms after posting, since the channel has
                // vibration disabled.
                if (enableVibrate) {
                    final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator.hasVibrator()) {
                        // Vibrate for 150 milliseconds
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(150,VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(150);
                        }
                    }
                }
            } else {
                Logger.e(CLASSNAME, "handleAlertPush", "title or body text are blank.");
            }
        } catch (Exception e) {
            Logger.e(CLASSNAME, "handleAlertPush", "handle alert push fail.", e);
        }
    }

    /**
     * Pushes that arrive while the app is in the foreground are processed at once. In the
     * background, only USER_FORCE_LOGGED_OUT is processed immediately; any other command is
     * deferred to a WorkerPushProcessor job enqueued with WorkManager.
     */
    private void handleSilencePush(String pushId, int pushCmd) {
        if (DsmnAppObject.getInstance().isAppForegrounded()) {
            Logger.d(CLASSNAME, "handleSilencePush", "app foregrounded, process push command.");
            DsmnPushProcessor processor = new DsmnPushProcessor();
            processor.processPush(context, pushId, pushCmd);
        } else {
            if (pushCmd == PushCmds.USER_FORCE_LOGGED_OUT) {
                Logger.d(CLASSNAME, "handleSilencePush", "app backgrounded, process push command.");
                DsmnPushProcessor processor = new DsmnPushProcessor();
                processor.processPush(getApplicationContext(), pushId, pushCmd);
            } else {
                Logger.d(CLASSNAME, "handleSilencePush", "app backgrounded, create schedule job for process push.");
                final OneTimeWorkRequest workRequest = WorkerPushProcessor.createWorkerRequest(pushId, pushCmd);
                WorkManager.getInstance(getApplicationContext()).enqueue(workRequest);
            }
        }
    }

    /**
     * Builds a request that runs only when a network is connected and storage is not low. It
     * starts after a 50 ms initial delay and carries TAG.
     */
    public static OneTimeWorkRequest createWorkerRequest() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresStorageNotLow(true)
                .build();

        return new OneTimeWorkRequest.Builder(WorkerSyncUserPush.class)
                .setConstraints(constraints)
                .setInitialDelay(50, TimeUnit.MILLISECONDS)
                .addTag(TAG)
                .build();
    }

}
