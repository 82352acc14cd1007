/*
 * Maps monitor line options to integer raw values: NONE is -1 and PERMANENT is 1.
 */
package com.gartenex.dinsowmini.dialog

enum class MonitorLineOptionType(val rawValue: Int) {
    NONE(-1),
    PERMANENT(1)
}
