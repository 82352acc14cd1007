/*
 * Runs VideoCallActivity against StandInServer's XMPP account and StandInRobot, which records the
 * commands and signalling it receives. Setup signs in user U26 with XMPP credentials, adds elder
 * E26 with robot R26, registers a front and a back camera, gives the media player a 3 s sound and
 * grants camera and audio permissions. Teardown destroys the activity if it is still alive, takes
 * the robot offline and closes the database. The three tests cover an outgoing call and its
 * controls, an incoming call started by a push message and answered, and an attempt to an offline
 * robot that ends with the app's message.
 */
package com.gartenex.dinsowmini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.gartenex.dinsowmini.DsmnAppObject;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.videocall.VideoCallActivity;
import com.gartenex.dinsowmini.activity.videocall.VideoCallViewModel;
import com.gartenex.dinsowmini.core.DsmnCrypto;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.host.HostDnsResolver;
import com.gartenex.dinsowmini.host.StandInRobot;
import com.gartenex.dinsowmini.host.StandInServer;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.service.DsmnFirebaseMessagingService;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A video call from the elder home's view tab to the robot, over the XMPP server and the robot stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoCallActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ActivityController<VideoCallActivity> controller;
    private VideoCallActivity activity;

    @Before
    public void signInWithAnXmppAccount() throws Exception {
        // The resolver is installed before sign-in and before any call opens a connection.
        HostDnsResolver.install();
        ElderHomeFixture.signIn(ctx, "U26");
        DsmnUser user = DsmnDbDataAccess.getUser(ctx);
        // The XMPP id is set to the user id, and the password is the account StandInServer holds
        // for that id, encrypted with DsmnCrypto before it is stored.
        user.getEjabberd().setEjbUserId("U26");
        user.getEjabberd().setEjbUserPwd(DsmnCrypto.encryptData(StandInServer.xmppAccount("U26")));
        // The changed user object is written back to the database.
        DsmnDbDataAccess.addUser(ctx, user);
        ElderHomeFixture.addElder(ctx, "E26", "R26", "U26");
        // Two cameras, index 0 facing front and index 1 facing back, give the call a camera to
        // switch to.
        Camera.CameraInfo front = new Camera.CameraInfo(), back = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
        // the ringing tone plays on the host's media player: a 3 s sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Permissions are granted on the application, so the activity finds them already held.
        Shadows.shadowOf((Application) ctx).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // Only an activity not yet destroyed is driven through pause, stop and destroy.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        // Each test ends with R26 offline, so the next one starts from a known robot state.
        StandInRobot.offline("R26");
        ElderHomeFixture.closeDatabase(ctx);
    }

    /** A normal call as the user starts it: the elder home's view tab, its video call panel. */
    private void callFromTheViewTab() throws Exception {
        // The front-camera feature is declared before the home screen opens.
        Shadows.shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        DsmnElderMainActivity home = ElderHomeFixture.openHome(ctx, "U26", "E26");
        ((TabLayout) home.findViewById(R.id.elder_tabs)).getTabAt(1).select();
        // The tab change is processed on the main looper before the video call panel on that tab
        // is clicked.
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.elder_tab_view_video_call_panel).performClick();
        // The home screen started the call screen itself; open checks that intent and creates the
        // activity from it.
        open(Shadows.shadowOf(home).getNextStartedActivity());
    }

    private void open(Intent started) {
        assertEquals(VideoCallActivity.class.getName(), started.getComponent().getClassName());
        // The controller is kept so tearDown can finish the lifecycle.
        controller = Robolectric.buildActivity(VideoCallActivity.class, started);
        activity = controller.setup().get();
    }

    /** ElderHomeFixture.waitFor for up to 15 s: XMPP log-in and signalling take a few seconds. */
    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        // Up to three rounds of ElderHomeFixture.waitFor; the first round that reports true ends
        // the loop, and false is returned only after all three fail.
        for (int i = 0; i < 3; i++) {
            if (ElderHomeFixture.waitFor(condition)) return true;
        }
        return false;
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private int imageOf(int id) {
        // Returns the resource id the ImageView's drawable was created from, which is how icon
        // changes are checked.
        return Shadows.shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean robotGot(String command) throws InterruptedException {
        // True once any command StandInRobot recorded for R26 starts with the given prefix.
        return until(() -> StandInRobot.commands("R26").stream().anyMatch(c -> c.startsWith(command)));
    }

    @Test
    public void aCallToTheRobotConnectsAndItsControlsWork() throws Exception {
        StandInRobot.online("R26");
        callFromTheViewTab();
        // The view model comes from the activity's own provider, so it is the instance the
        // activity uses.
        VideoCallViewModel vm = new ViewModelProvider(activity).get(VideoCallViewModel.class);
        // Connected means the status is CONNECTED and the loading panel is gone; the robot must
        // also have received an invite.
        assertTrue(until(() -> vm.getCallStatus().getValue() == VideoCallViewModel.VideoCallStatusType.CONNECTED
                && activity.findViewById(R.id.videocall_loading_panel).getVisibility() == View.GONE));
        assertTrue(StandInRobot.peers("R26").contains("invite"));

        // Tapping the remote video shows the call controls, including hang-up.
        tap(R.id.videocall_remote_surface);
        assertTrue(until(() -> activity.findViewById(R.id.videocall_hangup_image).getVisibility() == View.VISIBLE));

        tap(R.id.videocall_audio_input_status_image);
        assertTrue(until(() -> imageOf(R.id.videocall_audio_input_status_image) == R.drawable.ic_mic_off_white_24dp));

        AudioManager audio = ctx.getSystemService(AudioManager.class);
        // The speaker is on at first; once a wired headset is listed as an output device, tapping
        // the output control shows the headset icon and turns the speaker off.
        assertTrue(audio.isSpeakerphoneOn());
        Shadows.shadowOf(audio).setOutputDevices(List.of(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        tap(R.id.videocall_audio_output_type_image);
        assertTrue(until(() -> imageOf(R.id.videocall_audio_output_type_image) == R.drawable.ic_headset_mic_white_24dp));
        assertFalse(audio.isSpeakerphoneOn());

        tap(R.id.videocall_camera_type_image);
        // Switching camera turns off front-facing use in the peer connection.
        assertTrue(until(() -> !vm.getPeerConnection().isUseFrontFacingCamera()));

        tap(R.id.videocall_local_surface);
        // Tapping the local preview swaps the two feeds.
        assertTrue(until(vm::isSwappedFeeds));

        tap(R.id.videocall_motor_left_imageview);
        // A motor tap reaches the robot as a pad command; only the prefix is checked.
        assertTrue(robotGot("pad type=3"));

        // a monitor line: drawn, confirmed, saved on the service and sent to the robot
        tap(R.id.videocall_setup_monitor_line_image);
        assertTrue(until(() -> activity.getSupportFragmentManager().findFragmentByTag("setup_monitor_line_options") != null));
        DialogFragment options = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("setup_monitor_line_options");
        // Confirming the options dialog enters line set-up, showing the confirm control and the
        // line panel.
        options.requireView().findViewById(R.id.ok_button).performClick();
        assertTrue(until(() -> activity.findViewById(R.id.videocall_confirm_setup_monitor_line_image).getVisibility() == View.VISIBLE));
        // The panel needs a width before markers can be placed on it.
        assertTrue(until(() -> activity.findViewById(R.id.videocall_line_panel).getWidth() > 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the markers are placed 250 ms after the panel shows
        tap(R.id.videocall_confirm_setup_monitor_line_image);
        // Confirming sends a line command to the robot, saves the line under the elder on the
        // service and hides the panel.
        assertTrue(robotGot("line "));
        assertTrue(until(() -> StandInServer.getJson("elders/E26/line") != null
                && activity.findViewById(R.id.videocall_line_panel).getVisibility() == View.GONE));
        // The set-up control's background then marks that a line is saved.
        assertEquals(R.drawable.bg_circle_blue_no_border, Shadows.shadowOf(
                activity.findViewById(R.id.videocall_setup_monitor_line_image).getBackground()).getCreatedFromResId());

        // the saved line shown again turns the robot's head to it
        tap(R.id.videocall_setup_monitor_line_image);
        // With a saved line, opening set-up again sends a head move to the robot.
        assertTrue(robotGot("move-head type=1"));
        tap(R.id.videocall_cancel_setup_monitor_line_image);

        tap(R.id.videocall_hangup_image);
        // Hang-up finishes the activity and sends bye to the robot.
        assertTrue(until(() -> activity.isFinishing() && StandInRobot.peers("R26").contains("bye")));
    }

    @Test
    public void aCallTheRobotStartsRingsAndIsAnswered() throws Exception {
        StandInRobot.online("R26");
        // StandInRobot is set to call U26 once ready; the push below opens the screen that
        // receives that call.
        StandInRobot.callWhenReady("R26", "U26", 20000);
        // the robot's call push (11016) as the FCM host delivers it, the app in front
        DsmnAppObject.getInstance().setAppForegrounded(true);
        Map<String, String> push = new HashMap<>();
        push.put("pushid", "P26");
        push.put("robot_serial_no", "R26");
        push.put("elder_user_id", "E26");
        push.put("user_id", "U26");
        push.put("content", "{\"cmd\":11016,\"sender\":{\"device_type\":\"robot\",\"user_id\":\"R26\",\"send_dt\":"
                + "\"2026-12-17T01:00:00.000Z\"},\"data\":{\"robot_serial_no\":\"R26\",\"elder_user_id\":\"E26\",\"user_id\":\"U26\"}}");
        // The service is created by Robolectric and handed the push directly, and it starts the
        // call screen from the application context, which is where the test looks for the started
        // intent.
        Robolectric.setupService(DsmnFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("robot", push, null));
        // A one-element array lets the polling lambda keep the intent it finds.
        // getNextStartedActivity removes that intent, so it must be saved on the first hit.
        Intent[] started = new Intent[1];
        assertTrue(until(() -> (started[0] = Shadows.shadowOf((Application) ctx).getNextStartedActivity()) != null));
        open(started[0]);
        VideoCallViewModel vm = new ViewModelProvider(activity).get(VideoCallViewModel.class);
        // An incoming call waits in RINGING with the answer control visible.
        assertTrue(until(() -> vm.getCallStatus().getValue() == VideoCallViewModel.VideoCallStatusType.RINGING
                && activity.findViewById(R.id.videocall_loading_answer_image).getVisibility() == View.VISIBLE));
        ImageView answer = activity.findViewById(R.id.videocall_loading_answer_image);
        assertNotNull(answer.getDrawable());
        // the answer control stands on the screen beside the hang-up control, neither covering the other
        View hangup = activity.findViewById(R.id.videocall_loading_hangup_image);
        // Positions are read only after a layout pass has given the answer control a width.
        assertTrue(until(() -> answer.getWidth() > 0 && !answer.isLayoutRequested()));
        int screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        for (View control : new View[] {answer, hangup}) {
            // Each control lies within the display width.
            assertTrue(control.getLeft() >= 0 && control.getRight() <= screenWidth);
        }
        // The two controls' horizontal ranges do not overlap.
        assertTrue(answer.getRight() <= hangup.getLeft() || hangup.getRight() <= answer.getLeft());
        tap(R.id.videocall_loading_answer_image);
        // Answering connects the call, and the robot then receives an ok.
        assertTrue(until(() -> vm.getCallStatus().getValue() == VideoCallViewModel.VideoCallStatusType.CONNECTED));
        assertTrue(until(() -> StandInRobot.peers("R26").contains("ok")));
    }

    @Test
    public void aRobotOfflineEndsTheAttemptWithTheAppsMessage() throws Exception {
        // The robot is offline before the call starts, so the attempt never reaches it.
        StandInRobot.offline("R26");
        callFromTheViewTab();
        TextView status = activity.findViewById(R.id.videocall_loading_text);
        // The status text is passed as the assertion message, so a failure shows what the screen
        // said.
        assertTrue(status.getText().toString(), until(
                () -> status.getText().toString().equals(ctx.getString(R.string.caption_robot_offline))));
        // The activity then finishes by itself, and no invite was sent to the robot.
        assertTrue(until(activity::isFinishing));
        assertFalse(StandInRobot.peers("R26").contains("invite"));
    }
}
