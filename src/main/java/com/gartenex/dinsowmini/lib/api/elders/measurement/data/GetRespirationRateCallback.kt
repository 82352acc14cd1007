/*
 * Declares a listener that receives one parsed respiration reading.
 */
package com.gartenex.dinsowmini.lib.api.elders.measurement.data

interface GetRespirationRateCallback {
    fun onGetRespirationRateData(resObj: GetRespirationRateRes)
}
