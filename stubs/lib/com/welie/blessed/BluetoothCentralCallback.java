// Stand-in for the blessed BLE library's BluetoothCentralCallback (com.welie.blessed, not served by any registry
// here): what the central reports, on the central's Handler.
package com.welie.blessed;

public abstract class BluetoothCentralCallback {
    public void onConnectedPeripheral(BluetoothPeripheral peripheral) {
    }

    public void onConnectionFailed(BluetoothPeripheral peripheral, int status) {
    }

    public void onDisconnectedPeripheral(BluetoothPeripheral peripheral, int status) {
    }

    public void onDiscoveredPeripheral(BluetoothPeripheral peripheral) {
    }
}
