/*
 * Drives the elder notify settings screen against seeded service data. A user is signed in, the
 * service is given one elder's settings, and the screen is opened for that elder. The test checks
 * that the four normal-reminder switches mirror the seeded flags, then flips one, saves through
 * the toolbar and polls the service record for the change.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.host.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The elder's notify settings load from the service and are saved back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ElderNotifySettingsActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test, pass or fail, so the database opened by the sign-in is closed.
     */
    @After
    public void tearDown() throws Exception {
        ElderHomeFixture.closeDatabase(ctx);
    }

    @Test
    public void loadsTheFourSwitchesAndSavesAChange() throws Exception {
        ElderHomeFixture.signIn(ctx, "U16");
        StandInServer.seed("users/U16/notify/E16", ElderHomeFixture.json("{'notification_settings':{'general_reminder_normal':"
                + "{'is_enabled':true,'alerted':true,'acknowledged':false,'not_acknowledged':true}}}"));

        // The elder_user_id extra E16 matches the seeded path users/U16/notify/E16.
        ElderNotifySettingsActivity activity = Robolectric.buildActivity(ElderNotifySettingsActivity.class,
                new Intent(ctx, ElderNotifySettingsActivity.class).putExtra("elder_user_id", "E16")).setup().get();
        Switch enabled = activity.findViewById(R.id.elder_notify_setting_normal_reminder_switch);
        Switch alerted = activity.findViewById(R.id.elder_notify_setting_normal_reminder_alert_switch);
        Switch acknowledged = activity.findViewById(R.id.elder_notify_setting_normal_reminder_ok_pressed_switch);
        Switch notAcknowledged = activity.findViewById(R.id.elder_notify_setting_normal_reminder_cancel_pressed_switch);
        // The settings arrive asynchronously, so the three switches seeded true are polled for;
        // acknowledged, seeded false, is then checked once.
        assertTrue(ElderHomeFixture.waitFor(() -> enabled.isChecked() && alerted.isChecked() && notAcknowledged.isChecked()));
        assertFalse(acknowledged.isChecked());

        acknowledged.setChecked(true);
        activity.findViewById(R.id.toolbar_save_image).performClick();
        // The leading quote keeps this from matching "not_acknowledged":true, which was already
        // true in the seed.
        assertTrue(ElderHomeFixture.waitFor(() -> StandInServer.getJson("users/U16/notify/E16").contains("\"acknowledged\":true")));
    }
}
