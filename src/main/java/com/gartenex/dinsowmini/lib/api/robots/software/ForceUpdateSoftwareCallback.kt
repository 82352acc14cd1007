/*
 * Declares a listener that receives the parsed result of a forced software update.
 */
package com.gartenex.dinsowmini.lib.api.robots.software

import com.gartenex.dinsowmini.lib.api.robots.software.data.ForceUpdateSoftwareRes

interface ForceUpdateSoftwareCallback {
    fun onForceUpdateSoftware(resObj: ForceUpdateSoftwareRes)
}
