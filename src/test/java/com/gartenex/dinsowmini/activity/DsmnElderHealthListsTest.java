/*
 * Checks the elder's health screens against measurements seeded on StandInServer. The health menu
 * opens the stroke, pulse and blood-pressure screens. The stroke list and the blood-pressure list
 * each open a detail screen through a row tap, and the blood-pressure detail's panels start the
 * video-call and pill-reminder screens with the elder's id. A separate test opens the
 * blood-pressure history screen and its knowledge popup. menu, open and tap reproduce a row tap
 * and follow the started intent into the next screen.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.videocall.VideoCallActivity;
import com.gartenex.dinsowmini.core.service.menuorder.res.DsmnMenuOrderTenantMenu;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnRobotTenant;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnTenantMenuOrder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The stroke list and its detail, the pulse list and the blood-pressure list and detail show the elder's measurements from the service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DsmnElderHealthListsTest {
    /**
     * Robolectric's application context, used for sign-in, the database and the intents.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        ElderHomeFixture.closeDatabase(ctx);
    }

    @Test
    public void healthListsShowTheElderMeasurementsAndTheDetailButtonsOpenTheirScreens() throws Exception {
        ElderHomeFixture.signIn(ctx, "U23");
        ElderHomeFixture.addElder(ctx, "E23", "R23", "U23");
        // Links robot R23 to tenant T23 and gives that tenant a menu with id 800; the health menu
        // is later expected to show three rows.
        DsmnDbModelDsmnRobotTenant.addOrUpdateRobotTenantCode(ctx, "R23", "T23");
        DsmnMenuOrderTenantMenu strokeMenu = new DsmnMenuOrderTenantMenu();
        strokeMenu.setMenuId("800");
        DsmnDbModelDsmnTenantMenuOrder.addOrUpdateTenantMenu(ctx, "T23", strokeMenu);
        // S1 has one result whose measured_by, urgency and action the detail screen shows.
        StandInServer.seed("elders/E23/stroke/S1", ElderHomeFixture.json("{'measured_dt':'2026-12-10T08:30:00.000Z',"
                + "'measured_by':'Robot R23','result_list':[{'symptom_list':['Face drooping'],'symptom_time':'08:00',"
                + "'urgency':'High','action':'Call an ambulance'}]}"));
        // M1 carries only a pulse, and M2 a full blood-pressure reading with afib set; the
        // blood-pressure list shows only M2.
        StandInServer.seed("elders/E23/measurement/M1", ElderHomeFixture.json("{'elder_user_id':'E23',"
                + "'measure_dt':'2026-12-10T09:00:00.000Z','measured_type':'4','pulse':72}"));
        StandInServer.seed("elders/E23/measurement/M2", ElderHomeFixture.json("{'elder_user_id':'E23',"
                + "'measure_dt':'2026-12-10T09:05:00.000Z','measured_type':'5','systolic':142,'diastolic':91,'pulse':75,'afib':1}"));

        DsmnElderHealthStrokeActivity strokes = menu(0, DsmnElderHealthStrokeActivity.class);
        RecyclerView list = strokes.findViewById(R.id.elder_health_stroke_listview);
        // Child count is used because the row views must exist before open can tap row 0.
        assertTrue(ElderHomeFixture.waitFor(() -> list.getChildCount() == 1));
        // Row 0 is S1, the only stroke so far.
        DsmnElderHealthStrokeDetailActivity shown = open(strokes, list, 0, DsmnElderHealthStrokeDetailActivity.class);
        assertEquals("Robot R23", text(shown, R.id.elder_health_stroke_detail_measured_by_text));
        assertEquals("High", text(shown, R.id.elder_health_stroke_detail_urgency_text));
        assertEquals("Call an ambulance", text(shown, R.id.elder_health_stroke_detail_stroke_action_text));
        // a refresh adds only the stroke measured since, at the top
        StandInServer.seed("elders/E23/stroke/S2", ElderHomeFixture.json("{'measured_dt':'2026-12-11T08:30:00.000Z',"
                + "'measured_by':'Robot R23','result_list':[{'symptom_list':[],'urgency':'Low','action':'Rest'}]}"));
        strokes.findViewById(R.id.toolbar_refresh_image).performClick();
        // The check that the first row has its date view confirms that the rows are bound, not
        // just counted.
        assertTrue(ElderHomeFixture.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2
                && list.getChildAt(0).findViewById(R.id.row_elder_health_stroke_measured_dt_text) != null));

        DsmnElderHealthPulseActivity pulses = menu(1, DsmnElderHealthPulseActivity.class);
        // The latest pulse shows M1's 72.
        assertTrue(ElderHomeFixture.waitFor(() -> "72".equals(text(pulses, R.id.elder_health_pulse_latest_value_text))));

        DsmnElderHealthBloodPressureActivity pressures = menu(2, DsmnElderHealthBloodPressureActivity.class);
        RecyclerView readings = pressures.findViewById(R.id.elder_health_blood_pressure_listview);
        // One row, from M2, the only reading with blood-pressure values.
        assertTrue(ElderHomeFixture.waitFor(() -> readings.getChildCount() == 1
                && readings.getChildAt(0).findViewById(R.id.row_elder_blood_pressure2_value_text) != null));
        DsmnElderHealthBloodPressureDetailActivity detail = open(pressures, readings, 0, DsmnElderHealthBloodPressureDetailActivity.class);
        // contains is used because the field may show more than the bare number.
        assertTrue(text(detail, R.id.elder_health_blood_pressure_detail_sys_value_text).contains("142"));
        detail.findViewById(R.id.elder_health_blood_pressure_detail_videocall_panel).performClick();
        // Each panel click is checked by taking the activity it started, which must be the
        // expected screen with elder E23.
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("E23", call.getStringExtra("elder_user_id"));
        detail.findViewById(R.id.elder_health_blood_pressure_detail_pill_reminder_panel).performClick();
        Intent pills = shadowOf(detail).getNextStartedActivity();
        assertEquals(DsmnElderPillReminderActivity.class.getName(), pills.getComponent().getClassName());
        assertEquals("E23", pills.getStringExtra("elder_user_id"));

        // a reading is labelled by its worse value: 130/95 is very high by its diastolic
        StandInServer.seed("elders/E23/measurement/M3", ElderHomeFixture.json("{'elder_user_id':'E23',"
                + "'measure_dt':'2026-12-10T09:10:00.000Z','measured_type':'5','systolic':130,'diastolic':95,'pulse':70}"));
        // Opens the blood-pressure list again from a new health menu so that it loads M3 along
        // with M2.
        DsmnElderHealthBloodPressureActivity again = menu(2, DsmnElderHealthBloodPressureActivity.class);
        RecyclerView rows = again.findViewById(R.id.elder_health_blood_pressure_listview);
        assertTrue(ElderHomeFixture.waitFor(() -> rows.getChildCount() == 2
                && rows.getChildAt(0).findViewById(R.id.row_elder_blood_pressure2_level_text) != null));
        // Row 0 is expected to be M3, whose time is later than M2's.
        assertEquals(again.getString(R.string.caption_health_blood_pressure_level_very_high),
                ((TextView) rows.getChildAt(0).findViewById(R.id.row_elder_blood_pressure2_level_text)).getText().toString());
    }

    @Test
    public void bloodPressureHistoryOpensAndItsToolbarIconShowsTheKnowledgePopup() throws Exception {
        // The same ids as the first test can be reused because tearDown closed the previous
        // database.
        ElderHomeFixture.signIn(ctx, "U23");
        ElderHomeFixture.addElder(ctx, "E23", "R23", "U23");
        DsmnElderBloodPressureActivity history = Robolectric.buildActivity(DsmnElderBloodPressureActivity.class,
                new Intent(ctx, DsmnElderBloodPressureActivity.class).putExtra("elder_user_id", "E23")).setup().get();
        history.findViewById(R.id.toolbar_knowledge_image).performClick();
        // Tapping the knowledge icon shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the health menu as the timeline's blood-pressure row does (stroke, pulse, blood pressure) and one of its rows. */
    private <T extends android.app.Activity> T menu(int row, Class<T> screen) throws Exception {
        // Builds a new health menu on every call, so each screen opened through it loads fresh
        // data.
        DsmnElderHealhInformationActivity health = Robolectric.buildActivity(DsmnElderHealhInformationActivity.class,
                new Intent(ctx, DsmnElderHealhInformationActivity.class).putExtra("elder_user_id", "E23")).setup().get();
        RecyclerView menus = health.findViewById(R.id.elder_health_listview);
        // Waits for three menu rows so that the requested row index exists.
        assertTrue(ElderHomeFixture.waitFor(() -> menus.getChildCount() == 3));
        return open(health, menus, row, screen);
    }

    /** Taps the row and starts the screen it opens, with the intent it was given. */
    private static <T extends android.app.Activity> T open(android.app.Activity from, RecyclerView list, int row, Class<T> screen) {
        // The tap starts the next screen through an intent, which is then checked against the
        // expected class.
        tap(list, list.getChildAt(row));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building the screen from the started intent keeps the extras that the row passed on,
        // such as the elder id.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down and an up event at the row's centre to the list, so the list's own touch
     * handling turns them into a click.
     */
    private static void tap(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        // Example: a row with top 120 and height 80 gives y = 160, its vertical centre in the
        // list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so it registers as a tap
        // rather than a long press or a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
