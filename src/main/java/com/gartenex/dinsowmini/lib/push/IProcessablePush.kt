package com.gartenex.dinsowmini.lib.push

import android.content.Context

/**
 * Push data that can process themselves and perform actions.
 */
interface IProcessablePush {
    /**
     * Processes and performs actions on this push data.
     *
     * @param context [Context] in which the actions will be performed.
     */
    fun process(context: Context)
}
