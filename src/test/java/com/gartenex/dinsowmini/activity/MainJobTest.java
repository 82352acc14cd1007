/*
 * Walks the main screen's three tabs against seeded service data and stored notifications. The
 * contacts tab lists the elders the signed-in user monitors and opens an elder's home on a tap; a
 * removal push sent from another thread shrinks that list. The alerts tab's badge counts stored
 * notifications and updates when a new one is broadcast off the main thread, and its list names
 * the elder and the alert type. The settings tab shows its menu from profile down to logout.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.data.DsmnElderNotification;
import com.gartenex.dinsowmini.host.AndroidRetrofitPlatform;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnElderNotification;
import com.gartenex.dinsowmini.lib.db.broadcast.EntityChangedType;
import com.gartenex.dinsowmini.lib.push.PushCmds;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidRetrofitPlatform.class, instrumentedPackages = "retrofit2")
public class MainJobTest {
    @Rule
    public final StartJobs jobs = new StartJobs();

    /**
     * Returns the text of one view in a laid-out row, or an empty string when that position has no
     * view yet, so waits can poll it before the list is filled.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        View row = list.getLayoutManager().findViewByPosition(position);
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void contactsAlertsAndSettings() throws Exception {
        // the service knows the two elders the user looks after
        StartJobs.seed("elders/E-m1", "{'elder_user_id':'E-m1','name':'Grandma Boon','robot_serial_no':'R-m1','owner_user_id':'U-main','birth_date':'1950-03-04T00:00:00.000Z'}");
        StartJobs.seed("elders/E-m1/monitor/U-main", "{'user_id':'U-main','elder_user_id':'E-m1','role':'owner'}");
        StartJobs.seed("elders/E-m2", "{'elder_user_id':'E-m2','name':'Grandpa Chai','robot_serial_no':'R-m2','owner_user_id':'U-main'}");
        StartJobs.seed("elders/E-m2/monitor/U-main", "{'user_id':'U-main','elder_user_id':'E-m2','role':'owner'}");
        // contacts: fetched from the service and listed, a row each with the age; a row opens the elder home
        RecyclerView contacts = jobs.signedIn("U-main").findViewById(R.id.tab_main_contact_listview);
        UserJobs.waitFor(() -> rowText(contacts, 0, R.id.row_main_tab_contact_name_text).equals("Grandma Boon")
                && rowText(contacts, 1, R.id.row_main_tab_contact_name_text).equals("Grandpa Chai"));
        // The expected age is the clock's current year minus the seeded birth year 1950, so the
        // assertion stays true as years pass.
        assertEquals("Age: " + (Calendar.getInstance().get(Calendar.YEAR) - 1950) + " Years", rowText(contacts, 0, R.id.row_main_tab_contact_age_text));
        StartJobs.tap(contacts, 0);
        // The tap starts an activity rather than showing it; the intent is checked for its target
        // and for the elder id of the first row.
        Intent elderHome = jobs.nextIntent();
        assertEquals(DsmnElderMainActivity.class.getName(), elderHome.getComponent().getClassName());
        assertEquals("E-m1", elderHome.getStringExtra("elder_user_id"));
        // the owner removes this user from Grandpa Chai: the push, sent off the main thread, changes the list on it
        ElderHomeFixture.pushOffMainThread(PushCmds.ELDER_MONITOR_USER_DELETED, "{'elder_user_id':'E-m2','monitor_user_id':'U-main'}", "R-m2", "E-m2", "U-main");
        // Read right after the push call returns: both elders are still listed, so the removal was
        // not applied synchronously by that call.
        assertEquals(2, contacts.getAdapter().getItemCount());
        UserJobs.waitFor(() -> contacts.getAdapter().getItemCount() == 1);

        // alerts: the stored notifications, the unread count on the tab's badge
        for (String id : new String[] {"n1", "n2"}) {
            DsmnElderNotification n = new DsmnElderNotification();
            n.setNotificationId(id);
            n.setNotificationType(11021);
            n.setElderUserId("E-m1");
            n.setSendDt("2026-02-01T10:00:00.000Z");
            // Single quotes are swapped for double ones so the detail is valid JSON.
            n.setNotificationDetail("{'robot_serial_no':'R-m1','percent':9.0}".replace('\'', '"'));
            DsmnDbDataAccess.addElderNotification(jobs.app, "E-m1", 11021, n);
        }
        // A fresh main screen is built after the two rows are stored, so its badge reads 2 from
        // the database when it is created.
        DsmnMainActivity main = Robolectric.buildActivity(DsmnMainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        TextView badge = tabs.getTabAt(1).getCustomView().findViewById(R.id.custom_tab_badge_textview);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // a new alert, stored and announced off the main thread as a push's processing does, is counted at once
        Thread push = new Thread(() -> {
            try {
                ElderHomeFixture.notify(jobs.app, "E-m1", "n3", 11021);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            LocalBroadcastUtils.broadcastEntityDataChanged(DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, "E-m1"));
        });
        push.start();
        push.join();
        UserJobs.waitFor(() -> "3".equals(badge.getText().toString()));
        tabs.getTabAt(1).view.performClick();
        RecyclerView alerts = main.findViewById(R.id.main_tab_alert_listview);
        UserJobs.waitFor(() -> rowText(alerts, 0, R.id.row_elder_last_notification_elder_name).equals("Grandma Boon"));
        // Type 11021 is the one these rows carry; the row is expected to name it with the
        // low-battery caption.
        assertEquals(main.getString(R.string.caption_notification_low_battery), rowText(alerts, 0, R.id.row_elder_last_notification_type_name));

        // settings: its menu
        tabs.getTabAt(2).view.performClick();
        // Selecting the tab does not make its fragment's list exist at once, so the list's
        // appearance and then its first rows are waited for.
        UserJobs.waitFor(() -> main.findViewById(R.id.main_tab_setting_listview) != null);
        ListView menu = main.findViewById(R.id.main_tab_setting_listview);
        UserJobs.waitFor(() -> menu.getChildCount() > 0);
        assertEquals(main.getString(R.string.caption_setting_user_profile), ((TextView) menu.getChildAt(0).findViewById(R.id.row_setting_menu_text)).getText().toString());
        // getItemAtPosition is compared with a string, so the menu adapter's items are the caption
        // strings themselves, with logout last.
        assertEquals(main.getString(R.string.caption_setting_logout), menu.getItemAtPosition(menu.getCount() - 1));
    }
}
