/*
 * Drives the elder home screen under Robolectric. It seeds a signed-in carer and one elder with a
 * hospital phone, a map coordinate and an address, plus three unread notifications of two types.
 * It then checks that the timeline tab groups them by type, and that opening a type marks its rows
 * read and lowers the badge. It also checks that a long press deletes a read type, and that the
 * emergency and map panels start the dial and map screens with the stored values. ElderHomeFixture
 * supplies the set-up and polling.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.elder.timeline.ElderTimelineByTypeActivity;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.PushCmds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The elder's timeline, its notifications by type, delete by type, the hospital call and the home map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DsmnElderTabMenuTimelineFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Context ctx = app;

    @After
    public void tearDown() throws Exception {
        // Runs after each test, pass or fail, so the cached DsmnDbHelper instance is dropped and
        // the next test opens a new database file.
        ElderHomeFixture.closeDatabase(ctx);
    }

    /**
     * Reads a view's text inside a laid-out row; row is a child position, so it only works for
     * rows currently attached to the RecyclerView.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsOpensByTypeMarksReadDeletesDialsAndShowsTheHome() throws Exception {
        ElderHomeFixture.signIn(ctx, "U12");
        DsmnElder elder = ElderHomeFixture.addElder(ctx, "E12", "R12", "U12");
        elder.getUserDetail().setHospitalPhone("1669");
        elder.getUserDetail().setMapCoordinate("13.7563, 100.5018");
        elder.getUserDetail().setAddress("1 Rama Road");
        DsmnDbDataAccess.updateElderProfile(ctx, elder);
        // Two low-battery notifications and one emergency call make three unread in total, which
        // the badge shows, but only two types, so the timeline lists two rows.
        ElderHomeFixture.notify(ctx, "E12", "n1", PushCmds.ROBOT_LOW_BATTERY);
        ElderHomeFixture.notify(ctx, "E12", "n2", PushCmds.ROBOT_LOW_BATTERY);
        ElderHomeFixture.notify(ctx, "E12", "n3", PushCmds.ROBOT_EMERGENCY_CALL);

        DsmnElderMainActivity home = ElderHomeFixture.openHome(ctx, "U12", "E12");
        TextView badge = ElderHomeFixture.badge(home);
        assertEquals("3", badge.getText().toString());
        RecyclerView list = home.findViewById(R.id.elder_tab_timeline_listview);
        // The list fills asynchronously, so it is polled. With two rows and row 1 holding the
        // low-battery type, the emergency type sits at row 0.
        assertTrue(ElderHomeFixture.waitFor(() -> list.getChildCount() == 2));
        String lowBattery = home.getString(R.string.caption_notification_low_battery);
        assertEquals(lowBattery, text(list, 1, R.id.row_elder_notification_type_name));

        // a row opens the notifications of its type, which are marked read after a while
        StartJobs.tap(list, 1);
        ShadowLooper.idleMainLooper();
        // The tap only records the started intent; the type screen is then built by hand from that
        // same intent, so it receives the notification_type extra.
        Intent byType = shadowOf(home).getNextStartedActivity();
        assertEquals(ElderTimelineByTypeActivity.class.getName(), byType.getComponent().getClassName());
        assertEquals(PushCmds.ROBOT_LOW_BATTERY, byType.getIntExtra("notification_type", 0));
        ElderTimelineByTypeActivity typeScreen = Robolectric.buildActivity(ElderTimelineByTypeActivity.class, byType).setup().get();
        RecyclerView rows = typeScreen.findViewById(R.id.elder_timeline_by_type_recyclerview);
        assertTrue(ElderHomeFixture.waitFor(() -> rows.getChildCount() == 2));
        // Advances the main looper's clock by three seconds so the type screen's delayed
        // mark-as-read work runs; without it the badge would stay at 3.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Both low-battery rows are now read, leaving only the emergency one: 3 - 2 = 1, checked
        // on the badge and in the database.
        assertTrue(ElderHomeFixture.waitFor(() -> "1".equals(badge.getText().toString())));
        assertEquals(1, DsmnDbDataAccess.getTotalUnreadNotification(ctx, "E12"));

        // a long press on the read row deletes its type
        assertTrue(ElderHomeFixture.waitFor(() -> !text(list, 1, R.id.row_elder_notification_read_dt).isEmpty()));
        // Row 1 is the read low-battery row; confirming the dialog removes every low-battery
        // notification of E12 from the database, and the timeline drops to one row.
        CareFixture.longPress(list, list.getChildAt(1));
        CareFixture.clickInDialog(R.id.popup_ok_cancel_positive_button);
        assertTrue(DsmnDbDataAccess.getElderNotificationByType(ctx, "E12", PushCmds.ROBOT_LOW_BATTERY).isEmpty());
        assertTrue(ElderHomeFixture.waitFor(() -> list.getChildCount() == 1));

        // the emergency panel dials the hospital
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.elder_tab_emergency_panel).performClick();
        ShadowLooper.idleMainLooper();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1669", dial.getDataString());

        // the map panel shows the elder's home
        home.findViewById(R.id.elder_tab_map_panel).performClick();
        ShadowLooper.idleMainLooper();
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(DsmnElderTimelineMapsActivity.class.getName(), map.getComponent().getClassName());
        // Location permission and an enabled GPS provider are set before the map screen is built,
        // so they are in place when its setup runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DsmnElderTimelineMapsActivity mapScreen = Robolectric.buildActivity(DsmnElderTimelineMapsActivity.class, map).setup().get();
        // Polled because the coordinate text is filled after setup; the expected text has no space
        // after the comma, unlike the stored "13.7563, 100.5018".
        assertTrue(ElderHomeFixture.waitFor(() -> "13.7563,100.5018".equals(
                ((TextView) mapScreen.findViewById(R.id.elder_timeline_map_coordinate_text)).getText().toString())));
        assertEquals("1 Rama Road", ((TextView) mapScreen.findViewById(R.id.elder_timeline_map_coordinate_name_text)).getText().toString());
    }
}
