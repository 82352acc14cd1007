package com.gartenex.dinsowmini.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;
import androidx.work.Configuration;
import androidx.work.testing.WorkManagerTestInitHelper;
import androidx.work.impl.utils.SynchronousExecutor;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.host.StandInServer;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

/** Shared steps of the start, sign-in, register, privacy, main-screen and work-mode job tests. */
final class StartJobs extends ExternalResource {
    static final String BASE = UserJobs.BASE;
    static final String PRIVACY = "4";

    private final TimeZone hostZone = TimeZone.getDefault();
    Application app;

    /**
     * DsmnApp online, in a zone named as a device names it ("GMT+07:00": the app keys its server row by the short
     * name), with WorkManager for its workers (the test one) and Picasso (whose provider a merging build would add).
     */
    @Override
    protected void before() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+07:00"));
        app = RuntimeEnvironment.getApplication();
        CareFixture.online(app);
        // Robolectric creates no content providers: start the one that runs the process lifecycle, as the
        // device does when the process starts (androidx.startup runs it once per process).
        Robolectric.setupContentProvider(InitializationProvider.class);
        // the host meets a worker's constraints through the test driver
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // The service's latest privacy policy, which every user must accept on a device before the main screen
        seed("privacy/user", "{'version':'" + PRIVACY + "','version_dt':'2026-01-01T00:00:00.000Z'}");
    }

    @Override
    protected void after() {
        // The app's database helper is one per process: the next test's device starts empty, as its files do
        try {
            ElderHomeFixture.closeDatabase(app);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        TimeZone.setDefault(hostZone);
        System.clearProperty("signin.google.id");
        System.clearProperty("signin.facebook.id");
    }

    static void seed(String path, String json) {
        StandInServer.seed(path, JsonParser.parseString(json.replace('\'', '"')).getAsJsonObject());
    }

    /** The next screen the app started (waiting for the service callbacks), created and shown. */
    Activity next() throws InterruptedException {
        UserJobs.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(screen(intent), intent).setup().get();
    }

    /** The next screen the app started, not created (for screens tested elsewhere: the intent is enough). */
    Intent nextIntent() throws InterruptedException {
        UserJobs.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the screen that `from` started for a result (a sign-in screen) and hands its result back. */
    static void returnResult(Activity from) throws InterruptedException {
        UserJobs.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(screen(request.intent), request.intent).setup().get();
        shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(from).getNextStartedActivity(); // the sign-in screen, done
    }

    /** Signs in with Google on the login screen as the user does; the app then opens its next screen. */
    Activity signInWithGoogle(String id, String name, String email) throws InterruptedException {
        System.setProperty("signin.google.id", id);
        System.setProperty("signin.google.name", name);
        System.setProperty("signin.google.email", email);
        Activity login = Robolectric.buildActivity(DsmnLoginActivity.class).setup().get();
        waitForServer(login);
        login.findViewById(R.id.login_with_google_button).performClick();
        returnResult(login);
        return login;
    }

    /**
     * Waits until server discovery has answered: the login screen enables its buttons and signs in through the
     * server that its answer stores.
     */
    static void waitForServer(Context ctx) throws InterruptedException {
        DsmnCountryInfo country = DsmnCountryInfo.create(ctx);
        UserJobs.waitFor(() -> {
            try {
                return DsmnDbDataAccess.getServer(ctx, country.getCountryCode(), country.getTimezoneOffset()) != null;
            } catch (DsmnException notYet) {
                return false;
            }
        });
    }

    /** A user registered on the service, signed in with Google on this device and past the privacy policy. */
    DsmnMainActivity signedIn(String userId) throws InterruptedException {
        seed("users/" + userId, "{'user_id':'" + userId + "','google_user_id':'g-" + userId + "','name':'Carer " + userId
                + "','email':'" + userId.toLowerCase() + "@example.org'}");
        signInWithGoogle("g-" + userId, "Carer " + userId, userId.toLowerCase() + "@example.org");
        Activity privacy = next();
        privacy.findViewById(R.id.privacy_acceptance_accept_button).performClick();
        clickInDialog(R.id.popup_ok_cancel_positive_button);
        return (DsmnMainActivity) next();
    }

    /** A tap on a list row, as the lists' touch listeners read it. */
    static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The text of a view in the dialog shown last, after waiting for it. */
    static String dialogText(int id) throws InterruptedException {
        UserJobs.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static void clickInDialog(int id) throws InterruptedException {
        dialogText(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screen(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
