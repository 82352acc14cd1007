package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.lib.utils.ILoggable

/**
 * Push message data.
 */
interface IPushData : ILoggable {
    /**
     * @return This object translated into a push data string.
     */
    fun toDataString(): String
}
