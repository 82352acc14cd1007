/*
 * Drives sign-in end to end through the StartJobs rule. It seeds user and privacy records on
 * StandInServer, passes sign-in identities through system properties, clicks the real login
 * screen's buttons, hands the sign-in screen's result back and checks which screen the app starts
 * next. Three cases run in order inside one test and share the rule's application and database: a
 * Google user with a locally recorded acceptance reaches the main screen, a Facebook user without
 * one reaches the privacy screen, and an unknown Google id is sent to registration.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.host.AndroidRetrofitPlatform;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnPrivacyVersionAcceptance;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sign in with Google and with Facebook. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidRetrofitPlatform.class, instrumentedPackages = "retrofit2")
public class SignInJobTest {
    @Rule
    public final StartJobs jobs = new StartJobs();

    @Test
    public void googleToMainFacebookToPrivacyNewAccountToRegistration() throws Exception {
        // Google, a user who accepted the latest policy on this device: discovery, checks, stored, push token → main
        StartJobs.seed("users/U-g1", "{'user_id':'U-g1','google_user_id':'g-1','name':'Malee','email':'malee@example.org'}");
        // The acceptance is written both on the service and, on the next line, in the local
        // database; the local record lets this user skip the privacy screen, as the next assertion
        // expects.
        StartJobs.seed("users/U-g1/privacy/" + StartJobs.PRIVACY, "{'version':'" + StartJobs.PRIVACY + "'}");
        DsmnDbModelDsmnPrivacyVersionAcceptance.addAcceptedVersion(jobs.app, StartJobs.PRIVACY, "U-g1");
        jobs.signInWithGoogle("g-1", "Malee", "malee@example.org");
        assertEquals(DsmnMainActivity.class, jobs.next().getClass());
        DsmnCountryInfo country = DsmnCountryInfo.create(jobs.app);
        // Discovery stored the server row under this device's country code and time zone offset,
        // and its service address must be BASE, the address StandInServer answers on.
        assertEquals(StartJobs.BASE, DsmnDbDataAccess.getServer(jobs.app, country.getCountryCode(), country.getTimezoneOffset()).getServiceServer());
        DsmnUser user = DsmnDbDataAccess.getUser(jobs.app);
        assertEquals("U-g1", user.getUserId());
        // The stored token type records which provider signed in: "g" here, and "f" after the
        // Facebook sign-in below.
        assertEquals("g", user.getUserDetail().getCurrentUserTokenType());
        // The sign-in posted a logon record for the user to the service.
        assertNotNull(StandInServer.get("users/U-g1/logon"));
        // The push token sent to the service is the one FirebaseMessaging returns in this test
        // setup.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), StandInServer.get("users/U-g1/push-token").get("token").getAsString());

        // Facebook, the latest policy not accepted yet → the privacy screen with its version
        StartJobs.seed("users/U-f1", "{'user_id':'U-f1','facebook_user_id':'f-1','name':'Niran','email':'niran@example.org'}");
        // The server row stored by the first sign-in is still present, so this login screen is
        // clicked without waiting for discovery.
        System.setProperty("signin.facebook.id", "f-1");
        System.setProperty("signin.facebook.name", "Niran");
        Activity login = Robolectric.buildActivity(DsmnLoginActivity.class).setup().get();
        login.findViewById(R.id.login_with_facebook_button).performClick();
        // Runs the sign-in screen that the click started for a result, then feeds its result code
        // and intent back to the login screen.
        StartJobs.returnResult(login);
        Activity privacy = jobs.next();
        assertEquals(DsmnPrivacyAcceptanceActivity.class, privacy.getClass());
        // The privacy screen is told which policy version to show: the one StartJobs.before
        // seeded.
        assertEquals(StartJobs.PRIVACY, privacy.getIntent().getStringExtra("version"));
        // The Facebook sign-in replaced the stored user, so the token type is now "f".
        assertEquals("f", DsmnDbDataAccess.getUser(jobs.app).getUserDetail().getCurrentUserTokenType());

        // not registered → registration with the sign-in's name and e-mail
        jobs.signInWithGoogle("g-new", "Wipa New", "wipa@example.org");
        // nextIntent only reads the started intent; the registration screen itself is not created.
        Intent register = jobs.nextIntent();
        assertEquals(DsmnRegisterUserActivity.class.getName(), register.getComponent().getClassName());
        // No service record exists for this id, so registration receives the name, e-mail and
        // provider id taken from the sign-in.
        assertEquals("Wipa New", register.getStringExtra("ext_user_full_name"));
        assertEquals("wipa@example.org", register.getStringExtra("ext_user_email"));
        assertEquals("g-new", register.getStringExtra("ext_user_id"));
    }
}
