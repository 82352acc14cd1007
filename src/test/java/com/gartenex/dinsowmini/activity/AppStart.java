package com.gartenex.dinsowmini.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.host.AndroidRetrofitPlatform;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start (not a test: surefire runs it only when named): the stand-in backend service, then the app's
 * launcher under Robolectric, printing each screen it reaches. With signin.google.id (and .name, .email) set it
 * taps Google sign-in on the login screen and follows the screens the app opens by itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidRetrofitPlatform.class, instrumentedPackages = "retrofit2")
public class AppStart {
    @Rule
    public final StartJobs jobs = new StartJobs();

    @Test
    public void start() throws Exception {
        System.out.println("stand-in backend service at " + StartJobs.BASE);
        Activity screen = Robolectric.buildActivity(DsmnLauncherActivity.class).setup().get();
        String account = System.getProperty("signin.google.id", "");
        while (screen != null) {
            System.out.println("screen: " + screen.getClass().getName());
            if (screen instanceof DsmnLoginActivity && !account.isEmpty()) {
                Activity login = screen;
                StartJobs.waitForServer(login);
                login.findViewById(R.id.login_with_google_button).performClick();
                StartJobs.returnResult(login);
            }
            for (int i = 0; i < 200 && shadowOf(jobs.app).peekNextStartedActivity() == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
            screen = shadowOf(jobs.app).peekNextStartedActivity() == null ? null : jobs.next();
        }
    }
}
