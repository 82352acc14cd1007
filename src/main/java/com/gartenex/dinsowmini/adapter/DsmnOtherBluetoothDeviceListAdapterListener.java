/*
 * Callback taking a row position, declared for device-row connect buttons.
 */
package com.gartenex.dinsowmini.adapter;

public interface DsmnOtherBluetoothDeviceListAdapterListener {
    void onConnectButtonClicked(int pos);
}
