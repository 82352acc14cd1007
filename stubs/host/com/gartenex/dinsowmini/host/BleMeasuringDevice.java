/*
 * Stand-in for the Bluetooth LE measuring devices the health screen reads, which this machine lacks: the
 * "A6 BT" blood-pressure monitor, the "NC150 BT" and "My Thermometer" thermometers and the "My Oximeter" pulse
 * oximeter. Under Robolectric each advertises its name ten times a second to the scans the LE scanner's shadow holds and answers a GATT
 * connection through ShadowBluetoothDevice/ShadowBluetoothGatt: it offers its service, sees the app's writes
 * (the CCC descriptor that turns notifications on, commands) and notifies the frames the app's parsers read.
 * A6 BT, on the read-history command: a length-prefixed transfer (33-byte header, 7-byte records) in 20-byte
 * packets. NC150 BT, on its read-history command: an upload-measure-data frame 4D FE len a0 (temperature/100,
 * yy MM dd HH mm) checksum. My Thermometer: flags + IEEE 11073 FLOAT. My Oximeter: 0x81, pulse, SpO2, PI/10,
 * until the finger is lifted (pulse 255, PI 0). A disconnect command (data byte 0x04) drops the link.
 */
package com.gartenex.dinsowmini.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public final class BleMeasuringDevice implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID MICROLIFE_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID MICROLIFE_NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID MICROLIFE_WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID JUMPER_SERVICE = UUID.fromString("cdeacb80-5235-4c07-8846-93a37ee6b86d");
    private static final UUID JUMPER_NOTIFY = UUID.fromString("cdeacb81-5235-4c07-8846-93a37ee6b86d");

    private final String name;
    private final boolean microlife;
    private final List<byte[]> reading = new ArrayList<>();
    private final BluetoothDevice device;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean notifying;

    private BleMeasuringDevice(String name, String address, boolean microlife) {
        this.name = name;
        this.microlife = microlife;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this);
    }

    /** One record taken at the given time, sent in 20-byte packets once asked for the history. */
    public static BleMeasuringDevice a6BloodPressureMonitor(String address, int systolic, int diastolic, int pulse, Calendar at) {
        BleMeasuringDevice d = new BleMeasuringDevice("A6 BT", address, true);
        int month = at.get(Calendar.MONTH) + 1;
        byte[] transfer = new byte[33 + 7];
        transfer[0] = 0x4d;
        transfer[3] = (byte) (transfer.length - 4);
        transfer[6] = 7;
        transfer[7] = 1;
        byte[] record = {(byte) systolic, (byte) diastolic, (byte) pulse,
                (byte) (at.get(Calendar.DAY_OF_MONTH) | (month & 3) << 6), (byte) (at.get(Calendar.HOUR_OF_DAY) | (month >> 2) << 6),
                (byte) at.get(Calendar.MINUTE), (byte) (at.get(Calendar.YEAR) - 2000)};
        System.arraycopy(record, 0, transfer, 33, 7);
        for (int i = 0; i < transfer.length; i += 20) d.reading.add(Arrays.copyOfRange(transfer, i, Math.min(i + 20, transfer.length)));
        return d;
    }

    public static BleMeasuringDevice nc150Thermometer(String address, float celsius, Calendar at) {
        BleMeasuringDevice d = new BleMeasuringDevice("NC150 BT", address, true);
        int hundredths = Math.round(celsius * 100);
        byte[] frame = {0x4d, (byte) 0xfe, 0, 9, (byte) 0xa0, (byte) (hundredths >> 8), (byte) hundredths,
                (byte) (at.get(Calendar.YEAR) % 100), (byte) (at.get(Calendar.MONTH) + 1), (byte) at.get(Calendar.DAY_OF_MONTH),
                (byte) at.get(Calendar.HOUR_OF_DAY), (byte) at.get(Calendar.MINUTE), 0};
        for (int i = 0; i < frame.length - 1; i++) frame[frame.length - 1] += frame[i];
        d.reading.add(frame);
        return d;
    }

    /** Temperature in tenths of a degree Celsius as mantissa, exponent -1. */
    public static BleMeasuringDevice thermometer(String address, float celsius) {
        BleMeasuringDevice d = new BleMeasuringDevice("My Thermometer", address, false);
        int tenths = Math.round(celsius * 10);
        d.reading.add(new byte[] {0, (byte) tenths, (byte) (tenths >> 8), (byte) (tenths >> 16), (byte) 0xff});
        return d;
    }

    /** Sends the reading a few times while the finger is in, as the oximeter streams. */
    public static BleMeasuringDevice oximeter(String address, int spo2, int pulse, float pi) {
        BleMeasuringDevice d = new BleMeasuringDevice("My Oximeter", address, false);
        byte[] frame = {(byte) 0x81, (byte) pulse, (byte) spo2, (byte) Math.round(pi * 10)};
        d.reading.addAll(Arrays.asList(frame, frame, frame));
        return d;
    }

    /** Advertises its name ten times a second from now on: each running scan whose filters match finds it. */
    public BleMeasuringDevice advertise() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        record.write(text.length + 1);
        record.write(0x09);
        record.write(text, 0, text.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -50, System.nanoTime());
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        radio.post(new Runnable() {
            @Override
            public void run() {
                for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
                    List<ScanFilter> filters = scan.scanFilters();
                    if (scan.scanCallback() != null && (filters == null || filters.isEmpty() || filters.stream().anyMatch(f -> f.matches(result)))) {
                        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                }
                radio.postDelayed(this, 100);
            }
        });
        return this;
    }

    /** The oximeter's finger-off frame: pulse rate 255, PI 0. */
    public void liftFinger() {
        send(new byte[] {(byte) 0x81, (byte) 255, 127, 0}, 0);
    }

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        notifying = false;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(microlife ? MICROLIFE_SERVICE : JUMPER_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(microlife ? MICROLIFE_NOTIFY : JUMPER_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        if (microlife) {
            service.addCharacteristic(new BluetoothGattCharacteristic(MICROLIFE_WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                notifying = !Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(g, descriptor, status);
                if (notifying && !microlife) sendReading();
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] command = characteristic.getValue();
                app.onCharacteristicWrite(g, characteristic, status);
                if (command.length > 4 && command[3] == 8) sendReading();
                else if (command.length > 4 && command[3] == 2 && command[4] == 4) radio.postDelayed(() -> shadowOf(gatt).notifyDisconnection(device.getAddress()), 50);
            }
        });
        radio.postDelayed(() -> shadowOf(gatt).notifyConnection(device.getAddress()), 100);
    }

    private void sendReading() {
        for (int i = 0; i < reading.size(); i++) send(reading.get(i), 100L * (i + 1));
    }

    private void send(byte[] frame, long delay) {
        BluetoothGatt link = gatt;
        radio.postDelayed(() -> {
            if (link != gatt || !notifying || !shadowOf(link).isConnected()) return;
            notify.setValue(frame);
            app.onCharacteristicChanged(link, notify);
        }, delay);
    }
}
