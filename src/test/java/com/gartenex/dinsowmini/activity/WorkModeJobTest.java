/*
 * Drives the work-mode screen under Robolectric: the launcher is started with the StartJobs rule's
 * user, each panel of the work-mode activity is tapped in turn, and the test checks the page or
 * screen that follows and, after logout, the server state. The rule hands back what each step
 * started, so the calls to next and nextIntent must follow the taps in the same order.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.elderlynews.ElderlyNewsActivity;
import com.gartenex.dinsowmini.activity.usermain.UserMainActivity;
import com.gartenex.dinsowmini.activity.usermain.UserNewsActivity;
import com.gartenex.dinsowmini.activity.workmode.WorkModeActivity;
import com.gartenex.dinsowmini.host.AndroidRetrofitPlatform;
import com.gartenex.dinsowmini.host.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Work mode, its news pages and logout. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidRetrofitPlatform.class, instrumentedPackages = "retrofit2")
public class WorkModeJobTest {
    /**
     * JUnit needs rule fields to be public; its next and nextIntent calls return what the
     * preceding step started.
     */
    @Rule
    public final StartJobs jobs = new StartJobs();

    @Test
    public void newsPagesAndLogout() throws Exception {
        jobs.signedIn("U-work");
        // setup() takes the launcher through create, start and resume; the next started activity
        // is then expected to be work mode.
        Robolectric.buildActivity(DsmnLauncherActivity.class).setup();
        Activity workMode = jobs.next();
        assertEquals(WorkModeActivity.class, workMode.getClass());

        // elderly panel (a caption to tap): the elderly news page from the service, then the main screen
        assertTrue(workMode.findViewById(R.id.work_mode_elderly_panel).getHeight() > 0);
        workMode.findViewById(R.id.work_mode_elderly_panel).performClick();
        Activity news = jobs.next();
        assertEquals(ElderlyNewsActivity.class, news.getClass());
        // The web view is checked by the last URL it was asked to load, built from StartJobs.BASE
        // and the elderly news path.
        assertEquals(StartJobs.BASE + "/api/v2/news/elderly/en", shadowOf((WebView) news.findViewById(R.id.elderly_news_webview)).getLastLoadedUrl());
        assertEquals("Next", ((TextView) news.findViewById(R.id.elderly_news_next_textview)).getText().toString());
        news.findViewById(R.id.elderly_news_next_textview).performClick();
        // For Next only the target class name of the started intent is checked.
        assertEquals(DsmnMainActivity.class.getName(), jobs.nextIntent().getComponent().getClassName());

        // user panel: the user news page, then the user-mode screen
        workMode.findViewById(R.id.work_mode_user_panel).performClick();
        news = jobs.next();
        assertEquals(UserNewsActivity.class, news.getClass());
        // Same pattern as the elderly page, with the user news path and the user news view ids.
        assertEquals(StartJobs.BASE + "/api/v2/news/user/en", shadowOf((WebView) news.findViewById(R.id.user_news_webview)).getLastLoadedUrl());
        assertEquals("Next", ((TextView) news.findViewById(R.id.user_news_next_textview)).getText().toString());
        news.findViewById(R.id.user_news_next_textview).performClick();
        assertEquals(UserMainActivity.class.getName(), jobs.nextIntent().getComponent().getClassName());

        // logout: on the service, then the login screen
        workMode.findViewById(R.id.work_mode_logout_panel).performClick();
        // Logout first shows an OK/Cancel popup; only its positive button goes on to the login
        // screen.
        StartJobs.clickInDialog(R.id.popup_ok_cancel_positive_button);
        assertEquals(DsmnLoginActivity.class.getName(), jobs.nextIntent().getComponent().getClassName());
        // After logout the server no longer holds a logon entry under this user id.
        assertNull(StandInServer.get("users/U-work/logon"));
    }
}
