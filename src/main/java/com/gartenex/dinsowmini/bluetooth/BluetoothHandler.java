/*
 * Runs the app's Bluetooth LE side as one shared instance on top of the blessed central: it scans,
 * connects to a watch list of devices, turns on notifications, decodes incoming packets and
 * reports everything to the rest of the app only through Context broadcasts. startScan either
 * fills the MAC-keyed watch list, so scan results connect to those addresses, or empties it, so
 * scan results are only classified by name and broadcast. After service discovery, notifications
 * are enabled. For the blood-pressure monitor and for the thermometer that exchanges checksummed
 * frames on fff1 (the framed thermometer), the notify-enabled callback then writes a
 * read-all-history command. The update callback buffers or parses the replies, answers them, and
 * schedules disconnects on the shared Handler. completeReceiveDataBleDevices, keyed by measurement
 * type, stops further measurement broadcasts and reconnects for a type until receiveDataAgain
 * clears it.
 */
package com.gartenex.dinsowmini.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.gartenex.dinsowmini.core.Logger;
import com.welie.blessed.BluetoothBytesParser;
import com.welie.blessed.BluetoothCentral;
import com.welie.blessed.BluetoothCentralCallback;
import com.welie.blessed.BluetoothPeripheral;
import com.welie.blessed.BluetoothPeripheralCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BluetoothHandler {
    private final String TAG = "BluetoothHandler";
    /**
     * Two lowercase hex digits per value. Every fixed-layout command builder emits each field
     * through this format, so a field value above 0xFF would widen its field and shift the rest of
     * the frame.
     */
    private final String HEX_STRING_FORMAT = "%02x";
    /**
     * 16-bit assigned numbers expanded into the Bluetooth base UUID.
     */
    private final static UUID DIS_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    private final static UUID MANUFACTURER_NAME_CHARACTERISTIC_UUID = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb");
    private final static UUID MODEL_NUMBER_CHARACTERISTIC_UUID = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");
    private final static UUID CTS_SERVICE_UUID = UUID.fromString("00001805-0000-1000-8000-00805f9b34fb");
    private final static UUID CURRENT_TIME_CHARACTERISTIC_UUID = UUID.fromString("00002A2B-0000-1000-8000-00805f9b34fb");
    private final static UUID BTS_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private final static UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    /**
     * Vendor service whose single notify characteristic carries both oximeter and thermometer
     * packets. The device type stored in the watch list, not the UUID, decides how a packet is
     * parsed.
     */
    private final static UUID OXIMETER_SERVICE_UUID = UUID.fromString("cdeacb80-5235-4c07-8846-93a37ee6b86d");
    private final static UUID OXIMETER_NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("cdeacb81-5235-4c07-8846-93a37ee6b86d");
    /**
     * Service shared by the blood-pressure monitor and two thermometer variants. fff1 is the
     * notify channel for the blood-pressure and framed-thermometer protocols, fff2 receives every
     * command this class writes, and fff3 is the notify channel of the other thermometer.
     */
    private final static UUID MICROLIFE_BPA6BT_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private final static UUID MICROLIFE_BPA6BT_NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private final static UUID MICROLIFE_BPA6BT_WRITE_DATA_CHARACTERISTIC_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private final static UUID THERMOMETER_FR100_NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    /**
     * Values of the ConnectionStatus extra sent with BROADCAST_ACTION_DEVICE_CONNECTION.
     */
    public final static int BLUETOOTH_DEVICE_DISCONNECTED = 0;
    public final static int BLUETOOTH_DEVICE_CONNECTED = 1;
    /**
     * These strings double as device types in BluetoothBleDevice and as keys of
     * completeReceiveDataBleDevices, so all three uses must agree exactly; the comparisons use
     * case-sensitive equals.
     */
    public final static String MEASUREMENT_TYPE_TEMPERATURE = "temperature";
    public final static String MEASUREMENT_TYPE_SPO2 = "spo2";
    public final static String MEASUREMENT_TYPE_BLOOD_PRESSURE = "bloodpressure";
    /**
     * Broadcast actions and extra keys form this class's whole outward interface; receivers must
     * register for these exact action strings. The two MeasurementType extra keys share one value.
     */
    public final static String BROADCAST_ACTION_DEVICE_CONNECTION = "com.gartenex.dinsowmini.bluetooth.handler.device.connection";
    public final static String BROADCAST_ACTION_DEVICE_CONNECTION_EXTRA_CONNECTION_STATUS = "ConnectionStatus";
    public final static String BROADCAST_ACTION_DEVICE_CONNECTION_EXTRA_DEVICE_TYPE = "BluetoothDeviceType";
    public final static String BROADCAST_ACTION_MEASUREMENT = "com.gartenex.dinsowmini.bluetooth.handler.device.measurement";
    public final static String BROADCAST_ACTION_MEASUREMENT_EXTRA_MEASUREMENT_TYPE = "MeasurementType";
    public final static String BROADCAST_ACTION_MEASUREMENT_EXTRA_THERMOMETER = "Thermometer";
    public final static String BROADCAST_ACTION_MEASUREMENT_EXTRA_THERMOMETER_NC150BT = "Thermometer_NC150BT";
    public final static String BROADCAST_ACTION_MEASUREMENT_EXTRA_OXIMETER = "Oximeter";
    public final static String BROADCAST_ACTION_MEASUREMENT_EXTRA_BLOOD_PRESSURE = "BloodPressure";
    public final static String BROADCAST_ACTION_SCAN = "com.gartenex.dinsowmini.bluetooth.handler.device.scan";
    public final static String BROADCAST_ACTION_SCAN_EXTRA_DEVICE = "BluetoothDevice";
    public final static String BROADCAST_ACTION_DEVICE_COMPLETE_RECEIVE_DATA = "com.gartenex.dinsowmini.bluetooth.handler.device.data.complete";
    public final static String BROADCAST_ACTION_DEVICE_COMPLETE_RECEIVE_DATA_EXTRA_MEASUREMENT_TYPE = "MeasurementType";
    public final static String BROADCAST_ACTION_DEVICE_COMPLETE_RECEIVE_DATA_EXTRA_DEVICE_MAC_ADDRESS = "DeviceMacAddress";
    /**
     * Advertised names that decide the device type in discovery mode. They are compared
     * case-insensitively after trimming, and both thermometer names map to the temperature type.
     */
    private final static String JUMPER_THERMOMETER_DEVICE_NAME = "my thermometer";
    private final static String JUMPER_OXIMETER_DEVICE_NAME = "my oximeter";
    private final static String MICROLIFE_BLOOD_PRESSURE_DEVICE_NAME = "a6 bt";
    private final static String MICROLIFE_THERMOMETER_DEVICE_NAME = "nc150 bt";
    /**
     * Wait of eight seconds after a directed scan starts before the framed thermometer may be
     * connected; see startScan.
     */
    private final static long delayedTimeForConnectNC150BT = 1000 * 8;
    /**
     * First byte of every command frame. The two fields below are the device bytes of the two
     * command families, and all three are summed into the checksums.
     */
    private static int MICROLIFE_COMMAND_HEADER = 0x4D;
    private static int MICROLIFE_A6_BT_COMMAND_DEVICE = 0xFF;
    private static int MICROLIFE_NC150_BT_COMMAND_DEVICE = 0xFE;
    /**
     * Application context handed in by getInstance; used for every broadcast.
     */
    private Context context;
    private BluetoothCentral central;
    private static BluetoothHandler instance = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the instance. All timed command writes, reports and disconnects run there, in posting order
     * for equal delays.
     */
    private Handler handler = new Handler();
    /**
     * True between a startScan and the next stopScan, so central.stopScan is only called while a
     * scan is running.
     */
    private Boolean scanning = false;
    /**
     * Address of the framed thermometer in the current watch list, or empty. It is read when the
     * delayed allow-connect timer fires, not when the timer is posted.
     */
    private String nc150BtMacAddress = "";
    /**
     * Separate handler so the framed thermometer's pending disconnect can be cancelled with
     * removeCallbacks without touching the other jobs queued on handler.
     */
    private Handler nc150DisconnectHandler = new Handler();
    /**
     * The pending disconnect-and-report job for the framed thermometer; replaced on every upload
     * message.
     */
    private Runnable nc150BtDisconnectedRunnable = null;
    /**
     * True while nc150BtDisconnectedRunnable is queued; cleared when the job runs or is cancelled.
     */
    private boolean nc150BtDisconnectJobRunning = false;
    /**
     * One shared measurement object. Each upload message is imported into it, and the pending job
     * broadcasts whatever it holds when it runs. The field is never replaced in this class, so the
     * same object is reused across sessions.
     */
    private NC150BTMeasurement nc150BTMeasurementData = new NC150BTMeasurement();
    /**
     * Watch list keyed by MAC address. When empty, onDiscoveredPeripheral runs in discovery mode;
     * when non-empty, only these addresses are connected. Entries also carry the connection flags
     * and the receive buffer.
     */
    private Hashtable<String, BluetoothBleDevice> bluetoothBleDevices = new Hashtable<>();
    /**
     * Keyed by measurement type, with a MAC address as value. A type present here blocks
     * measurement broadcasts and reconnects for every device of that type, whatever its address.
     */
    private Hashtable<String, String> completeReceiveDataBleDevices = new Hashtable<>();
    /**
     * Peripherals currently connected, keyed by MAC, so that stopScan and startScan can cancel
     * them.
     */
    private Hashtable<String, BluetoothPeripheral> connectedPeripherals = new Hashtable<>();

    // Callback for peripherals
    private final BluetoothPeripheralCallback peripheralCallback = new BluetoothPeripheralCallback() {

        // Enables notifications once services are known. The oximeter characteristic and one of
        // fff1 or fff3 can all be enabled on the same peripheral. The result of each enable
        // arrives later in onNotificationStateUpdate, which starts the command exchange.
        @Override
        public void onServicesDiscovered(BluetoothPeripheral peripheral) {
            Logger.d(TAG, "BluetoothPeripheralCallback_onServicesDiscovered", "discovered services");

            // Log all discovered services and their characteristics
            List<BluetoothGattService> serviceList = peripheral.getServices();
            for (BluetoothGattService service : serviceList) {
                Logger.d(TAG, "BluetoothPeripheralCallback_onServicesDiscovered", String.format("service uuid: %s", service.getUuid().toString()));
                List<BluetoothGattCharacteristic> gattCharacteristicList = service.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristicList) {
                    Logger.d(TAG, "BluetoothPeripheralCallback_onServicesDiscovered", String.format("service characteristic uuid: %s", gattCharacteristic.getUuid().toString()));
                }
            }

            //Obtain oximeter / thermometer.
            if (peripheral.getService(OXIMETER_SERVICE_UUID) != null) {
                Logger.d(TAG, "BluetoothPeripheralCallback_onServicesDiscovered", "found oximeter / thermometer service uuid");
                BluetoothGattCharacteristic oximeterDatChar = peripheral.getCharacteristic(OXIMETER_SERVICE_UUID, OXIMETER_NOTIFY_CHARACTERISTIC_UUID);
                peripheral.setNotify(oximeterDatChar, true);
            }

            // Obtain Microlife service.
            if (peripheral.getService(MICROLIFE_BPA6BT_SERVICE_UUID) != null) {
                Logger.d(TAG, "BluetoothPeripheralCallback_onServicesDiscovered", "found microlife bpa6bt service uuid");
                // Obtain Microlife BP A6 BT notify.
                if (peripheral.getCharacteristic(MICROLIFE_BPA6BT_SERVICE_UUID, MICROLIFE_BPA6BT_NOTIFY_CHARACTERISTIC_UUID) != null) {
                    Logger.d(TAG, "BluetoothPeripheralCallback_onServicesDiscovered", "set microlife bpa6bt notify uuid");
                    BluetoothGattCharacteristic characteristicData = peripheral.getCharacteristic(MICROLIFE_BPA6BT_SERVICE_UUID, MICROLIFE_BPA6BT_NOTIFY_CHARACTERISTIC_UUID);
                    peripheral.setNotify(characteristicData, true);
                } else if (peripheral.getCharacteristic(MICROLIFE_BPA6BT_SERVICE_UUID, THERMOMETER_FR100_NOTIFY_CHARACTERISTIC_UUID) != null) {
                    Logger.d(TAG, "BluetoothPeripheralCallback_onServicesDiscovered", "set thermometer fr200 notify uuid");
                    BluetoothGattCharacteristic characteristicData = peripheral.getCharacteristic(MICROLIFE_BPA6BT_SERVICE_UUID, THERMOMETER_FR100_NOTIFY_CHARACTERISTIC_UUID);
                    peripheral.setNotify(characteristicData, true);
                }
            }
        }

        // Runs after each setNotify completes. A successful enable of fff1 on a connected
        // watch-list device starts an exchange. The blood-pressure monitor gets a read-all-history
        // command after 1000 ms, and the framed thermometer gets its own version after 500 ms;
        // both are written to fff2.
        @Override
        public void onNotificationStateUpdate(BluetoothPeripheral peripheral, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (peripheral.isNotifying(characteristic)) {
                    Logger.d(TAG, "BluetoothPeripheralCallback_onNotificationStateUpdate", String.format("SUCCESS: Notify set to 'on' for %s of '%s'", characteristic.getUuid(), peripheral.getName()));
                    // The device type comes from the watch-list entry and the name from the live
                    // peripheral; both must match before any command is sent.
                    if (bluetoothBleDevices.containsKey(peripheral.getAddress()) == true) {
                        BluetoothBleDevice bluetoothBleDevice = bluetoothBleDevices.get(peripheral.getAddress());
                        Logger.d(TAG, "BluetoothPeripheralCallback_onNotificationStateUpdate", "device type: " + bluetoothBleDevice.getDeviceType());
                        // The characteristic check means enabling the oximeter notify on the same
                        // peripheral does not trigger a second command.
                        if (bluetoothBleDevice.getDeviceType().equals(MEASUREMENT_TYPE_BLOOD_PRESSURE) == true && bluetoothBleDevice.isConnected() == true && peripheral.getName().equalsIgnoreCase(MICROLIFE_BLOOD_PRESSURE_DEVICE_NAME) == true && characteristic.getUuid().toString().equals(MICROLIFE_BPA6BT_NOTIFY_CHARACTERISTIC_UUID.toString()) == true) {
                            Logger.d(TAG, "BluetoothPeripheralCallback_onNotificationStateUpdate", "send command for sync datetime and read all history data from BPM.");
                            // The command is built inside the lambda, so the date and time it
                            // carries are taken when the write runs, not when it was scheduled.
                            handler.postDelayed(() -> {
                                String readAllHistoryDataCommand = createMicrolifeA6BTReadAllHistoryDataCmd();
                                peripheral.writeCharacteristic(peripheral.getCharacteristic(MICROLIFE_BPA6BT_SERVICE_UUID, MICROLIFE_BPA6BT_WRITE_DATA_CHARACTERISTIC_UUID), HexUtils.hexStringToBytes(readAllHistoryDataCommand), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                            }, 1000);
                        }
                        else if (bluetoothBleDevice.getDeviceType().equals(MEASUREMENT_TYPE_TEMPERATURE) == true && bluetoothBleDevice.isConnected() == true && peripheral.getName().equalsIgnoreCase(MICROLIFE_THERMOMETER_DEVICE_NAME) == true && characteristic.getUuid().toString().equals(MICROLIFE_BPA6BT_NOTIFY_CHARACTERISTIC_UUID.toString()) == true) {
                            Logger.d(TAG, "BluetoothPeripheralCallback_onNotificationStateUpdate", "send command for sync datetime and read all history data from BPM.");
                            // Same pattern with a 500 ms delay; this frame carries the
                            // thermometer's device byte instead.
                            handler.postDelayed(() -> {
                                String readAllHistoryDataCommand = createMicrolifeNC150BTReadAllHistoryDataCmd();
                                peripheral.writeCharacteristic(peripheral.getCharacteristic(MICROLIFE_BPA6BT_SERVICE_UUID, MICROLIFE_BPA6BT_WRITE_DATA_CHARACTERISTIC_UUID), HexUtils.hexStringToBytes(readAllHistoryDataCommand), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                            }, 500);
                        }
                    }
                } else {
                    Logger.d(TAG, "BluetoothPeripheralCallback_onNotificationStateUpdate", String.format("SUCCESS: Notify set to 'off' for %s", characteristic.getUuid()));
                }
            } else {
                Logger.e(TAG, "BluetoothPeripheralCallback_onNotificationStateUpdate", String.format("ERROR: Changing notification state failed for %s", characteristic.getUuid()));
            }
        }

        // Reports the result of each command write; failures are only logged and nothing retries
        // the write.
        @Override
        public void onCharacteristicWrite(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicWrite", String.format("SUCCESS: Writing <%s> to <%s>", BluetoothBytesParser.bytes2String(value), characteristic.getUuid().toString()));
            } else {
                Logger.e(TAG, "BluetoothPeripheralCallback_onCharacteristicWrite", String.format("ERROR: Failed writing <%s> to <%s>", BluetoothBytesParser.bytes2String(value), characteristic.getUuid().toString()));
            }
        }

        // Dispatches each notification or read by characteristic UUID. Results leave this class
        // only as BROADCAST_ACTION_MEASUREMENT intents. They are sent only while the device's type
        // is absent from completeReceiveDataBleDevices, except the framed thermometer's upload,
        // which is broadcast from its delayed job.
        @Override
        public void onCharacteristicUpdate(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads or notifications are dropped without logging.
            if (status != BluetoothGatt.GATT_SUCCESS) return;
            UUID characteristicUUID = characteristic.getUuid();
            // The parser serves only the three informational characteristics; the measurement
            // paths hand the raw bytes to their own classes.
            BluetoothBytesParser parser = new BluetoothBytesParser(value);

            if (characteristicUUID.equals(BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
                // Battery level is one unsigned byte read from the start of the value.
                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", String.format("Received battery level %d%%", parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8)));
            } else if (characteristicUUID.equals(MANUFACTURER_NAME_CHARACTERISTIC_UUID)) {
                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", String.format("Received manufacturer: %s", parser.getStringValue(0)));
            } else if (characteristicUUID.equals(MODEL_NUMBER_CHARACTERISTIC_UUID)) {
                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", String.format("Received model number: %s", parser.getStringValue(0)));
            }
            else if (characteristicUUID.equals(OXIMETER_NOTIFY_CHARACTERISTIC_UUID)) {
                Intent broadcastIntent;
                OximeterMeasurement oximeterMeasurement;
                ThermometerMeasurement thermometerMeasurement;
                if (bluetoothBleDevices.containsKey(peripheral.getAddress()) == true) {
                    BluetoothBleDevice bluetoothBleDevice = bluetoothBleDevices.get(peripheral.getAddress());
                    if (bluetoothBleDevice.isConnected() == true) {
                        if (bluetoothBleDevice.getDeviceType().equals(MEASUREMENT_TYPE_TEMPERATURE) == true) {
                            Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", String.format("device type: %s", bluetoothBleDevice.getDeviceType()));
                            // Once the app has marked this type complete, packets are still
                            // received but no longer broadcast, and the device stays connected.
                            if (completeReceiveDataBleDevices.containsKey(bluetoothBleDevice.getDeviceType()) == false) {
                                broadcastIntent = new Intent(BROADCAST_ACTION_MEASUREMENT);
                                thermometerMeasurement = new ThermometerMeasurement(value);
                                broadcastIntent.putExtra(BROADCAST_ACTION_MEASUREMENT_EXTRA_MEASUREMENT_TYPE, MEASUREMENT_TYPE_TEMPERATURE);
                                broadcastIntent.putExtra(BROADCAST_ACTION_MEASUREMENT_EXTRA_THERMOMETER, thermometerMeasurement);
                                context.sendBroadcast(broadcastIntent);
                                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", String.format("%s", thermometerMeasurement));
                            }
                        }
                        else if (bluetoothBleDevice.getDeviceType().equals(MEASUREMENT_TYPE_SPO2) == true) {
                            oximeterMeasurement = new OximeterMeasurement(value);
                            if (completeReceiveDataBleDevices.containsKey(bluetoothBleDevice.getDeviceType()) == false) {
                                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", String.format("device type: %s", bluetoothBleDevice.getDeviceType()));
                                broadcastIntent = new Intent(BROADCAST_ACTION_MEASUREMENT);
                                broadcastIntent.putExtra(BROADCAST_ACTION_MEASUREMENT_EXTRA_MEASUREMENT_TYPE, MEASUREMENT_TYPE_SPO2);
                                broadcastIntent.putExtra(BROADCAST_ACTION_MEASUREMENT_EXTRA_OXIMETER, oximeterMeasurement);
                                context.sendBroadcast(broadcastIntent);
                                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", String.format("%s", oximeterMeasurement));
                            }
                        }
                    }
                }
            }
            else if (characteristicUUID.equals(THERMOMETER_FR100_NOTIFY_CHARACTERISTIC_UUID) == true) {
                if (bluetoothBleDevices.containsKey(peripheral.getAddress()) == true) {
                    BluetoothBleDevice bluetoothBleDevice = bluetoothBleDevices.get(peripheral.getAddress());
                    if (bluetoothBleDevice.isConnected() == true) {
                        if (bluetoothBleDevice.getDeviceType().equals(MEASUREMENT_TYPE_TEMPERATURE) == true) {
                            Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", String.format("device type: %s", bluetoothBleDevice.getDeviceType()));
                            if (completeReceiveDataBleDevices.containsKey(bluetoothBleDevice.getDeviceType()) == false) {
                                Intent broadcastIntent = new Intent(BROADCAST_ACTION_MEASUREMENT);
                                ThermometerMeasurement thermometerMeasurement = new ThermometerMeasurement(value);
                                broadcastIntent.putExtra(BROADCAST_ACTION_MEASUREMENT_EXTRA_MEASUREMENT_TYPE, MEASUREMENT_TYPE_TEMPERATURE);
                                broadcastIntent.putExtra(BROADCAST_ACTION_MEASUREMENT_EXTRA_THERMOMETER, thermometerMeasurement);
                                context.sendBroadcast(broadcastIntent);
                                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", String.format("%s", thermometerMeasurement));
                            }
                        }
                    }
                }
            }
            else if (characteristicUUID.equals(MICROLIFE_BPA6BT_NOTIFY_CHARACTERISTIC_UUID) == true) {
                if (bluetoothBleDevices.containsKey(peripheral.getAddress()) == true) {
                    BluetoothBleDevice bluetoothBleDevice = bluetoothBleDevices.get(peripheral.getAddress());
                    int totalLength;
                    if (bluetoothBleDevice.getDeviceType().equals(MEASUREMENT_TYPE_BLOOD_PRESSURE) == true) {
                        // The offsets below assume two hex characters per byte with no separators,
                        // as all the substring arithmetic requires.
                        String notifyData = HexUtils.formatHexString(value);
                        Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", String.format("data: %s", notifyData));

                        if (bluetoothBleDevice.isConnected() == true) {
                            // An empty buffer marks the first packet of a dump. The buffer is
                            // created empty on connect and cleared on disconnect.
                            if (bluetoothBleDevice.getDataBytes().size() == 0) {
                                // Eight hex characters are needed to reach the length field in
                                // bytes 2 and 3.
                                if (notifyData.length() < 8) {
                                    Logger.e(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "invalid data length.");
                                    return;
                                }
                                String totalLengthString = notifyData.substring(4, 8); // get total data length of decode.
                                totalLength = Integer.parseInt(totalLengthString, 16); //Convert hex string to int.
                                // The declared length is in bytes and counts everything after the
                                // four-byte prefix, so it is doubled to compare with counts of hex
                                // characters. Example: a declared 0x0014 gives a target of 40
                                // characters.
                                bluetoothBleDevice.setTotalLengthOfData(totalLength * 2);
                                // The first packet contributes only its characters after the
                                // prefix; for a 20-byte first packet that is 40 - 8 = 32. A packet
                                // of exactly eight characters leaves the count at the value reset
                                // on connect.
                                if (notifyData.length() > 8) {
                                    bluetoothBleDevice.setReceivedLengthOfData(notifyData.length() - 8);
                                }
                            } else {
                                // Later packets count in full. In the example, a following 4-byte
                                // packet adds 8, reaching 40 and completing the dump.
                                int receivedLength = bluetoothBleDevice.getReceivedLengthOfData();
                                receivedLength += notifyData.length();
                                bluetoothBleDevice.setReceivedLengthOfData(receivedLength);
                            }

                            // The raw bytes, prefix included, are kept so that the parse below can
                            // use offsets from the start of the dump.
                            bluetoothBleDevice.writeDataBytes(value);

                            // Completion needs an exact match. A count that passes the target
                            // never triggers the parse or the disconnect sequence.
                            if (bluetoothBleDevice.getReceivedLengthOfData() == bluetoothBleDevice.getTotalLengthOfData()) {
                                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "received data complete.");
                                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "try to clear history data in BPM.");

                                // Clear command, disconnect command and cancelConnection are
                                // staggered at 500, 1000 and 2000 ms, so each runs after the one
                                // before. They are queued before parsing, so they still run if the
                                // parse below returns early.
                                handler.postDelayed(() -> {
                                    String clearAllHistoryDataCommand = createMicrolifeA6BTClearAllHistoryCmd();
                                    peripheral.writeCharacteristic(peripheral.getCharacteristic(MICROLIFE_BPA6BT_SERVICE_UUID, MICROLIFE_BPA6BT_WRITE_DATA_CHARACTERISTIC_UUID), HexUtils.hexStringToBytes(clearAllHistoryDataCommand), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                                }, 500);
                                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "try disconnect bluetooth from BPM");
                                handler.postDelayed(() -> {
                                    String disconnectBluetoothCommand = createMicrolifeA6BTDisconnectBluetoothCmd();
                                    peripheral.writeCharacteristic(peripheral.getCharacteristic(MICROLIFE_BPA6BT_SERVICE_UUID, MICROLIFE_BPA6BT_WRITE_DATA_CHARACTERISTIC_UUID), HexUtils.hexStringToBytes(disconnectBluetoothCommand), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                                }, 1000);
                                // Drops the link from this side after the disconnect command;
                                // onDisconnectedPeripheral then empties the buffer.
                                handler.postDelayed(() -> {
                                    central.cancelConnection(peripheral);
                                }, 2000);

                                // Whole dump as hex for offset-based slicing; the offsets below
                                // are in characters, two per byte.
                                String dataBytesString = HexUtils.formatHexString(bluetoothBleDevice.getDataBytesAsArray());
                                String stringOfLengthMeasurement, stringOfMeasurement;
                                int lengthOfMeasurement;
                                int totalMeasurement;
                                int lengthOfBP6ATRecord = 14;
                                int lengthOfHeader = 66;
                                int beginMeasurementPosition;
                                int endMeasurementPosition;
                                // Twenty-four characters are needed to reach the count fields
                                // sliced next.
                                if (dataBytesString.length() < 24) {
                                    Logger.e(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "invalid data length.");
                                    return;
                                }
                                // Characters 10 to 24 are bytes 5 to 11. Within that slice,
                                // characters 2 to 4 are byte 6, logged as the number of
                                // measurements, and characters 4 to 6 are byte 7, the count used
                                // to locate the last record.
                                stringOfMeasurement = dataBytesString.substring(10, 24);
                                stringOfLengthMeasurement = stringOfMeasurement.substring(2, 4);
                                stringOfMeasurement = stringOfMeasurement.substring(4, 6);
                                lengthOfMeasurement = Integer.parseInt(stringOfLengthMeasurement, 16);
                                totalMeasurement = Integer.parseInt(stringOfMeasurement, 16);
                                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", String.format("no. of measurement: %d", lengthOfMeasurement));
                                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", String.format("total measurement: %d", totalMeasurement));
                                // A count of zero broadcasts nothing. Otherwise the last record
                                // follows a 66-character (33-byte) header and the earlier
                                // 14-character (7-byte) records: for a count of 3, begin = 66 + 2
                                // * 14 = 94 and end = 108.
                                if (totalMeasurement > 0) {
                                    beginMeasurementPosition = lengthOfHeader + (totalMeasurement - 1) * lengthOfBP6ATRecord;
                                    endMeasurementPosition = beginMeasurementPosition + lengthOfBP6ATRecord;
                                    // Rejects a count that points past the received data, before
                                    // substring could throw.
                                    if (endMeasurementPosition > dataBytesString.length()) {
                                        Logger.e(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "invalid measurement count.");
                                        return;
                                    }
                                    dataBytesString = dataBytesString.substring(beginMeasurementPosition, endMeasurementPosition);
                                    Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", String.format("last measurement record: %s", dataBytesString));
                                    // Only the newest record is broadcast; earlier records in the
                                    // dump are not.
                                    if (completeReceiveDataBleDevices.containsKey(bluetoothBleDevice.getDeviceType()) == false) {
                                        Intent broadcastIntent = new Intent(BROADCAST_ACTION_MEASUREMENT);
                                        A6BTMeasurement a6BTMeasurement = new A6BTMeasurement(HexUtils.hexStringToBytes(dataBytesString));
                                        broadcastIntent.putExtra(BROADCAST_ACTION_MEASUREMENT_EXTRA_MEASUREMENT_TYPE, MEASUREMENT_TYPE_BLOOD_PRESSURE);
                                        broadcastIntent.putExtra(BROADCAST_ACTION_MEASUREMENT_EXTRA_BLOOD_PRESSURE, a6BTMeasurement);
                                        context.sendBroadcast(broadcastIntent);
                                        Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", String.format("%s", a6BTMeasurement));
                                    }
                                }
                            }
                        } else {
                            Logger.e(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "device is not connect.");
                        }
                    }
                    else if (bluetoothBleDevice.getDeviceType().equals(MEASUREMENT_TYPE_TEMPERATURE) == true){
                        String notifyData = HexUtils.formatHexString(value);
                        Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", String.format("data: %s", notifyData));
                        // Eight characters cover the prefix whose length field getCorrectLength
                        // reads.
                        if (notifyData.length() < 8) {
                            Logger.e(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "invalid data length.");
                            return;
                        }
                        // Frame length in characters, derived from the declared length; see
                        // getCorrectLength for the arithmetic.
                        int lengthOfString = getCorrectLength(notifyData);
                        Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "length correct = " + lengthOfString);
                        // Twelve characters is the smallest frame: the prefix plus command and
                        // checksum, with no data. A declared length larger than the packet is
                        // rejected here, before substring could throw.
                        if (lengthOfString < 12 || lengthOfString > notifyData.length()) {
                            Logger.e(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "invalid data length.");
                            return;
                        }
                        String receiveChecksumString, calcChecksumString;
                        // The checksum is read at the declared end of the frame, so any characters
                        // beyond it in the packet are ignored.
                        receiveChecksumString = notifyData.substring(lengthOfString - 2, lengthOfString);
                        // The checksum is recomputed over every field except itself. Both sides
                        // are parsed to integers, so the uppercase result of calcChecksum still
                        // matches a lowercase received value.
                        calcChecksumString = calcChecksum(notifyData.substring(0, 2), notifyData.substring(2, 4), notifyData.substring(4, 8), notifyData.substring(8, 10), notifyData.substring(10, lengthOfString - 2));
                        int receiveChecksum = Integer.parseInt(receiveChecksumString, 16);
                        int calcChecksum = Integer.parseInt(calcChecksumString, 16);
                        Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "receiveChecksum = " + receiveChecksumString + " (" + receiveChecksum + ")");
                        Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "calcChecksum = " + calcChecksumString + " (" + calcChecksum + ")");

                        // A frame whose checksum does not match is dropped without a reply.
                        if (receiveChecksum == calcChecksum) {
                            String macAddressString;
                            // Command byte at characters 8 to 10. Only 0xa0 and 0xa1 are acted on;
                            // frames with other commands pass the checksum and are then ignored.
                            int cmd = Integer.parseInt(notifyData.substring(8, 10), 16);
                            Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "cmd = " + cmd);

                            // The payload runs from after the command byte up to, but not
                            // including, the checksum byte of the declared frame.
                            String dataString = notifyData.substring(10, lengthOfString - 2);
                            Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "data = " + dataString);

                            if (cmd == 0xa0) {
                                // 0xa0: upload measure data message
                                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "upload measure data message.");
                                // The upload is imported into the shared measurement; what it
                                // holds when the disconnect job runs is what gets reported.
                                nc150BTMeasurementData.importHexString(dataString);
                                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", String.format("%s", nc150BTMeasurementData));
                                // Acknowledges the upload after 100 ms with command 0x81 and no
                                // data.
                                handler.postDelayed(() -> {
                                    String replyUploadMeasureDataMsg = createMicrolifeNC150BTReplyUploadMeasureDataMsg();
                                    peripheral.writeCharacteristic(peripheral.getCharacteristic(MICROLIFE_BPA6BT_SERVICE_UUID, MICROLIFE_BPA6BT_WRITE_DATA_CHARACTERISTIC_UUID), HexUtils.hexStringToBytes(replyUploadMeasureDataMsg), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                                },100);
                                // Debounce: each new upload cancels the pending disconnect, so the
                                // session ends 1500 ms after the last upload message, however many
                                // arrive.
                                if (nc150BtDisconnectJobRunning == true)
                                {
                                    nc150DisconnectHandler.removeCallbacks(nc150BtDisconnectedRunnable);
                                    nc150BtDisconnectJobRunning = false;
                                }
                                // The job writes the disconnect command, then 1000 ms later
                                // broadcasts the measurement and cancels the connection, so the
                                // result is reported about 2.5 s after the last upload.
                                nc150BtDisconnectedRunnable = () -> {
                                    String disconnectBluetoothCommand = createMicrolifeNC150BTDisconnectBluetoothCmd();
                                    peripheral.writeCharacteristic(peripheral.getCharacteristic(MICROLIFE_BPA6BT_SERVICE_UUID, MICROLIFE_BPA6BT_WRITE_DATA_CHARACTERISTIC_UUID), HexUtils.hexStringToBytes(disconnectBluetoothCommand), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                                    handler.postDelayed(() -> {
                                        Intent broadcastIntent = new Intent(BROADCAST_ACTION_MEASUREMENT);
                                        broadcastIntent.putExtra(BROADCAST_ACTION_MEASUREMENT_EXTRA_MEASUREMENT_TYPE, MEASUREMENT_TYPE_TEMPERATURE);
                                        broadcastIntent.putExtra(BROADCAST_ACTION_MEASUREMENT_EXTRA_THERMOMETER_NC150BT, nc150BTMeasurementData);
                                        context.sendBroadcast(broadcastIntent);
                                        Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", String.format("send result: %s", nc150BTMeasurementData));
                                        central.cancelConnection(peripheral);
                                    },1000);
                                    // The flag is cleared once the disconnect is written. The
                                    // broadcast still pending on handler is outside
                                    // nc150DisconnectHandler, so a later upload cannot cancel it.
                                    nc150BtDisconnectJobRunning = false;
                                };
                                // Posted on nc150DisconnectHandler so that removeCallbacks above
                                // can find it.
                                nc150DisconnectHandler.postDelayed(nc150BtDisconnectedRunnable, 1500);
                                nc150BtDisconnectJobRunning = true;
                            }
                            else if (cmd == 0xa1) {
                                // 0xa1: device info message
                                int macAddressLength = 6;
                                int workModeLength = 1;
                                int batteryVoltageLength = 1;
                                // At least the MAC and work-mode bytes, 14 characters, must be
                                // present before slicing.
                                if (dataString.length() < macAddressLength * 2 + workModeLength * 2) {
                                    Logger.e(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "invalid device info length.");
                                    return;
                                }
                                macAddressString = dataString.substring(0, macAddressLength * 2);
                                String workModeString = dataString.substring(macAddressLength * 2, macAddressLength * 2 + workModeLength * 2);
                                String batteryVoltageString = dataString.substring(dataString.length() - (batteryVoltageLength * 2));
                                int workMode = Integer.parseInt(workModeString, 16);
                                int batteryVoltage = Integer.parseInt(batteryVoltageString, 16);
                                // Logged as (raw + 100) / 100; a raw byte of 200 logs 3.0.
                                float adjbatteryVoltage = (float) (batteryVoltage + 100) / 100;
                                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "device info message.");
                                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "mac address: "+macAddressString);
                                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "work mode: "+workMode);
                                Logger.d(TAG, "BluetoothPeripheralCallback_onCharacteristicUpdate", "battery voltage: "+adjbatteryVoltage);
                                // Replies after 500 ms with either the MAC or the current time,
                                // depending on the work mode, then sends the read-all-history
                                // command at 1000 ms. The time is read when the reply runs.
                                handler.postDelayed(() -> {
                                    Date deviceDateTime = new Date(System.currentTimeMillis());
                                    String replyMacAddressOrTimeMsg = createMicrolifeNC150BTReplyMacAddressOrTime(workMode, macAddressString, deviceDateTime);
                                    peripheral.writeCharacteristic(peripheral.getCharacteristic(MICROLIFE_BPA6BT_SERVICE_UUID, MICROLIFE_BPA6BT_WRITE_DATA_CHARACTERISTIC_UUID), HexUtils.hexStringToBytes(replyMacAddressOrTimeMsg), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                                },500);
                                handler.postDelayed(() -> {
                                    String readAllHistoryDataCommand = createMicrolifeNC150BTReadAllHistoryDataCmd();
                                    peripheral.writeCharacteristic(peripheral.getCharacteristic(MICROLIFE_BPA6BT_SERVICE_UUID, MICROLIFE_BPA6BT_WRITE_DATA_CHARACTERISTIC_UUID), HexUtils.hexStringToBytes(readAllHistoryDataCommand), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                                }, 1000);
                            }
                        }
                    }
                }
            }
        }
    };

    // Callback for central
    private final BluetoothCentralCallback bluetoothCentralCallback = new BluetoothCentralCallback() {

        // Acts only on watch-list devices not already marked connected, so a repeated callback
        // does not broadcast again. It marks the device connected, clears the connecting flag set
        // in onDiscoveredPeripheral, broadcasts the connected status and resets the receive state
        // for the two fff1 devices.
        @Override
        public void onConnectedPeripheral(BluetoothPeripheral peripheral) {
            Logger.d(TAG, "BluetoothCentralCallback_onConnectedPeripheral", String.format("connected to '%s'", peripheral.getName()));
            if (bluetoothBleDevices.containsKey(peripheral.getAddress()) == true) {
                BluetoothBleDevice bluetoothBleDevice = bluetoothBleDevices.get(peripheral.getAddress());
                if (bluetoothBleDevice.isConnected() == false) {
                    bluetoothBleDevice.setConnected(true);
                    bluetoothBleDevice.setConnecting(false);
                    Intent broadcastIntent = new Intent(BROADCAST_ACTION_DEVICE_CONNECTION);
                    broadcastIntent.putExtra(BROADCAST_ACTION_DEVICE_CONNECTION_EXTRA_DEVICE_TYPE, bluetoothBleDevice.getDeviceType());
                    broadcastIntent.putExtra(BROADCAST_ACTION_DEVICE_CONNECTION_EXTRA_CONNECTION_STATUS, BLUETOOTH_DEVICE_CONNECTED);
                    context.sendBroadcast(broadcastIntent);
                    // Stored by address so that stopScan and startScan can cancel the connection
                    // later.
                    if (connectedPeripherals.containsKey(peripheral.getAddress()) == false) {
                        connectedPeripherals.put(peripheral.getAddress(), peripheral);
                    }

                    // Resetting here, before notifications are enabled, means the first fff1
                    // packet finds an empty buffer and reads the length prefix.
                    if (bluetoothBleDevice.getDeviceType().equals(MEASUREMENT_TYPE_BLOOD_PRESSURE) == true && bluetoothBleDevice.getDeviceName().equalsIgnoreCase(MICROLIFE_BLOOD_PRESSURE_DEVICE_NAME) == true) {
                        bluetoothBleDevice.setTotalLengthOfData(0);
                        bluetoothBleDevice.setReceivedLengthOfData(0);
                        bluetoothBleDevice.createDataBytes();
                    }
                    else if (bluetoothBleDevice.getDeviceType().equals(MEASUREMENT_TYPE_TEMPERATURE) == true && bluetoothBleDevice.getDeviceName().equalsIgnoreCase(MICROLIFE_THERMOMETER_DEVICE_NAME) == true){
                        bluetoothBleDevice.setTotalLengthOfData(0);
                        bluetoothBleDevice.setReceivedLengthOfData(0);
                        bluetoothBleDevice.createDataBytes();
                    }
                }
            }
        }

        // Clearing both flags lets the next scan result for this address start a new connection
        // attempt in onDiscoveredPeripheral.
        @Override
        public void onConnectionFailed(BluetoothPeripheral peripheral, int status) {
            Logger.e(TAG, "BluetoothCentralCallback_onConnectionFailed", String.format("connection '%s' failed with status %d", peripheral.getName(), status));
            if (bluetoothBleDevices.containsKey(peripheral.getAddress()) == true)
            {
                BluetoothBleDevice bluetoothBleDevice = bluetoothBleDevices.get(peripheral.getAddress());
                bluetoothBleDevice.setConnected(false);
                bluetoothBleDevice.setConnecting(false);
            }
        }

        // Removes the peripheral from connectedPeripherals. If the device had been marked
        // connected, it clears that flag, empties the receive state of the two fff1 devices, and
        // broadcasts the disconnected status for any of the three measurement types.
        @Override
        public void onDisconnectedPeripheral(final BluetoothPeripheral peripheral, final int status) {
            Logger.d(TAG, "BluetoothCentralCallback_onDisconnectedPeripheral", String.format("disconnected '%s' with status %d", peripheral.getName(), status));
            if (bluetoothBleDevices.containsKey(peripheral.getAddress()) == true)
            {
                if (connectedPeripherals.containsKey(peripheral.getAddress()) == true){
                    connectedPeripherals.remove(peripheral.getAddress());
                }
                BluetoothBleDevice bluetoothBleDevice = bluetoothBleDevices.get(peripheral.getAddress());
                // The isConnected check keeps a disconnect that follows a failed or unfinished
                // connection from being broadcast.
                if (bluetoothBleDevice.isConnected() == true) {
                    bluetoothBleDevice.setConnected(false);
                    if (bluetoothBleDevice.getDeviceType().equals(MEASUREMENT_TYPE_BLOOD_PRESSURE) == true) {
                        if (bluetoothBleDevice.getDeviceName().equalsIgnoreCase(MICROLIFE_BLOOD_PRESSURE_DEVICE_NAME) == true) {
                            bluetoothBleDevice.clearDataBytes();
                            bluetoothBleDevice.setTotalLengthOfData(0);
                            bluetoothBleDevice.setReceivedLengthOfData(0);
                        }
                        Intent broadcastIntent = new Intent(BROADCAST_ACTION_DEVICE_CONNECTION);
                        broadcastIntent.putExtra(BROADCAST_ACTION_DEVICE_CONNECTION_EXTRA_DEVICE_TYPE, bluetoothBleDevice.getDeviceType());
                        broadcastIntent.putExtra(BROADCAST_ACTION_DEVICE_CONNECTION_EXTRA_CONNECTION_STATUS, BLUETOOTH_DEVICE_DISCONNECTED);
                        context.sendBroadcast(broadcastIntent);
                    } else if (bluetoothBleDevice.getDeviceType().equals(MEASUREMENT_TYPE_TEMPERATURE) == true) {
                        if (bluetoothBleDevice.getDeviceName().equalsIgnoreCase(MICROLIFE_THERMOMETER_DEVICE_NAME) == true){
                            bluetoothBleDevice.clearDataBytes();
                            bluetoothBleDevice.setTotalLengthOfData(0);
                            bluetoothBleDevice.setReceivedLengthOfData(0);
                        }
                        Intent broadcastIntent = new Intent(BROADCAST_ACTION_DEVICE_CONNECTION);
                        broadcastIntent.putExtra(BROADCAST_ACTION_DEVICE_CONNECTION_EXTRA_DEVICE_TYPE, bluetoothBleDevice.getDeviceType());
                        broadcastIntent.putExtra(BROADCAST_ACTION_DEVICE_CONNECTION_EXTRA_CONNECTION_STATUS, BLUETOOTH_DEVICE_DISCONNECTED);
                        context.sendBroadcast(broadcastIntent);
                    } else if (bluetoothBleDevice.getDeviceType().equals(MEASUREMENT_TYPE_SPO2) == true) {
                        Intent broadcastIntent = new Intent(BROADCAST_ACTION_DEVICE_CONNECTION);
                        broadcastIntent.putExtra(BROADCAST_ACTION_DEVICE_CONNECTION_EXTRA_DEVICE_TYPE, bluetoothBleDevice.getDeviceType());
                        broadcastIntent.putExtra(BROADCAST_ACTION_DEVICE_CONNECTION_EXTRA_CONNECTION_STATUS, BLUETOOTH_DEVICE_DISCONNECTED);
                        context.sendBroadcast(broadcastIntent);
                    }
                }
            }
        }

        // Scan results arrive here repeatedly. With an empty watch list the callback only
        // classifies named devices and broadcasts them. With a watch list it connects to listed
        // addresses that are idle, allowed and of a type not yet complete.
        @Override
        public void onDiscoveredPeripheral(BluetoothPeripheral peripheral) {
            String peripheralName = "";
            if (peripheral.getName() != null) {
                peripheralName = peripheral.getName().trim();
            }

            Logger.d(TAG, "BluetoothCentralCallback_onDiscoveredPeripheral", String.format("Found peripheral '%s', mac address: %s", peripheralName, peripheral.getAddress()));
            // Discovery mode. Unnamed peripherals are skipped because the type comes only from the
            // name.
            if (bluetoothBleDevices.size() == 0 && peripheral.getName() != null) {
                String deviceType = "";
                if (peripheralName.equalsIgnoreCase(MICROLIFE_BLOOD_PRESSURE_DEVICE_NAME)) {
                    deviceType = MEASUREMENT_TYPE_BLOOD_PRESSURE;
                } else if (peripheralName.equalsIgnoreCase(JUMPER_THERMOMETER_DEVICE_NAME) == true) {
                    deviceType = MEASUREMENT_TYPE_TEMPERATURE;
                } else if (peripheralName.equalsIgnoreCase(JUMPER_OXIMETER_DEVICE_NAME) == true) {
                    deviceType = MEASUREMENT_TYPE_SPO2;
                } else if (peripheralName.equalsIgnoreCase(MICROLIFE_THERMOMETER_DEVICE_NAME) == true){
                    deviceType = MEASUREMENT_TYPE_TEMPERATURE;
                }

                // An empty type means no name matched; such devices are logged and not broadcast.
                if (deviceType.isEmpty() == false) {
                    Intent broadcastIntent = new Intent(BROADCAST_ACTION_SCAN);
                    // A fresh descriptor carrying only name, address and type.
                    BluetoothBleDevice bluetoothBleDevice = new BluetoothBleDevice();
                    bluetoothBleDevice.setDeviceName(peripheralName);
                    bluetoothBleDevice.setDeviceMacAddress(peripheral.getAddress());
                    bluetoothBleDevice.setDeviceType(deviceType);
                    broadcastIntent.putExtra(BROADCAST_ACTION_SCAN_EXTRA_DEVICE, bluetoothBleDevice);
                    context.sendBroadcast(broadcastIntent);
                }
                else {
                    Logger.w(TAG, "BluetoothCentralCallback_onDiscoveredPeripheral", String.format("Not support peripheral '%s', mac address: %s", peripheral.getName(), peripheral.getAddress()));
                }
            } else if (bluetoothBleDevices.containsKey(peripheral.getAddress()) == true) {
                BluetoothBleDevice bluetoothBleDevice = bluetoothBleDevices.get(peripheral.getAddress());
                // A completed type blocks reconnection for every device of that type until
                // receiveDataAgain is called.
                if (completeReceiveDataBleDevices.containsKey(bluetoothBleDevice.getDeviceType()) == false) {
                    // Scan results keep arriving while a connection is pending. Setting connecting
                    // before connectPeripheral stops a second connect call for the same device.
                    if (bluetoothBleDevice.isConnected() == false && bluetoothBleDevice.isConnecting() == false) {
                        // Stays false for the framed thermometer until the startScan timer fires.
                        if (bluetoothBleDevice.isAllowConnect() == false) {
                            return;
                        }
                        Logger.d(TAG, "BluetoothCentralCallback_onDiscoveredPeripheral", "connect device type: " + bluetoothBleDevice.getDeviceType() + ", name: " + bluetoothBleDevice.getDeviceName());
                        bluetoothBleDevice.setConnecting(true);
                        central.connectPeripheral(peripheral, peripheralCallback);
                    }
                }
                else {
                    Logger.w(TAG, "BluetoothCentralCallback_onDiscoveredPeripheral", String.format("Peripheral '%s', mac address: %s has complete receive data.", peripheral.getName(), peripheral.getAddress()));
                }
            }
        }
    };

    /**
     * Private, so instances come only from getInstance. The central is given a Handler bound to
     * the creating thread's looper.
     */
    private BluetoothHandler(final Context context)
    {
        this.context = context;
        central = new BluetoothCentral(this.context, bluetoothCentralCallback, new Handler());
    }

    /**
     * Synchronized so that two threads cannot both create the instance. Only the first caller's
     * context is used, converted to the application context; later contexts are ignored.
     */
    public static synchronized BluetoothHandler getInstance(final Context context)
    {
        if (instance == null)
        {
            instance = new BluetoothHandler(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Two modes, chosen by whether the list is empty. A non-empty list becomes the watch list and
     * starts an address-filtered scan. An empty list clears the watch list and starts an
     * unfiltered scan in discovery mode.
     */
    public void startScan(List<BluetoothBleDevice> bluetoothBleDevices, Hashtable<String, String> completeReceiveDataBluetoothBleDevices)
    {
        if (bluetoothBleDevices.size() > 0) {
            nc150BtMacAddress = "";
            central.startPairingPopupHack();
            // The previous watch list and completed types are discarded, and every current
            // connection is cancelled, before the new list is loaded.
            this.bluetoothBleDevices.clear();
            this.completeReceiveDataBleDevices.clear();
            for (Map.Entry<String, BluetoothPeripheral> connectedPeripheral : connectedPeripherals.entrySet()){
                connectedPeripheral.getValue().cancelConnection();
            }
            connectedPeripherals.clear();
            List<String> macAddressList = new ArrayList<>();
            String[] macAddresses;
            boolean isT150btMonitoreDevice = false;
            for (BluetoothBleDevice bluetoothBleDevice : bluetoothBleDevices)
            {
                // Each entry is copied with only type, name, address and manufacturer, so no state
                // held by the caller's objects carries over. With duplicate addresses, the last
                // entry stays in the map.
                BluetoothBleDevice device = new BluetoothBleDevice();
                device.setDeviceType(bluetoothBleDevice.getDeviceType());
                device.setDeviceName(bluetoothBleDevice.getDeviceName());
                device.setDeviceMacAddress(bluetoothBleDevice.getDeviceMacAddress());
                device.setDeviceManufacturer(bluetoothBleDevice.getDeviceManufacturer());
                this.bluetoothBleDevices.put(device.getDeviceMacAddress(), device);
                macAddressList.add(device.getDeviceMacAddress());
                // The framed thermometer starts blocked. If the list holds several, only the last
                // address is kept for the timer below.
                if (bluetoothBleDevice.getDeviceName().equalsIgnoreCase(MICROLIFE_THERMOMETER_DEVICE_NAME)) {
                    nc150BtMacAddress = device.getDeviceMacAddress();
                    device.setAllowConnect(false);
                    isT150btMonitoreDevice = true;
                }
            }

            // Copied entry by entry, so later changes to the caller's table do not reach this one.
            for (Map.Entry<String, String> entry : completeReceiveDataBluetoothBleDevices.entrySet()) {
                this.completeReceiveDataBleDevices.put(entry.getKey(), entry.getValue());
            }

            macAddresses = macAddressList.toArray(new String[macAddressList.size()]);
            // Only listed addresses are reported, which keeps onDiscoveredPeripheral in watch-list
            // mode.
            central.scanForPeripheralsWithAddresses(macAddresses);
            scanning = true;

            // The Microlife NC150 BT device may only be connected after a delay.
            if (isT150btMonitoreDevice == true) {
                // After delayedTimeForConnectNC150BT (8 s), the device found under
                // nc150BtMacAddress, read when the timer runs, is allowed to connect. Its next
                // scan result then starts the connection.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothBleDevice device = BluetoothHandler.this.bluetoothBleDevices.get(nc150BtMacAddress);
                        if (device != null) {
                            device.setAllowConnect(true);
                        }
                        Logger.d(TAG, "startScan", "allow connect to Microlife NC150 BT device.");
                    }
                }, delayedTimeForConnectNC150BT);
            }
        }
        else{
            // Emptying the watch list switches onDiscoveredPeripheral into discovery mode;
            // completeReceiveDataBleDevices is kept as it is.
            this.bluetoothBleDevices.clear();
            central.startPairingPopupHack();
            central.scanForPeripherals();
            scanning = true;
        }
    }

    /**
     * Stops the scan if one is running and cancels connections to watched devices still marked
     * connected. The watch list itself is kept, and its isConnected flags change only when
     * onDisconnectedPeripheral runs.
     */
    public void stopScan()
    {
        // scanning is set by both scan paths in startScan.
        if (scanning == true)
        {
            central.stopScan();
            scanning = false;
        }
        // Only devices with the connected flag set and a stored peripheral are cancelled, and each
        // is removed from connectedPeripherals straight away.
        if (bluetoothBleDevices.size() > 0) {
            for (Map.Entry<String, BluetoothBleDevice> bluetoothBleDevice : bluetoothBleDevices.entrySet()) {
                if (bluetoothBleDevice.getValue().isConnected()) {
                    if (connectedPeripherals.containsKey(bluetoothBleDevice.getKey()) == true){
                        BluetoothPeripheral peripheral = connectedPeripherals.get(bluetoothBleDevice.getKey());
                        if (peripheral != null) {
                            peripheral.cancelConnection();
                        }
                        connectedPeripherals.remove(bluetoothBleDevice.getKey());
                    }
                }
            }
        }
    }

    /**
     * Marks a measurement type as done and announces it once. A repeat call for the same type is
     * ignored and keeps the first MAC address. From then on, measurement broadcasts and reconnects
     * for that type stop.
     */
    public void setDeviceCompleteReceiveData(String deviceType, String deviceMacAddress)
    {
        if (completeReceiveDataBleDevices.containsKey(deviceType) == false) {
            completeReceiveDataBleDevices.put(deviceType, deviceMacAddress);
            Intent broadcastIntent = new Intent(BROADCAST_ACTION_DEVICE_COMPLETE_RECEIVE_DATA);
            broadcastIntent.putExtra(BROADCAST_ACTION_DEVICE_COMPLETE_RECEIVE_DATA_EXTRA_MEASUREMENT_TYPE, deviceType);
            broadcastIntent.putExtra(BROADCAST_ACTION_DEVICE_COMPLETE_RECEIVE_DATA_EXTRA_DEVICE_MAC_ADDRESS, deviceMacAddress);
            context.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Lets a type be received again by removing its completed mark; a type not present is a no-op.
     * A listed device of that type reconnects on its next scan result while scanning continues.
     */
    public void receiveDataAgain(String deviceType)
    {
        if (completeReceiveDataBleDevices.containsKey(deviceType) == true) {
            completeReceiveDataBleDevices.remove(deviceType);
        }
    }

    /**
     * Builds the read-all-history command with the current local date and time. Every field is one
     * byte written as two lowercase hex digits, and each date part is its decimal value re-emitted
     * in hex, so minute 45 goes out as 2d.
     */
    private String createMicrolifeA6BTReadAllHistoryDataCmd(){
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date currentDateTime = new Date();
        String dateTimeString = dateTimeFormat.format(currentDateTime);
        String year = dateTimeString.substring(2, 4);//two-digit year
        String month = dateTimeString.substring(4, 6);//two-digit month (01 = January)
        String day = dateTimeString.substring(6, 8);//two-digit day of month (01 through 31)
        String hour = dateTimeString.substring(8, 10);//two-digit hour (00 through 23)
        String minute = dateTimeString.substring(10, 12);//two-digit minute (00 through 59)
        String second = dateTimeString.substring(12, 14);//two-digit second (00through 59)

        int intYear = Integer.parseInt(year, 10);
        int intMonth = Integer.parseInt(month, 10);
        int intDay = Integer.parseInt(day,10);
        int intHour = Integer.parseInt(hour, 10);
        int intMinute = Integer.parseInt(minute, 10);
        int intSecond = Integer.parseInt(second, 10);

        int device_id= MICROLIFE_A6_BT_COMMAND_DEVICE;
        int cmd_id=0;
        int data_len=0x08;
        int data=0x00;

        String commandHeader = String.format(HEX_STRING_FORMAT, MICROLIFE_COMMAND_HEADER);
        String deviceId = String.format(HEX_STRING_FORMAT, device_id);
        String commandId = String.format(HEX_STRING_FORMAT, cmd_id);
        String dataLength = String.format(HEX_STRING_FORMAT, data_len);
        String dataHex = String.format(HEX_STRING_FORMAT, data);
        String y = String.format(HEX_STRING_FORMAT, intYear);
        String m = String.format(HEX_STRING_FORMAT, intMonth);
        String d = String.format(HEX_STRING_FORMAT, intDay);
        String h = String.format(HEX_STRING_FORMAT, intHour);
        String min = String.format(HEX_STRING_FORMAT, intMinute);
        String s = String.format(HEX_STRING_FORMAT, intSecond);

        // The checksum is the sum of every field value, keeping its last two hex digits, which is
        // the low byte. The header and device bytes alone sum past 0xFF, so the sum always has at
        // least three digits and is always cut.
        String commandCheckSum = Integer.toHexString(MICROLIFE_COMMAND_HEADER + device_id + cmd_id + data_len + data + intYear + intMonth + intDay + intHour + intMinute + intSecond);
        if (commandCheckSum.length() > 2){
            commandCheckSum = commandCheckSum.substring(commandCheckSum.length() - 2, commandCheckSum.length());
        }
        String cmd = String.format("%s%s%s%s%s%s%s%s%s%s%s%s", commandHeader, deviceId, commandId, dataLength, dataHex, y, m, d, h, min, s, commandCheckSum);
        Logger.d(TAG, "createMicrolifeA6BTReadAllHistoryDataCmd", "microlife cmd msg: " + cmd);
        return cmd;
    }

    /**
     * Disconnect command without date fields. Checksum 0x4D + 0xFF + 0x00 + 0x02 + 0x04 = 0x152,
     * cut to 52, so the frame is 4dff00020452.
     */
    private String createMicrolifeA6BTDisconnectBluetoothCmd(){
        int device_id= MICROLIFE_A6_BT_COMMAND_DEVICE;
        int cmd_id=0;
        int data_len=0x02;
        int data=0x04;
        String commandHeader = String.format(HEX_STRING_FORMAT, MICROLIFE_COMMAND_HEADER);
        String deviceId = String.format(HEX_STRING_FORMAT, device_id);
        String commandId = String.format(HEX_STRING_FORMAT, cmd_id);
        String dataLength = String.format(HEX_STRING_FORMAT, data_len);
        String dataHex = String.format(HEX_STRING_FORMAT, data);
        String commandCheckSum = Integer.toHexString(MICROLIFE_COMMAND_HEADER + device_id + cmd_id + data_len + data);
        if (commandCheckSum.length() > 2){
            commandCheckSum = commandCheckSum.substring(commandCheckSum.length() - 2, commandCheckSum.length());
        }
        String cmd = String.format("%s%s%s%s%s%s", commandHeader, deviceId, commandId, dataLength, dataHex, commandCheckSum);
        Logger.d(TAG, "createMicrolifeA6BTDisconnectBluetoothCmd", "microlife cmd msg: " + cmd);
        return cmd;
    }

    /**
     * Same layout with data byte 0x03: 0x4D + 0xFF + 0x02 + 0x03 = 0x151, giving 4dff00020351.
     */
    private String createMicrolifeA6BTClearAllHistoryCmd(){
        int device_id= MICROLIFE_A6_BT_COMMAND_DEVICE;
        int cmd_id=0;
        int data_len=0x02;
        int data=0x03;
        String commandHeader = String.format(HEX_STRING_FORMAT, MICROLIFE_COMMAND_HEADER);
        String deviceId = String.format(HEX_STRING_FORMAT, device_id);
        String commandId = String.format(HEX_STRING_FORMAT, cmd_id);
        String dataLength = String.format(HEX_STRING_FORMAT, data_len);
        String dataHex = String.format(HEX_STRING_FORMAT, data);
        String commandCheckSum = Integer.toHexString(MICROLIFE_COMMAND_HEADER + device_id + cmd_id + data_len + data);
        if (commandCheckSum.length() > 2){
            commandCheckSum = commandCheckSum.substring(commandCheckSum.length() - 2, commandCheckSum.length());
        }
        String cmd = String.format("%s%s%s%s%s%s", commandHeader, deviceId, commandId, dataLength, dataHex, commandCheckSum);
        Logger.d(TAG, "createMicrolifeA6BTClearAllHistoryCmd", "microlife cmd msg: " + cmd);
        return cmd;
    }

    /**
     * Same as the blood-pressure read-all command but with device byte 0xFE and data byte 0x01. It
     * is built when the write runs, so the embedded time is current.
     */
    private String createMicrolifeNC150BTReadAllHistoryDataCmd(){
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date currentDateTime = new Date();
        String dateTimeString = dateTimeFormat.format(currentDateTime);
        String year = dateTimeString.substring(2, 4);//two-digit year
        String month = dateTimeString.substring(4, 6);//two-digit month (01 = January)
        String day = dateTimeString.substring(6, 8);//two-digit day of month (01 through 31)
        String hour = dateTimeString.substring(8, 10);//two-digit hour (00 through 23)
        String minute = dateTimeString.substring(10, 12);//two-digit minute (00 through 59)
        String second = dateTimeString.substring(12, 14);//two-digit second (00through 59)

        int intYear = Integer.parseInt(year, 10);
        int intMonth = Integer.parseInt(month, 10);
        int intDay = Integer.parseInt(day,10);
        int intHour = Integer.parseInt(hour, 10);
        int intMinute = Integer.parseInt(minute, 10);
        int intSecond = Integer.parseInt(second, 10);

        int device_id= MICROLIFE_NC150_BT_COMMAND_DEVICE;
        int cmd_id=0;
        int data_len=0x08;
        int data=0x01;

        String commandHeader = String.format(HEX_STRING_FORMAT, MICROLIFE_COMMAND_HEADER);
        String deviceId = String.format(HEX_STRING_FORMAT, device_id);
        String commandId = String.format(HEX_STRING_FORMAT, cmd_id);
        String dataLength = String.format(HEX_STRING_FORMAT, data_len);
        String dataHex = String.format(HEX_STRING_FORMAT, data);
        String y = String.format(HEX_STRING_FORMAT, intYear);
        String m = String.format(HEX_STRING_FORMAT, intMonth);
        String d = String.format(HEX_STRING_FORMAT, intDay);
        String h = String.format(HEX_STRING_FORMAT, intHour);
        String min = String.format(HEX_STRING_FORMAT, intMinute);
        String s = String.format(HEX_STRING_FORMAT, intSecond);

        String commandCheckSum = Integer.toHexString(MICROLIFE_COMMAND_HEADER + device_id + cmd_id + data_len + data + intYear + intMonth + intDay + intHour + intMinute + intSecond);
        if (commandCheckSum.length() > 2){
            commandCheckSum = commandCheckSum.substring(commandCheckSum.length() - 2, commandCheckSum.length());
        }
        String cmd = String.format("%s%s%s%s%s%s%s%s%s%s%s%s", commandHeader, deviceId, commandId, dataLength, dataHex, y, m, d, h, min, s, commandCheckSum);
        Logger.d(TAG, "createMicrolifeNC150BTReadAllHistoryDataCmd", "microlife cmd msg: " + cmd);
        return cmd;
    }

    /**
     * Thermometer disconnect: 0x4D + 0xFE + 0x02 + 0x04 = 0x151, so the frame is 4dfe00020451.
     */
    private String createMicrolifeNC150BTDisconnectBluetoothCmd(){
        int device_id= MICROLIFE_NC150_BT_COMMAND_DEVICE;
        int cmd_id=0;
        int data_len=0x02;
        int data=0x04;
        String commandHeader = String.format(HEX_STRING_FORMAT, MICROLIFE_COMMAND_HEADER);
        String deviceId = String.format(HEX_STRING_FORMAT, device_id);
        String commandId = String.format(HEX_STRING_FORMAT, cmd_id);
        String dataLength = String.format(HEX_STRING_FORMAT, data_len);
        String dataHex = String.format(HEX_STRING_FORMAT, data);
        String commandCheckSum = Integer.toHexString(MICROLIFE_COMMAND_HEADER + device_id + cmd_id + data_len + data);
        if (commandCheckSum.length() > 2){
            commandCheckSum = commandCheckSum.substring(commandCheckSum.length() - 2, commandCheckSum.length());
        }
        String cmd = String.format("%s%s%s%s%s%s", commandHeader, deviceId, commandId, dataLength, dataHex, commandCheckSum);
        Logger.d(TAG, "createMicrolifeA6BTDisconnectBluetoothCmd", "microlife cmd msg: " + cmd);
        return cmd;
    }

    private String createMicrolifeNC150BTClearAllHistoryCmd(){
        int device_id= MICROLIFE_A6_BT_COMMAND_DEVICE;
        int cmd_id=0;
        int data_len=0x02;
        int data=0x03;
        String commandHeader = String.format(HEX_STRING_FORMAT, MICROLIFE_COMMAND_HEADER);
        String deviceId = String.format(HEX_STRING_FORMAT, device_id);
        String commandId = String.format(HEX_STRING_FORMAT, cmd_id);
        String dataLength = String.format(HEX_STRING_FORMAT, data_len);
        String dataHex = String.format(HEX_STRING_FORMAT, data);
        String commandCheckSum = Integer.toHexString(MICROLIFE_COMMAND_HEADER + device_id + cmd_id + data_len + data);
        if (commandCheckSum.length() > 2){
            commandCheckSum = commandCheckSum.substring(commandCheckSum.length() - 2, commandCheckSum.length());
        }
        String cmd = String.format("%s%s%s%s%s%s", commandHeader, deviceId, commandId, dataLength, dataHex, commandCheckSum);
        Logger.d(TAG, "createMicrolifeA6BTDisconnectBluetoothCmd", "microlife cmd msg: " + cmd);
        return cmd;
    }

    /**
     * Sums the header byte, then every two-character byte of the device, length, command and data
     * strings, and returns the low byte as two uppercase hex digits. A trailing odd character is
     * ignored. A parse failure is caught and leaves the default 00.
     */
    private String calcChecksum(String headstr, String devstr, String lengthstr, String cmdstr, String datastr)
    {
        String checkSumString = "00";
        Logger.d(TAG, "calcChecksum", "cmd = "+ cmdstr);
        Logger.d(TAG, "calcChecksum", "lengthstr = "+ lengthstr);
        Logger.d(TAG, "calcChecksum", "data= "+ datastr);
        try {
            int calcValue = 0;
            calcValue += Integer.parseInt(headstr, 16);

            String strData = devstr + lengthstr + cmdstr + datastr;
            int strLength = strData.length();
            int startIndex = 0;
            int endIndex = 2;

            while (endIndex <= strLength) {
                String subStr = strData.substring(startIndex, endIndex);
                calcValue += Integer.parseInt(subStr, 16);
                startIndex += 2;
                endIndex += 2;
            }

            // Masking keeps the low byte, and a single digit is left-padded to two.
            checkSumString = Integer.toHexString(calcValue & 0xFF);
            if (checkSumString.length() == 1){
                checkSumString = "0"+checkSumString;
            }
            Logger.d(TAG, "calcChecksum", "checksumStr = "+ checkSumString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return checkSumString.toUpperCase();
    }

    /**
     * The declared length at characters 4 to 8 counts the bytes after the four-byte prefix, so
     * adding 4 and doubling gives the frame size in characters. Example: 0002 gives (2 + 4) * 2 =
     * 12. The caller checks for eight characters first; non-hex text throws NumberFormatException.
     */
    private int getCorrectLength(final String hexstring){
        return (Integer.parseInt(hexstring.substring(1*4,2*4),16)+4)*2;
    }

    /**
     * Builds a framed-thermometer command: header 4D, device FE, a four-digit length, the command,
     * the data and the checksum. The length counts the data bytes plus the command and checksum
     * bytes. Example: command 81 with no data gives length 0002 and checksum 0x4D + 0xFE + 0x00 +
     * 0x02 + 0x81 = 0x1CE, low byte CE, so 4DFE000281CE.
     */
    public String buildCmdStringForThermo(String Cmd , String data)
    {
        String msgtype = "4D";
        String device = "FE";
        String checksumString;

        // data.length() / 2 treats the data as an even-length hex string; an odd extra character
        // is dropped from the count.
        String lengthstr = String.format("%04x", (data.length() / 2 + 1 + 1)); //data length, 2 length of char = 1 length of byte,Cmd length=1 byte

        checksumString = calcChecksum(msgtype,device,lengthstr,Cmd,data);
        String cmdstr = msgtype + device + lengthstr + Cmd + data + checksumString;

        return cmdstr;
    }

    /**
     * Acknowledgement for an upload message: command 81 with empty data, which always yields
     * 4DFE000281CE.
     */
    private String createMicrolifeNC150BTReplyUploadMeasureDataMsg(){
        String cmd = "81";
        String content="";

        String cmdstr = buildCmdStringForThermo(cmd,content);
        Logger.d(TAG, "createMicrolifeNC150BTReplyUploadMeasureDataMsg", "microlife cmd msg: " + cmdstr);
        return cmdstr;
    }

    /**
     * Reply to a device info message. Work mode 3 gets its own MAC echoed back; any other mode
     * gets the time as six uppercase hex bytes. Either content is six bytes, so the length field
     * is 0008.
     */
    public String createMicrolifeNC150BTReplyMacAddressOrTime(int workMode,String macaddress, Date datetime){
        String cmd = "01";

        String content="";
        if (workMode==3) {
            content = macaddress;
        }else {
            // Date.getYear counts years since 1900, so modulo 100 leaves the last two digits.
            // getMonth is zero-based, hence the + 1 below.
            int year = datetime.getYear();
            year %= 100;
            int month = datetime.getMonth();
            int day = datetime.getDate();
            int hour = datetime.getHours();
            int minutes = datetime.getMinutes();
            int second = datetime.getSeconds();

            content= String.format("%02X", year);
            month += 1;
            content= content + String.format("%02X", month);
            content= content + String.format("%02X", day);
            content= content + String.format("%02X", hour);
            content= content + String.format("%02X", minutes);
            content= content + String.format("%02X", second);
        }

        String cmdstr = buildCmdStringForThermo(cmd,content);
        Logger.d(TAG, "createMicrolifeNC150BTReplyMacAddressOrTime", "microlife cmd msg: " + cmdstr);
        return cmdstr;
    }
}
