// Stand-in for the blessed BLE library's BluetoothCentral (com.welie.blessed, not served by any registry here):
// a small working central over android.bluetooth. Scans with the adapter's LE scanner (all devices or only
// given addresses), keeps one BluetoothPeripheral per address and reports to the app's callback on its Handler.
package com.welie.blessed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothCentral {
    private static final String TAG = "BluetoothCentral";
    private final Context context;
    private final BluetoothCentralCallback callback;
    private final Handler callbackHandler;
    private final BluetoothAdapter adapter;
    private final Map<String, BluetoothPeripheral> peripherals = new HashMap<>();
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String advertisedName = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            callbackHandler.post(() -> callback.onDiscoveredPeripheral(peripheralFor(device, advertisedName)));
        }

        // A failed scan is only logged here and the app's callback hears nothing of it, whereas
        // blessed reports the failure to the app through onScanFailed.
        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "scan failed with error " + errorCode);
        }
    };

    public BluetoothCentral(Context context, BluetoothCentralCallback callback, Handler handler) {
        this.context = context;
        this.callback = callback;
        this.callbackHandler = handler;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager != null ? manager.getAdapter() : null;
    }

    public void scanForPeripherals() {
        startScan(null);
    }

    public void scanForPeripheralsWithAddresses(String[] addresses) {
        List<ScanFilter> filters = new ArrayList<>();
        for (String address : addresses) {
            filters.add(new ScanFilter.Builder().setDeviceAddress(address).build());
        }
        startScan(filters);
    }

    private void startScan(List<ScanFilter> filters) {
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            Log.e(TAG, "bluetooth is off or missing, not scanning");
            return;
        }
        stopScan();
        scanner = adapter.getBluetoothLeScanner();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(filters, settings, scanCallback);
    }

    public void stopScan() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    public void connectPeripheral(BluetoothPeripheral peripheral, BluetoothPeripheralCallback peripheralCallback) {
        peripheral.connect(peripheralCallback);
    }

    public void cancelConnection(BluetoothPeripheral peripheral) {
        peripheral.cancelConnection();
    }

    /** A short classic discovery, so that a pairing request a device makes shows in front of the app. */
    public void startPairingPopupHack() {
        if (adapter != null && adapter.isEnabled()) {
            adapter.startDiscovery();
            callbackHandler.postDelayed(adapter::cancelDiscovery, 1000);
        }
    }

    private BluetoothPeripheral peripheralFor(BluetoothDevice device, String advertisedName) {
        BluetoothPeripheral peripheral = peripherals.get(device.getAddress());
        if (peripheral == null) {
            peripheral = new BluetoothPeripheral(context, device, this, callbackHandler);
            peripherals.put(device.getAddress(), peripheral);
        }
        peripheral.setAdvertisedName(advertisedName);
        return peripheral;
    }

    void connected(BluetoothPeripheral peripheral) {
        callback.onConnectedPeripheral(peripheral);
    }

    void connectFailed(BluetoothPeripheral peripheral, int status) {
        callback.onConnectionFailed(peripheral, status);
    }

    void disconnected(BluetoothPeripheral peripheral, int status) {
        callback.onDisconnectedPeripheral(peripheral, status);
    }
}
