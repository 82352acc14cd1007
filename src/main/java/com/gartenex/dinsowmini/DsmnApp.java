/*
 * Application class that tracks whether the whole process is in the foreground and schedules
 * background work on each transition. It registers itself with ProcessLifecycleOwner, so ON_START
 * and ON_STOP fire when the app as a whole starts or stops, not per activity. Both handlers record
 * the state in the DsmnAppObject singleton and read its sync flag to decide whether to enqueue the
 * push-sync worker. onCreate also installs a Timber tree and logs device data read from the
 * database.
 */
package com.gartenex.dinsowmini;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnAppData;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnAppData;
import com.gartenex.dinsowmini.worker.WorkerCheckUserLogonStatus;
import com.gartenex.dinsowmini.worker.WorkerSyncUserPush;

import java.util.List;

import timber.log.Timber;

public class DsmnApp extends MultiDexApplication implements LifecycleOwner, LifecycleObserver {

    private final static String CLASSNAME = "DsmnApp";

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered after super.onCreate, so the annotated handlers below receive process-level
        // events.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // The tree must be planted before the first Timber call below, because Timber drops
        // messages when no tree is planted.
        Timber.plant(new ReleaseTree());

        try {
            // Reads the first stored record. A DsmnException from the database access is logged
            // instead of stopping startup.
            List<DbEntityDsmnAppData> dsmnAppData = DbDaoDsmnAppData.getAll(this);
            Timber.tag("dinsowmini").i(String.format("[%s:%s] manufacture: %s, model: %s, serial: %s, device-unique-data: %s",
                    CLASSNAME, "onCreate",
                    dsmnAppData.get(0).getDeviceManufacturer(),
                    dsmnAppData.get(0).getDeviceModel(),
                    Build.SERIAL,
                    dsmnAppData.get(0).getDeviceUniqueKey()));
        } catch (DsmnException e) {
            Timber.tag("dinsowmini").e(e, String.format("[%s:%s] insert device unique data to database fail.",
                    CLASSNAME, "onCreate"));
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Before Lollipop only the primary dex is loaded, so MultiDex.install must run here,
        // before classes from other dex files are needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MultiDex.install(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        Logger.d(CLASSNAME, "onAppBackgrounded", "App in background.");

        // Other code reads this state through isAppForegrounded.
        DsmnAppObject.getInstance().setAppForegrounded(false);

        // Queued only while the sync flag is false. Under KEEP, a new request is dropped while one
        // named "WORKER_SYNC_USER_PUSH" is still pending or running, so repeated transitions do
        // not pile up.
        if (!DsmnAppObject.getInstance().isSyncPushDataWithService()) {
            final OneTimeWorkRequest workerSyncUserPush = WorkerSyncUserPush.createWorkerRequest();
            WorkManager.getInstance(getApplicationContext())
                    .beginUniqueWork("WORKER_SYNC_USER_PUSH", ExistingWorkPolicy.KEEP, workerSyncUserPush)
                    .enqueue();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        Logger.d(CLASSNAME, "onAppForegrounded", "App in foreground.");

        DsmnAppObject.getInstance().setAppForegrounded(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears all of this app's notifications each time it returns to the foreground.
        notificationManager.cancelAll();

        // Enqueued on every foreground transition; KEEP drops it while an earlier request is
        // unfinished.
        final OneTimeWorkRequest workerCheckUserLogonStatus = WorkerCheckUserLogonStatus.createWorkerRequest();
        // This uses its own unique name, so it does not compete with the sync worker under KEEP.
        WorkManager.getInstance(getApplicationContext())
                .beginUniqueWork("WORKER_CHECK_USER_LOGON_STATUS", ExistingWorkPolicy.KEEP, workerCheckUserLogonStatus)
                .enqueue();

        if (!DsmnAppObject.getInstance().isSyncPushDataWithService()) {
            final OneTimeWorkRequest workerSyncUserPush = WorkerSyncUserPush.createWorkerRequest();
            WorkManager.getInstance(getApplicationContext())
                    .beginUniqueWork("WORKER_SYNC_USER_PUSH", ExistingWorkPolicy.KEEP, workerSyncUserPush)
                    .enqueue();
        }
    }

    /**
     * As a LifecycleOwner, the application reports the same state as ProcessLifecycleOwner.
     */
    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return ProcessLifecycleOwner.get().getLifecycle();
    }
}
