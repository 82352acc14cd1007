/*
 * Callback for a device row's disconnect button, with the row's position.
 */
package com.gartenex.dinsowmini.adapter;

public interface DsmnMyBluetoothDeviceListAdapterListener {
    void onDisconnectButtonClicked(int position);
}
