package com.gartenex.dinsowmini.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.dinsowmini.host.StandInServer;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Shared steps of the robots and elder-linking job tests. */
final class RobotsTestSupport {
    static final String URL = StandInServer.shared();

    private RobotsTestSupport() {
    }

    /** A robot as the backend knows it, with its XMPP account. */
    static void seedRobot(String serial, String ownerUserId) {
        JsonObject ejb = new JsonObject();
        ejb.addProperty("ejb_user_id", serial + "@localhost");
        ejb.addProperty("ejb_pubsub_node", "node-" + serial);
        JsonObject robot = new JsonObject();
        robot.addProperty("robot_serial_no", serial);
        if (ownerUserId != null) robot.addProperty("owner_user_id", ownerUserId);
        robot.add("ejabberd", ejb);
        StandInServer.seed("robots/" + serial, robot);
    }

    /**
     * The robot list as the main screen opens it. Its window is not made visible: the screen changes
     * its lists before the posted notify, which a layout pass in between would reject.
     */
    static DsmnOwnedRobotActivity openRobots() {
        return org.robolectric.Robolectric.buildActivity(DsmnOwnedRobotActivity.class).create().start().postCreate(null).resume().get();
    }

    /** Runs the main looper until the condition holds (service callbacks arrive from OkHttp threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                if (condition.getAsBoolean()) return;
            } catch (IndexOutOfBoundsException listChangingInTheBackground) {
                // the screen's loading task refills its list while the test reads it: read again
            }
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The texts of every row of a list, one string a row. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts(adapter.getView(i, null, list), sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    static View row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            texts(v, sb);
            if (sb.toString().contains(text)) return v;
        }
        throw new AssertionError("no row with " + text + " in\n" + rows(list));
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
