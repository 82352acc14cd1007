package com.gartenex.dinsowmini.lib.utils

import com.gartenex.dinsowmini.lib.db.broadcast.EntityDataChanged
import com.gartenex.dinsowmini.lib.push.Push

import org.greenrobot.eventbus.EventBus

/**
 * Hands pushes and database changes to the open screens through the default EventBus. Each
 * subscriber runs on the posting thread, so screens post view work to the main looper themselves.
 * A push reaches every onEvent(Push) subscriber whatever its subclass. An object, as the Kotlin
 * pushes call it inside `with (LocalBroadcastUtils)`; static for the Java callers.
 */
object LocalBroadcastUtils {

    @JvmStatic
    fun broadcastPushObject(push: Push) {
        EventBus.getDefault().post(push)
    }

    @JvmStatic
    fun broadcastEntityDataChanged(entityDataChanged: EntityDataChanged) {
        EventBus.getDefault().post(entityDataChanged)
    }
}
