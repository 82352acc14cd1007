/*
 * Checks that LocalBroadcastUtils hands a push and an entity change to a subscriber on the default
 * EventBus, and that the subscriber gets the very objects broadcast. Screen keeps each event it
 * receives in a field. The test registers it, broadcasts both events, compares identities and
 * unregisters it in finally.
 */
package com.gartenex.dinsowmini.lib.utils;

import static org.junit.Assert.assertSame;

import android.app.Application;

import com.gartenex.dinsowmini.lib.db.broadcast.EntityChangedType;
import com.gartenex.dinsowmini.lib.db.broadcast.EntityDataChanged;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.gartenex.dinsowmini.lib.push.Push;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalBroadcastUtilsTest {

    /** Subscribes the way the screens do: one handler for any Push, one for entity changes. */
    public static class Screen {
        Push push;
        EntityDataChanged change;

        /**
         * EventBus matches handlers by event type, so the anonymous Push subclass built in the
         * test reaches this handler.
         */
        @Subscribe
        public void onEvent(Push push) { this.push = push; }

        @Subscribe
        public void onEvent(EntityDataChanged change) { this.change = change; }
    }

    @Test
    public void pushSubclassAndEntityChangeReachTheScreensHandlers() {
        Screen screen = new Screen();
        // Registration has to come before broadcasting, and the finally block removes it so later
        // tests on the shared default bus don't feed this Screen.
        EventBus.getDefault().register(screen);
        try {
            Push push = new Push() {
                @Override public IPushData getDataObject() { return null; }
                @Override public void log(String tag) { }
            };
            EntityDataChanged change = EntityDataChanged.create(EntityChangedType.INSERT,
                    "dsmn_elder_notification", new HashMap<>());

            LocalBroadcastUtils.broadcastPushObject(push);
            LocalBroadcastUtils.broadcastEntityDataChanged(change);

            // These checks run right after the broadcast calls, so they pass only if delivery
            // finished before those calls returned.
            assertSame(push, screen.push);
            assertSame(change, screen.change);
        } finally {
            EventBus.getDefault().unregister(screen);
        }
    }
}
