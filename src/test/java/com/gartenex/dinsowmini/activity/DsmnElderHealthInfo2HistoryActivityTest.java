/*
 * Checks that the health history's default listing counts back fifteen days from today, rather
 * than from the first day of the month. Two readings are seeded on StandInServer at 10 and 16 days
 * ago, and only the first is expected to be listed. tearDown closes the database after the test.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.host.StandInServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The health history: "past 15 days" lists the readings of the last fifteen days, not those since the 1st of that month. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DsmnElderHealthInfo2HistoryActivityTest {
    /**
     * Robolectric's application context, used for sign-in, the intent and the database.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        ElderHomeFixture.closeDatabase(ctx);
    }

    @Test
    public void pastFifteenDaysLeavesOutOlderReadings() throws Exception {
        ElderHomeFixture.signIn(ctx, "U22H");
        ElderHomeFixture.addElder(ctx, "E22H", "R22H", "U22H");
        // Example: on the 20th, the 16-day-old reading falls on the 4th, which is after the 1st
        // but outside fifteen days, so only the 10-day-old reading qualifies.
        seedReading("M10", 10);
        seedReading("M16", 16);

        DsmnElderHealthInfo2HistoryActivity history = Robolectric.buildActivity(DsmnElderHealthInfo2HistoryActivity.class,
                new Intent(ctx, DsmnElderHealthInfo2HistoryActivity.class).putExtra("elder_user_id", "E22H")).setup().get();
        RecyclerView list = history.findViewById(R.id.health_info2_history_recyclerview);
        // Waits for the first rows to load, then asserts the exact count, so that an extra row is
        // not missed by stopping early.
        assertTrue(ElderHomeFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** A reading saved at local noon the given number of days ago, as the measurement service keeps it. */
    private static void seedReading(String id, int daysAgo) {
        // Adding negative days to DAY_OF_MONTH rolls back into earlier months and years as needed.
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Only the hour is set, so minutes and seconds stay at their current values; around noon,
        // the UTC form stays on the same calendar day for offsets within twelve hours.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // measured_dt is stored in UTC with milliseconds and a Z, as the service keeps it.
        StandInServer.seed("elders/E22H/measurements/" + id, ElderHomeFixture.json("{'measured_id':'" + id
                + "','elder_user_id':'E22H','measured_dt':'" + utc.format(noon.getTime()) + "','bp_systolic':120}"));
    }
}
