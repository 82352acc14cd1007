/*
 * Covers the elder's caregiver list for E13. StandInServer is seeded with a pending request from
 * P13 and with user N13, who can be found by e-mail. The list should show owner U13 and then P13.
 * An invite through the search screen adds N13, a rejection push removes N13 again, and a
 * confirmed long press removes P13 from the list and from StandInServer. rows and row read the
 * list's adapter directly, so nothing depends on which rows are laid out.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.data.DsmnElderMonitorUser;
import com.gartenex.dinsowmini.host.AndroidRetrofitPlatform;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.push.PushCmds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The elder's caregivers, connected and pending; invite by e-mail; remove. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AndroidRetrofitPlatform.class, instrumentedPackages = "retrofit2")
public class DsmnElderMonitorUserActivityTest {
    /**
     * This is the Robolectric application context, used to sign in, add the elder and build
     * intents.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Runs after each test, passed or failed, so the fixture's database is always closed.
        ElderHomeFixture.closeDatabase(ctx);
    }

    /** The user ids of the list's caregiver rows, in order. */
    private static List<String> rows(ListView list) {
        // Items that are not DsmnElderMonitorUser are skipped, so the list returned covers
        // caregivers only, in adapter order.
        List<String> ids = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof DsmnElderMonitorUser) ids.add(((DsmnElderMonitorUser) adapter.getItem(i)).getUserId());
        }
        return ids;
    }

    /**
     * Returns the adapter position of the caregiver with this user id, or -1 if none is found.
     * Positions count every item, caregivers or not, so they match getView and getChildAt.
     */
    private static int row(ListView list, String userId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DsmnElderMonitorUser && userId.equals(((DsmnElderMonitorUser) item).getUserId())) return i;
        }
        return -1;
    }

    @Test
    public void listsInvitesAndRemovesCaregivers() throws Exception {
        ElderHomeFixture.signIn(ctx, "U13");
        ElderHomeFixture.addElder(ctx, "E13", "R13", "U13");
        StandInServer.seed("users/P13", ElderHomeFixture.json("{'user_id':'P13','name':'Pending','email':'p13@example.org'}"));
        StandInServer.seed("elders/E13/requestmonitor/P13", ElderHomeFixture.json(
                "{'user_id':'P13','monitor_user_id':'P13','elder_user_id':'E13','role':'user'}"));
        StandInServer.seed("users/N13", ElderHomeFixture.json("{'user_id':'N13','name':'Nurse','email':'nurse13@example.org'}"));

        DsmnElderMonitorUserActivity screen = Robolectric.buildActivity(DsmnElderMonitorUserActivity.class,
                new Intent(ctx, DsmnElderMonitorUserActivity.class).putExtra("elder_user_id", "E13")).setup().get();
        ListView list = screen.findViewById(R.id.elder_monitor_user_listview);
        // Both caregivers load asynchronously, so the test waits for the count before checking the
        // order U13, P13.
        assertTrue(ElderHomeFixture.waitFor(() -> rows(list).size() == 2));
        assertEquals(List.of("U13", "P13"), rows(list));
        // each with the caregiver's name, the pending one too
        TextView name = list.getAdapter().getView(row(list, "U13"), null, list).findViewById(R.id.row_elder_monitor_user_name);
        // Building the row view through the adapter checks the bound name without the row needing
        // to be on screen.
        assertEquals("Carer U13", name.getText().toString());
        TextView pending = list.getAdapter().getView(row(list, "P13"), null, list).findViewById(R.id.row_elder_monitor_user_name);
        // The pending row takes its name from the seeded user record P13, not from the request
        // record, which has no name.
        assertEquals("Pending", pending.getText().toString());

        // invite by e-mail
        screen.findViewById(R.id.toolbar_add_image).performClick();
        // The add icon starts the search for a result. Its intent is used both to build the search
        // screen and, later, to hand the result back.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        DsmnSearchUserActivity search = Robolectric.buildActivity(DsmnSearchUserActivity.class, asked).setup().get();
        ((EditText) search.findViewById(R.id.search_user_email_edittext)).setText("nurse13@example.org");
        search.findViewById(R.id.search_user_search_button).performClick();
        TextView found = search.findViewById(R.id.search_user_name_text);
        // The search runs asynchronously, so the test waits for the found user's name before
        // tapping add.
        assertTrue(ElderHomeFixture.waitFor(() -> "Nurse".equals(found.getText().toString())));
        search.findViewById(R.id.search_user_add_button).performClick();
        assertTrue(ElderHomeFixture.waitFor(search::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Robolectric does not deliver results between screens by itself, so the search screen's
        // result intent is passed back to the list by hand.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue(ElderHomeFixture.waitFor(() -> rows(list).contains("N13")));
        // the nurse declines: the push, sent off the main thread, changes the list on it
        ElderHomeFixture.pushOffMainThread(PushCmds.USER_REJECT_ELDER_MONITORING_INVITATION, "{'user_id':'N13','elder_user_id':'E13'}", "R13", "E13", "U13");
        // N13 is still listed straight after the push, which shows the push is handled later on
        // the main thread, where waitFor lets it run.
        assertTrue(rows(list).contains("N13"));
        assertTrue(ElderHomeFixture.waitFor(() -> !rows(list).contains("N13")));

        // remove the pending one
        ElderHomeFixture.waitFor(() -> list.getChildCount() == list.getAdapter().getCount());
        list.getChildAt(row(list, "P13")).performLongClick();
        // Confirms the removal with the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_ok_cancel_positive_button).performClick();
        assertTrue(ElderHomeFixture.waitFor(() -> !rows(list).contains("P13")));
        // Removing the pending caregiver also deletes the request record from StandInServer.
        assertNull(StandInServer.get("elders/E13/requestmonitor/P13"));
    }
}
