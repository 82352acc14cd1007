/*
 * Checks the robot's installed-program screen. The set-up seeds robot R14 with three programs on
 * StandInServer, opens the screen for elder E14 and waits until all three rows are laid out. The
 * first test checks that the program with a newer latest_version sorts first, and that the version
 * text shows 2.0. It also checks that the system update button sends a push to the robot's node.
 * The second test posts an update-available push on EventBus and checks that the reload leaves
 * three rows rather than adding a second copy.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.push.PushRobotSwUpdateAvailable;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The robot's programs, updates first, and the forced update through the service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DsmnRobotInstalledSoftwareActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private DsmnRobotInstalledSoftwareActivity activity;
    private RecyclerView list;

    @Before
    public void openScreen() throws Exception {
        ElderHomeFixture.signIn(ctx, "U14");
        ElderHomeFixture.addElder(ctx, "E14", "R14", "U14");
        // Only Games has a latest_version different from its version; ElderlyOS has both at 2.0,
        // and Chat's latest_version is empty.
        StandInServer.seed("robots/R14", ElderHomeFixture.json("{'robot_serial_no':'R14','installedprogram':["
                + "{'name':'ElderlyOS','version':'2.0','latest_version':'2.0'},"
                + "{'name':'Chat','version':'1.0','latest_version':''},"
                + "{'name':'Games','version':'1.0','latest_version':'1.1'}]}"));
        activity = Robolectric.buildActivity(DsmnRobotInstalledSoftwareActivity.class,
                new Intent(ctx, DsmnRobotInstalledSoftwareActivity.class)
                        .putExtra("robot_serial_no", "R14").putExtra("elder_user_id", "E14")).setup().get();
        list = activity.findViewById(R.id.robot_installed_software_listview);
        // If the wait times out, the message reports the adapter count and the laid-out child
        // count; both must reach 3.
        assertTrue("rows " + list.getAdapter().getItemCount() + "/" + list.getChildCount(),
                ElderHomeFixture.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3));
    }

    @After
    public void tearDown() throws Exception {
        ElderHomeFixture.closeDatabase(ctx);
    }

    private String name(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.row_robot_software_info_name_text)).getText().toString();
    }

    @Test
    public void listsProgramsWithUpdatesFirstAndForcesTheUpdate() throws Exception {
        assertEquals("Games", name(0));
        assertEquals("2.0", ((TextView) activity.findViewById(R.id.robot_installed_software_version_text)).getText().toString());

        activity.findViewById(R.id.toolbar_system_update_image).performClick();
        // The forced update is seen as a push recorded on the server that names node-R14, the
        // pub-sub node addElder gave this robot.
        assertTrue(ElderHomeFixture.waitFor(() -> StandInServer.listJson("pushes").contains("node-R14")));
    }

    @Test
    public void anUpdatePushReloadsTheListWithoutRepeatingIt() throws Exception {
        PushRobotSwUpdateAvailable push = new PushRobotSwUpdateAvailable();
        push.getData().setRobotSerialNo("R14");
        EventBus.getDefault().post(push);
        // The sleep gives the reload time to start; once it settles the count must still be 3, not
        // 6.
        Thread.sleep(500);
        assertTrue(ElderHomeFixture.waitFor(() -> list.getAdapter().getItemCount() == 3));
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
