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
import com.gartenex.dinsowmini.host.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 23: the stroke list and its detail and the pulse list show the elder's measurements from the service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DsmnElderHealthListsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        ElderHomeFixture.closeDatabase(ctx);
    }

    @Test
    public void strokeAndPulseListsShowTheElderMeasurements() throws Exception {
        ElderHomeFixture.signIn(ctx, "U23");
        ElderHomeFixture.addElder(ctx, "E23", "R23", "U23");
        StandInServer.seed("elders/E23/stroke/S1", ElderHomeFixture.json("{'measured_dt':'2026-12-10T08:30:00.000Z',"
                + "'measured_by':'Robot R23','result_list':[{'symptom_list':['Face drooping'],'symptom_time':'08:00',"
                + "'urgency':'High','action':'Call an ambulance'}]}"));
        StandInServer.seed("elders/E23/measurement/M1", ElderHomeFixture.json("{'elder_user_id':'E23',"
                + "'measure_dt':'2026-12-10T09:00:00.000Z','measured_type':'4','pulse':72}"));

        DsmnElderHealthStrokeActivity strokes = Robolectric.buildActivity(DsmnElderHealthStrokeActivity.class,
                new Intent(ctx, DsmnElderHealthStrokeActivity.class).putExtra("elder_user_id", "E23")).setup().get();
        RecyclerView list = strokes.findViewById(R.id.elder_health_stroke_listview);
        assertTrue(ElderHomeFixture.waitFor(() -> list.getChildCount() == 1));
        tap(list, list.getChildAt(0));
        Intent detail = shadowOf(strokes).getNextStartedActivity();
        assertEquals(DsmnElderHealthStrokeDetailActivity.class.getName(), detail.getComponent().getClassName());
        DsmnElderHealthStrokeDetailActivity shown = Robolectric.buildActivity(DsmnElderHealthStrokeDetailActivity.class, detail).setup().get();
        assertEquals("Robot R23", text(shown, R.id.elder_health_stroke_detail_measured_by_text));
        assertEquals("High", text(shown, R.id.elder_health_stroke_detail_urgency_text));
        assertEquals("Call an ambulance", text(shown, R.id.elder_health_stroke_detail_stroke_action_text));

        DsmnElderHealthPulseActivity pulses = Robolectric.buildActivity(DsmnElderHealthPulseActivity.class,
                new Intent(ctx, DsmnElderHealthPulseActivity.class).putExtra("elder_user_id", "E23")).setup().get();
        assertTrue(ElderHomeFixture.waitFor(() -> "72".equals(text(pulses, R.id.elder_health_pulse_latest_value_text))));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tap(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
