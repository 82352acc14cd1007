/*
 * Callback for a selection in an elder's notification list, given by both positions.
 */
package com.gartenex.dinsowmini.adapter;

public interface DsmnElderNotificationListAdapterListener {

    void elderNotificationListSelected(int elderPosition, int notificationPosition);

}
