/*
 * Holds one compile-time string constant, LOG_TAG, reachable through the companion object without
 * an instance.
 */
package com.gartenex.dinsowmini

public class AppConfig {
    companion object {
        const val LOG_TAG: String = "dinsowmini"
    }
}
