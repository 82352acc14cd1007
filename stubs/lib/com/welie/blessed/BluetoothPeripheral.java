// Stand-in for the blessed BLE library's BluetoothPeripheral (com.welie.blessed, not served by any registry
// here): one remote device over android.bluetooth. Connects with BluetoothDevice.connectGatt, discovers services,
// turns notifications on with setCharacteristicNotification plus the CCC descriptor, writes characteristics,
// and runs one GATT operation at a time. Every GATT callback is handled on the central's Handler, where the
// app's callback is called.
package com.welie.blessed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

public class BluetoothPeripheral {
    private static final String TAG = "BluetoothPeripheral";
    private static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final Context context;
    private final BluetoothDevice device;
    private final BluetoothCentral central;
    private final Handler handler;
    private final Set<BluetoothGattCharacteristic> notifying = new HashSet<>();
    private final Queue<Runnable> commands = new ArrayDeque<>();
    private boolean commandBusy;
    private String advertisedName;
    private BluetoothPeripheralCallback callback;
    private BluetoothGatt gatt;
    private boolean connected;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (g != gatt) return;
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    connected = true;
                    if (!gatt.discoverServices()) gatt.disconnect();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    closed(status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (g != gatt) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    gatt.disconnect();
                    return;
                }
                callback.onServicesDiscovered(BluetoothPeripheral.this);
                central.connected(BluetoothPeripheral.this);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            byte[] value = descriptor.getValue();
            handler.post(() -> {
                if (g != gatt) return;
                BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) notifying.remove(characteristic);
                    else notifying.add(characteristic);
                }
                callback.onNotificationStateUpdate(BluetoothPeripheral.this, characteristic, status);
                nextCommand();
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            handler.post(() -> {
                if (g != gatt) return;
                callback.onCharacteristicWrite(BluetoothPeripheral.this, value, characteristic, status);
                nextCommand();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            changed(g, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(g, characteristic, value);
        }
    };

    BluetoothPeripheral(Context context, BluetoothDevice device, BluetoothCentral central, Handler handler) {
        this.context = context;
        this.device = device;
        this.central = central;
        this.handler = handler;
    }

    void setAdvertisedName(String name) {
        if (name != null) advertisedName = name;
    }

    public String getName() {
        String name = device.getName();
        return name != null ? name : advertisedName;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public List<BluetoothGattService> getServices() {
        return gatt != null ? gatt.getServices() : Collections.emptyList();
    }

    public BluetoothGattService getService(UUID serviceUUID) {
        return gatt != null ? gatt.getService(serviceUUID) : null;
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGattService service = getService(serviceUUID);
        return service != null ? service.getCharacteristic(characteristicUUID) : null;
    }

    public boolean isNotifying(BluetoothGattCharacteristic characteristic) {
        return notifying.contains(characteristic);
    }

    /** Notifications, or indications when the characteristic only indicates. */
    public boolean setNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        BluetoothGattDescriptor ccc = characteristic != null ? characteristic.getDescriptor(CCC_DESCRIPTOR_UUID) : null;
        if (gatt == null || ccc == null) return false;
        byte[] value = !enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                : (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        enqueue(() -> {
            ccc.setValue(value);
            if (!gatt.setCharacteristicNotification(characteristic, enable) || !gatt.writeDescriptor(ccc)) {
                callback.onNotificationStateUpdate(this, characteristic, BluetoothGatt.GATT_FAILURE);
                nextCommand();
            }
        });
        return true;
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        // Only a missing gatt, characteristic or value is refused here. Blessed also returns false
        // when the characteristic's properties do not allow the requested write type, and this
        // stub makes no such check.
        if (gatt == null || characteristic == null || value == null) return false;
        byte[] copy = value.clone();
        enqueue(() -> {
            characteristic.setWriteType(writeType);
            characteristic.setValue(copy);
            if (!gatt.writeCharacteristic(characteristic)) {
                Log.e(TAG, "write to " + characteristic.getUuid() + " failed to start");
                nextCommand();
            }
        });
        return true;
    }

    public void cancelConnection() {
        if (gatt == null) return;
        boolean wasConnected = connected;
        gatt.disconnect();
        // No disconnect event follows an attempt that never connected.
        if (!wasConnected) closed(BluetoothGatt.GATT_SUCCESS);
    }

    void connect(BluetoothPeripheralCallback peripheralCallback) {
        if (gatt != null) return;
        callback = peripheralCallback;
        gatt = device.connectGatt(context, false, gattCallback);
        if (gatt == null) central.connectFailed(this, BluetoothGatt.GATT_FAILURE);
    }

    private void changed(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
        byte[] copy = value != null ? value.clone() : new byte[0];
        handler.post(() -> {
            if (g == gatt) callback.onCharacteristicUpdate(this, copy, characteristic, BluetoothGatt.GATT_SUCCESS);
        });
    }

    private void closed(int status) {
        if (gatt == null) return;
        gatt.close();
        gatt = null;
        notifying.clear();
        commands.clear();
        commandBusy = false;
        if (connected) {
            connected = false;
            central.disconnected(this, status);
        } else {
            central.connectFailed(this, status);
        }
    }

    /** Runs on the handler: one GATT operation at a time, the next when the last one's callback came. */
    private void enqueue(Runnable command) {
        handler.post(() -> {
            commands.add(command);
            if (!commandBusy) nextCommand();
        });
    }

    private void nextCommand() {
        Runnable command = commands.poll();
        commandBusy = command != null && gatt != null;
        if (commandBusy) command.run();
    }
}
