/*
 * Checks that push notification body texts come from the app's string resources and follow the
 * push's command or data, with Robolectric supplying the resources.
 */
package com.gartenex.dinsowmini.lib.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.gartenex.dinsowmini.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The push alert texts that depend on the push's command. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushAlertTextTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void heartRateTextFollowsHighOrLowCommand() {
        // Both pushes are the same class built with different commands, so each caption must come
        // from the command alone.
        assertEquals(app.getString(R.string.caption_notification_high_heart_rate),
                new PushElderAbnormalHeartRate(PushCmds.ELDER_HIGH_HEART_RATE).getNotificationBodyText(app));
        assertEquals(app.getString(R.string.caption_notification_low_heart_rate),
                new PushElderAbnormalHeartRate(PushCmds.ELDER_LOW_HEART_RATE).getNotificationBodyText(app));
    }

    @Test
    public void aCancelledMonitorLineIsNotToldAsSet() {
        PushElderMonitorLineCancelled cancelled = new PushElderMonitorLineCancelled();
        // The user name set on the push data fills the cancelled caption's placeholder, and the
        // expected text is formatted from the same resource with the same name.
        cancelled.getData().setUserName("Anna");
        assertEquals(app.getString(R.string.caption_notification_monitor_line_cancelled, "Anna"),
                cancelled.getNotificationBodyText(app));
    }
}
