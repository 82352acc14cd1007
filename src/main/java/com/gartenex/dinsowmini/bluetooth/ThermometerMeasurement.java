/*
 * Decodes a thermometer's temperature notification into degrees Celsius and passes it between
 * Android components as a Parcelable. The byte-array constructor is the only parser. A short or
 * non-finite frame leaves hasValue false and toString empty.
 */
package com.gartenex.dinsowmini.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.welie.blessed.BluetoothBytesParser;

import java.util.Locale;

/**
 * A thermometer's temperature measurement: a flags byte (bit 0 set means Fahrenheit) followed by
 * the temperature as an IEEE 11073 32-bit FLOAT. The temperature is kept in Celsius.
 */
public class ThermometerMeasurement implements Parcelable {
    public boolean hasValue = false;
    public float temperature;

    /**
     * Reads in the order writeToParcel writes: the flag byte first, then the temperature.
     */
    protected ThermometerMeasurement(Parcel in) {
        hasValue = in.readByte() != 0;
        temperature = in.readFloat();
    }

    public ThermometerMeasurement(byte[] data) {
        // A frame shorter than flags plus FLOAT carries no temperature.
        if (data == null || data.length < 5) return;
        BluetoothBytesParser parser = new BluetoothBytesParser(data);
        // Only bit 0 of the flags is used, and any bytes after the FLOAT are not read.
        int flags = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
        float value = parser.getFloatValue(BluetoothBytesParser.FORMAT_FLOAT);
        // A NaN or infinite value from the parser sets no reading.
        if (Float.isNaN(value) || Float.isInfinite(value)) return;
        // For a Fahrenheit reading of 98.6, (98.6 − 32) × 5 / 9 gives 37.0.
        temperature = (flags & 0x01) > 0 ? (value - 32) * 5 / 9 : value;
        hasValue = true;
    }

    public static final Creator<ThermometerMeasurement> CREATOR = new Creator<ThermometerMeasurement>() {
        @Override
        public ThermometerMeasurement createFromParcel(Parcel in) {
            return new ThermometerMeasurement(in);
        }

        @Override
        public ThermometerMeasurement[] newArray(int size) {
            return new ThermometerMeasurement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return hasValue ? String.format(Locale.ENGLISH, "TEMPERATURE: %.2f C", temperature) : "";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (this.hasValue ? 1 : 0));
        parcel.writeFloat(this.temperature);
    }
}
