/*
 * Exercises the owned-robot list against StandInServer. Robots owned by the signed-in user and
 * pending monitor invitations appear as rows, and a robot added by scanning a generated QR picture
 * gets the user as owner. Accepting an invitation stores the elder locally and creates a monitor
 * record, rejecting one deletes the request, and a withdrawal push sent from another thread
 * removes its row. The second test checks that a picture with no code keeps the scanner open with
 * the not-found message. The scan helper builds the scanner from the intent the list started and
 * feeds it a camera result.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.host.AndroidRetrofitPlatform;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.PushCmds;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** My robots. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AndroidRetrofitPlatform.class, instrumentedPackages = "retrofit2")
public class DsmnOwnedRobotActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Drops the cached database helper after each test so the next one starts on a new
        // database file.
        ElderHomeFixture.closeDatabase(app);
    }

    /**
     * Seeds an elder owned by another user and an invitation for userId under the elder's
     * requestmonitor path. The serial is "RX-" plus the elder id, e.g. "RX-E9D", which the
     * withdrawal push later names.
     */
    private static void seedInvitation(String elderUserId, String name, String userId) {
        JsonObject elder = new JsonObject();
        elder.addProperty("elder_user_id", elderUserId);
        elder.addProperty("name", name);
        elder.addProperty("owner_user_id", "someone-else");
        elder.addProperty("robot_serial_no", "RX-" + elderUserId);
        StandInServer.seed("elders/" + elderUserId, elder);
        JsonObject invitation = new JsonObject();
        invitation.addProperty("elder_user_id", elderUserId);
        invitation.addProperty("monitor_user_id", userId);
        invitation.addProperty("request_user_id", "someone-else");
        invitation.addProperty("role", "user");
        StandInServer.seed("elders/" + elderUserId + "/requestmonitor/" + userId, invitation);
    }

    /**
     * Renders text as a 240 by 240 QR code into an ARGB_8888 bitmap, black for set modules and
     * white otherwise, so it can be handed to the scanner as the camera's picture.
     */
    private static Bitmap qrCode(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int y = 0; y < 240; y++) {
            // BitMatrix.get takes (x, y) while the pixel array is row-major, hence the index y *
            // 240 + x.
            for (int x = 0; x < 240; x++) pixels[y * 240 + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
        }
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 240, 0, 0, 240, 240);
        return bitmap;
    }

    /** Opens the scanner the robot screen started and gives it the camera's picture. */
    private static DsmnQRCodeScannerActivity scan(Activity robots, Bitmap picture) {
        Intent started = shadowOf(robots).getNextStartedActivity();
        assertEquals(DsmnQRCodeScannerActivity.class.getName(), started.getComponent().getClassName());
        // Camera permission is granted before the scanner is built; its setup is then expected to
        // have started an image-capture request for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DsmnQRCodeScannerActivity scanner = Robolectric.buildActivity(DsmnQRCodeScannerActivity.class, started).setup().get();
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture travels as the "data" extra of the result, the key an image-capture result
        // uses for its thumbnail bitmap.
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        return scanner;
    }

    @Test
    public void listsRobotsAndInvitationsAddsScannedRobotAndAnswersInvitations() throws Exception {
        ElderHomeFixture.signIn(app, "U9");
        RobotsTestSupport.seedRobot("R9-OWNED", "U9");
        RobotsTestSupport.seedRobot("R9-NEW", null);
        seedInvitation("E9A", "Ann Accept", "U9");
        seedInvitation("E9R", "Rob Reject", "U9");
        seedInvitation("E9D", "Dee Deleted", "U9");

        DsmnOwnedRobotActivity robots = RobotsTestSupport.openRobots();
        ListView list = robots.findViewById(R.id.owned_robot_listview);
        // Waits on an invitation row, then checks the owned robot and the other invitation
        // directly; the robot with no owner, R9-NEW, must not be listed yet.
        RobotsTestSupport.waitFor(() -> RobotsTestSupport.rows(list).contains("Rob Reject"));
        assertTrue(RobotsTestSupport.rows(list).contains("R9-OWNED"));
        assertTrue(RobotsTestSupport.rows(list).contains("Ann Accept"));
        assertFalse(RobotsTestSupport.rows(list).contains("R9-NEW"));

        // Add a robot by scanning its code.
        robots.findViewById(R.id.toolbar_qrcode_image).performClick();
        // A readable code makes the scanner finish; the list then reloads with R9-NEW, and that
        // robot's server record names U9 as owner.
        assertTrue(scan(robots, qrCode("R9-NEW")).isFinishing());
        RobotsTestSupport.waitFor(() -> RobotsTestSupport.rows(list).contains("R9-NEW") && RobotsTestSupport.rows(list).contains("Rob Reject"));
        assertEquals("U9", StandInServer.get("robots/R9-NEW").get("owner_user_id").getAsString());

        // Accept one invitation: the elder is stored locally.
        RobotsTestSupport.row(list, "Ann Accept").performClick();
        // Clicking an invitation row asks for confirmation naming the elder; the positive button
        // accepts it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Confirm to monitor elder Ann Accept", ((TextView) dialog.findViewById(R.id.popup_ok_cancel_messsage_text)).getText().toString().trim());
        dialog.findViewById(R.id.popup_ok_cancel_positive_button).performClick();
        RobotsTestSupport.waitFor(() -> !RobotsTestSupport.rows(list).contains("Ann Accept") && RobotsTestSupport.rows(list).contains("Rob Reject"));
        // Acceptance writes the elder to the local database and a monitor record for U9 on the
        // server, and the row leaves the list.
        assertEquals("Ann Accept", DsmnDbDataAccess.getElder(app, "E9A").get(0).getUserDetail().getName());
        assertTrue(StandInServer.get("elders/E9A/monitor/U9") != null);

        // Reject the other: the invitation is gone.
        RobotsTestSupport.row(list, "Rob Reject").performClick();
        // The negative button rejects: afterwards neither the request nor a monitor record for E9R
        // exists on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_ok_cancel_negative_button).performClick();
        RobotsTestSupport.waitFor(() -> !RobotsTestSupport.rows(list).contains("Rob Reject"));
        assertNull(StandInServer.get("elders/E9R/requestmonitor/U9"));
        assertNull(StandInServer.get("elders/E9R/monitor/U9"));

        // Dee's invitation is withdrawn: the push, sent off the main thread, changes the list on it
        RobotsTestSupport.waitFor(() -> RobotsTestSupport.rows(list).contains("Dee Deleted"));
        // pushOffMainThread joins its thread before returning, so the broadcast has been posted
        // but the row stays until the main looper runs, which the next assertion shows.
        ElderHomeFixture.pushOffMainThread(PushCmds.ELDER_PENDING_MONITOR_USER_DELETED, "{'elder_user_id':'E9D','monitor_user_id':'U9'}", "RX-E9D", "E9D", "U9");
        assertTrue(RobotsTestSupport.rows(list).contains("Dee Deleted"));
        RobotsTestSupport.waitFor(() -> !RobotsTestSupport.rows(list).contains("Dee Deleted"));
    }

    @Test
    public void pictureWithoutCodeKeepsScannerOpenWithMessage() throws Exception {
        ElderHomeFixture.signIn(app, "U9B");
        DsmnOwnedRobotActivity robots = RobotsTestSupport.openRobots();
        // The scanner opens once the list has loaded.
        RobotsTestSupport.waitFor(() -> {
            robots.findViewById(R.id.toolbar_qrcode_image).performClick();
            return shadowOf(robots).peekNextStartedActivity() != null;
        });
        // An all-white picture holds no code, so the scanner must stay open and show
        // error_qrcode_not_found.
        Bitmap blank = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xffffffff);
        DsmnQRCodeScannerActivity scanner = scan(robots, blank);
        assertFalse(scanner.isFinishing());
        assertEquals(scanner.getString(R.string.error_qrcode_not_found),
                ((TextView) scanner.findViewById(R.id.qrcode_scanner_message)).getText().toString());
    }
}
