/*
 * Receives taps on history rows, with the row's bound position and diagnostic entity.
 */
package com.gartenex.dinsowmini.activity.userhealth

import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnUserDiagnostic

interface UserHealthHistoryAdapterListener {

    fun onUserHealthHistoryAdapterItemClicked(position: Int, data: DbEntityDsmnUserDiagnostic)

}
