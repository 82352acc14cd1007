/*
 * Callback for a tapped map row, given its adapter position and type.
 */
package com.gartenex.dinsowmini.activity.usermain

interface UserMapAdapterListener {
    fun onUserMapAdapterItemClicked(position: Int, data: UserMapType)
}
