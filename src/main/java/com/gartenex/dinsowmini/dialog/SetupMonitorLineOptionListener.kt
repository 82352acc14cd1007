/*
 * Receives a dialog's confirm or cancel; confirm passes an integer option type and two time
 * strings.
 */
package com.gartenex.dinsowmini.dialog

interface SetupMonitorLineOptionListener {
    fun onSetupMonitorLineOptionOk(
        optionType: Int,
        fromTime: String,
        toTime: String
    )

    fun onSetupMonitorLineOptionCancel()
}
