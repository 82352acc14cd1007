package com.gartenex.dinsowmini.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * This is BluetoothBleDevice Class save the information of bluetooth device
 */
public class BluetoothBleDevice implements Parcelable {
    private String deviceType = "";
    private String deviceName = "";
    private String deviceManufacturer = "";
    private String deviceMacAddress = "";
    private boolean connected = false; //information connected state
    private boolean connecting = false;
    /**
     * Callers set both counters. This class only zeroes them, in clearDataBytes and clear.
     */
    private int totalLengthOfData = 0; //total byte data
    private int receivedLengthOfData = 0; //byte data received
    /**
     * The buffer counts as usable only while dataBytesClosed is false. Writing, reading and
     * parcelling all skip it when it is null or closed.
     */
    private ByteArrayOutputStream dataBytes = null; //data byte
    private boolean dataBytesClosed = true; //close/reset dataBytes flag
    private boolean allowConnect = true; //flag for device allow to connect

    //constructor
    public BluetoothBleDevice() {

    }

    /**
     * Reads in exactly the order writeToParcel writes. Reordering either side shifts every later
     * read.
     */
    protected BluetoothBleDevice(Parcel in) {
        deviceType = in.readString();
        deviceName = in.readString();
        deviceManufacturer = in.readString();
        deviceMacAddress = in.readString();
        connected = in.readByte() != 0;
        totalLengthOfData = in.readInt();
        receivedLengthOfData = in.readInt();
        dataBytesClosed = in.readByte() != 0;

        // Flag 0 is written both for a null buffer and for a closed one, so both come back as
        // null. createDataBytes then makes a fresh buffer.
        if(in.readByte() == 0) {
            dataBytes = null;
        } else {
            //ByteArrayOutputStream needs cannot parcelable
            //use string to save it
            String strDataBytes = in.readString();
            dataBytes = new ByteArrayOutputStream();
            // "0" is the marker writeToParcel writes when encoding fails. It is read back as an
            // empty buffer.
            if(strDataBytes.equals("0")) {
                //nothing
            } else {
                byte[] bytesData = strDataBytes.getBytes(StandardCharsets.ISO_8859_1);
                dataBytes.write(bytesData, 0, bytesData.length);
            }
        }

        // These come after the variable-length buffer block because writeToParcel writes them
        // last.
        connecting = in.readByte() != 0;
        allowConnect = in.readByte() != 0;
    }

    public static final Creator<BluetoothBleDevice> CREATOR = new Creator<BluetoothBleDevice>() {
        @Override
        public BluetoothBleDevice createFromParcel(Parcel in) {
            return new BluetoothBleDevice(in);
        }

        @Override
        public BluetoothBleDevice[] newArray(int size) {
            return new BluetoothBleDevice[size];
        }
    };

    /**
     * to get device name
     *
     * @return device name
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * to set device name
     *
     * @param deviceName device name
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * to get bluetooth manufacturer
     *
     * @return bluetooth manufacturer
     */
    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    /**
     * to set bluetooth manufacturer
     *
     * @param bluetoothManufacturer bluetooth manufacturer
     */
    public void setDeviceManufacturer(String bluetoothManufacturer) {
        this.deviceManufacturer = bluetoothManufacturer;
    }

    /**
     * to get mac address of bluetooth
     *
     * @return mac address
     */
    public String getDeviceMacAddress() {
        return deviceMacAddress;
    }

    /**
     * to set mac address of bluetooth
     *
     * @param deviceMacAddress mac address of bluetooth
     */
    public void setDeviceMacAddress(String deviceMacAddress) {
        this.deviceMacAddress = deviceMacAddress;
    }

    /**
     * to get device / bluetooth type
     *
     * @return device / bluetooth type
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * to set device type name
     *
     * @param deviceType device type name
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(Locale.ENGLISH,"device type: %s, name: %s, mac address: %s",
                deviceType, deviceName, deviceMacAddress);
    }

    /**
     * to get the information the device was connected state
     *
     * @return true if device connected, false otherwise
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * to set connected state
     *
     * @param connected true if it was connected / false if it was disconnected
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * to get total length of received data
     *
     * @return total length of data
     */
    public int getTotalLengthOfData() {
        return totalLengthOfData;
    }

    /**
     * to set total length of received data
     *
     * @param totalLengthOfData total length of data
     */
    public void setTotalLengthOfData(int totalLengthOfData) {
        this.totalLengthOfData = totalLengthOfData;
    }

    /**
     * get data (byte array) of received
     *
     * @return byte array of data
     */
    public ByteArrayOutputStream getDataBytes() {
        return dataBytes;
    }

    /**
     * to create dataBytes
     */
    public void createDataBytes() {
        // A new buffer is made only if none exists or the current one is closed. An open buffer
        // keeps its contents, so calling this twice loses no received data.
        if(dataBytes != null) {
            if(dataBytesClosed) {
                dataBytes = new ByteArrayOutputStream();
                dataBytesClosed = false;
            }
        } else {
            dataBytes = new ByteArrayOutputStream();
            dataBytesClosed = false;
        }
    }

    /**
     * write byte array to dataBytes
     *
     * @param newBytesData new byte array data to write (add) into dataBytes
     */
    public void writeDataBytes(byte[] newBytesData) {
        // When no buffer is open, data is silently dropped, so call createDataBytes first.
        if(dataBytes != null && !dataBytesClosed) {
            dataBytes.write(newBytesData, 0, newBytesData.length);
        }
    }

    /**
     * get data as byte array
     *
     * @return byte array of data
     */
    public byte[] getDataBytesAsArray() {
        // Returns null, not an empty array, when no buffer is open. Otherwise it returns a copy
        // that later writes do not change.
        if(dataBytes != null && !dataBytesClosed) {
            return dataBytes.toByteArray();
        } else {
            return null;
        }
    }

    /**
     * reset / close dataBytes
     */
    public void clearDataBytes() {
        if(dataBytes != null && !dataBytesClosed) {
            // ByteArrayOutputStream.close has no effect, so reset is what empties the data. The
            // closed state exists only in dataBytesClosed.
            dataBytes.reset();
            try {
                dataBytes.close();
                dataBytesClosed = true;
            } catch (IOException e) {
            }
        }

        //and reset total and received
        totalLengthOfData = 0;
        receivedLengthOfData = 0;
    }

    /**
     * to get received length of data
     *
     * @return length of received data
     */
    public int getReceivedLengthOfData() {
        return receivedLengthOfData;
    }

    /**
     * to set length of received data
     *
     * @param receivedLengthOfData length of received data
     */
    public void setReceivedLengthOfData(int receivedLengthOfData) {
        this.receivedLengthOfData = receivedLengthOfData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.deviceType);
        parcel.writeString(this.deviceName);
        parcel.writeString(this.deviceManufacturer);
        parcel.writeString(this.deviceMacAddress);
        parcel.writeByte((byte) (this.connected ? 1 : 0));
        parcel.writeInt(this.totalLengthOfData);
        parcel.writeInt(this.receivedLengthOfData);
        parcel.writeByte((byte) (this.dataBytesClosed ? 1 : 0));

        if(dataBytes == null) {
            parcel.writeByte((byte) 0);
        } else if (dataBytesClosed) {
            parcel.writeByte((byte) 0);
        } else {
            //ByteArrayOutputStream needs cannot parcelable
            //use string to save it
            parcel.writeByte((byte) 1);

            try {
                // ISO-8859-1 maps every byte to one char and back, and is always supported on the
                // Java platform, so the "0" fallback is reached only if this call throws.
                String strDataBytes = dataBytes.toString(StandardCharsets.ISO_8859_1.name());
                parcel.writeString(strDataBytes);
            } catch (UnsupportedEncodingException e) {
                parcel.writeString("0");
            }
        }

        parcel.writeByte((byte) (this.connecting ? 1 : 0));
        parcel.writeByte((byte) (this.allowConnect ? 1 : 0));
    }

    /**
     * to clear entire object (clear all properties in object)
     */
    public void clear() {
        // Returns the object to its defaults, except that dataBytes keeps the closed stream rather
        // than null. createDataBytes treats both the same way.
        deviceType = "";
        deviceName = "";
        deviceManufacturer = "";
        deviceMacAddress = "";
        connected = false;
        connecting = false;

        if(dataBytes != null && !dataBytesClosed) {
            dataBytes.reset();
            try {
                dataBytes.close();
                dataBytesClosed = true;
            } catch (IOException e) {
            }
        }

        totalLengthOfData = 0;
        receivedLengthOfData = 0;
        // allowConnect returns to true, its initial value.
        allowConnect = true;
    }

    /**
     * to set connecting state
     *
     * @param connecting true if connecting / false if no connection / not [re]connecting
     */
    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    /**
     * to get connecting state
     *
     * @return true if connecting / false if no connection / not [re]connecting
     */
    public boolean isConnecting() {
        return connecting;
    }

    /**
     * to get state is allow connect or not
     *
     * @return true if allow connect / false if not allow connected
     */
    public boolean isAllowConnect() {
        return allowConnect;
    }

    /**
     * to set state allow connect
     *
     * @param allowConnect true - allow connect / false - not allow connect
     */
    public void setAllowConnect(boolean allowConnect) {
        this.allowConnect = allowConnect;
    }
}
