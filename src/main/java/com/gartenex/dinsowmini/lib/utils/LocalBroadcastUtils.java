package com.gartenex.dinsowmini.lib.utils;

import com.gartenex.dinsowmini.lib.db.broadcast.EntityDataChanged;
import com.gartenex.dinsowmini.lib.push.Push;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands pushes and database changes to the open screens through the default EventBus. Each
 * subscriber runs on the posting thread, so screens post view work to the main looper themselves.
 * A push reaches every onEvent(Push) subscriber whatever its subclass.
 */
public class LocalBroadcastUtils {

    public static void broadcastPushObject(Push push) {
        EventBus.getDefault().post(push);
    }

    public static void broadcastEntityDataChanged(EntityDataChanged entityDataChanged) {
        EventBus.getDefault().post(entityDataChanged);
    }
}
