/*
 * Signs two Google users in with no accepted privacy version and answers the privacy screen each
 * way. Accepting, after the confirm dialog, records the version locally and on the service and
 * opens the main screen. Rejecting removes the logon on the service, deletes the stored user and
 * returns to the login screen.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.host.AndroidRetrofitPlatform;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnPrivacyVersionAcceptance;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Accept or reject the privacy policy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidRetrofitPlatform.class, instrumentedPackages = "retrofit2")
public class PrivacyJobTest {
    @Rule
    public final StartJobs jobs = new StartJobs();

    /**
     * Seeds an account whose google_user_id is g-<id>, signs in with that id, and returns the
     * screen opened next, which these tests expect to be the privacy one.
     */
    private Activity privacyScreenOf(String userId) throws InterruptedException {
        StartJobs.seed("users/" + userId, "{'user_id':'" + userId + "','google_user_id':'g-" + userId + "','name':'P " + userId + "'}");
        jobs.signInWithGoogle("g-" + userId, "P " + userId, "");
        return jobs.next();
    }

    @Test
    public void acceptOpensMainRejectLogsOut() throws Exception {
        // accept: the version is stored as accepted here and on the service, then the main screen
        Activity privacy = privacyScreenOf("U-pa");
        // The policy page is loaded from the service's latest English file.
        assertEquals(StartJobs.BASE + "/api/v2/privacy/latest/file/en",
                shadowOf((WebView) privacy.findViewById(R.id.privacy_acceptance_webview)).getLastLoadedUrl());
        privacy.findViewById(R.id.privacy_acceptance_accept_button).performClick();
        StartJobs.clickInDialog(R.id.popup_ok_cancel_positive_button);
        assertEquals(DsmnMainActivity.class, jobs.next().getClass());
        assertEquals(StartJobs.PRIVACY, DsmnDbModelDsmnPrivacyVersionAcceptance.getLatestVersionAccepted(jobs.app, "U-pa"));
        assertNotNull(StandInServer.get("users/U-pa/privacy/" + StartJobs.PRIVACY));

        // reject, on a device in UTC: logged out on the service and here, back to the login screen
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        privacy = privacyScreenOf("U-pr");
        // The logon record exists before the reject, so its absence afterwards shows that the
        // reject removed it.
        assertNotNull(StandInServer.get("users/U-pr/logon"));
        privacy.findViewById(R.id.privacy_acceptance_reject_button).performClick();
        StartJobs.clickInDialog(R.id.popup_ok_cancel_positive_button);
        assertEquals(DsmnLoginActivity.class, jobs.next().getClass());
        assertNull(StandInServer.get("users/U-pr/logon"));
        // The AssertionError thrown inside the try is not a DsmnException, so it escapes the catch
        // and fails the test; only a missing user reaches the catch.
        try {
            DsmnDbDataAccess.getUser(jobs.app);
            throw new AssertionError("the user is still stored");
        } catch (DsmnException noUser) {
            assertEquals("DSMNI0005", noUser.getErrorCode());
        }
        assertTrue(DsmnDbModelDsmnPrivacyVersionAcceptance.getLatestVersionAccepted(jobs.app, "U-pr").isEmpty());
    }
}
