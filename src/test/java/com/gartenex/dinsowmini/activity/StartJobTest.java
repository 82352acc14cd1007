/*
 * Checks the app's start-up path. The application object creates its device row and queues a
 * push-sync worker. The launcher forwards to login when no user is stored and to work mode once
 * one is signed in. A later return to the foreground runs the logon-status worker, which leaves
 * the user signed in. Workers run on the test WorkManager that StartJobs sets up with a
 * synchronous executor, and their constraints are met by hand through the test driver; workDone
 * polls that unique work until every entry has finished.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.gartenex.dinsowmini.DsmnApp;
import com.gartenex.dinsowmini.activity.workmode.WorkModeActivity;
import com.gartenex.dinsowmini.host.AndroidRetrofitPlatform;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnAppData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidRetrofitPlatform.class, instrumentedPackages = "retrofit2")
public class StartJobTest {
    @Rule
    public final StartJobs jobs = new StartJobs();

    @Test
    public void launcherOpensLoginAndOnceSignedInWorkMode() throws Exception {
        // DsmnApp stores the device row, and queues its workers once the app is in the foreground
        assertTrue(jobs.app instanceof DsmnApp);
        // The first app-data row holds a non-empty unique device key, created when the application
        // started.
        assertFalse(DbDaoDsmnAppData.getAll(jobs.app).get(0).getDeviceUniqueKey().isEmpty());
        // The launcher finishes itself once it has started the next screen.
        assertTrue(Robolectric.buildActivity(DsmnLauncherActivity.class).setup().get().isFinishing());
        assertEquals(DsmnLoginActivity.class, jobs.next().getClass());
        // At least one work entry exists under this unique name.
        assertFalse(WorkManager.getInstance(jobs.app).getWorkInfosForUniqueWork("WORKER_SYNC_USER_PUSH").get().isEmpty());

        // with a stored user the launcher opens work mode
        jobs.signedIn("U-start");
        // A fresh launcher reads the user that signedIn stored and picks work mode.
        Robolectric.buildActivity(DsmnLauncherActivity.class).setup();
        assertEquals(WorkModeActivity.class, jobs.next().getClass());

        // back in front later, the logon check finds this device's logon: the user stays signed in
        Thread.sleep(1100);
        ((DsmnApp) jobs.app).onAppForegrounded();
        // The test WorkManager holds work until its constraints are reported met, so each queued
        // logon check is released here.
        for (WorkInfo work : WorkManager.getInstance(jobs.app).getWorkInfosForUniqueWork("WORKER_CHECK_USER_LOGON_STATUS").get()) {
            WorkManagerTestInitHelper.getTestDriver(jobs.app).setAllConstraintsMet(work.getId());
        }
        // waitFor keeps driving the main looper until workDone reports every logon-check entry
        // finished.
        UserJobs.waitFor(() -> workDone(jobs.app));
        // The stored user is unchanged and no further screen was started.
        assertEquals("U-start", DsmnDbDataAccess.getUser(jobs.app).getUserId());
        assertNull(shadowOf(jobs.app).peekNextStartedActivity());
    }

    /**
     * True when every WorkInfo under the logon-check name is in a finished state; an empty list
     * also counts as done.
     */
    private static boolean workDone(Context app) {
        try {
            for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosForUniqueWork("WORKER_CHECK_USER_LOGON_STATUS").get()) {
                if (!work.getState().isFinished()) return false;
            }
            return true;
        } catch (Exception e) {
            // get() on the future throws checked exceptions, so they are wrapped in an
            // AssertionError; this lets the BooleanSupplier lambda call the method and makes the
            // test fail.
            throw new AssertionError(e);
        }
    }
}
