/*
 * Reads an oximeter notification's byte array into pulse rate, SpO2 and PI, and passes the result
 * between Android components as a Parcelable. Only the byte-array constructor parses. Any frame it
 * rejects leaves hasValue false and every reading at zero, and toString then returns empty text.
 */
package com.gartenex.dinsowmini.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.welie.blessed.BluetoothBytesParser;

import java.util.Locale;

/**
 * An oximeter's parameter frame: 0x81, pulse rate (bpm), SpO2 (%) and PI in tenths of a percent.
 * With no finger in the sensor the device sends pulse rate 255 and PI 0. Other frames (the
 * waveform) carry no reading.
 */
public class OximeterMeasurement implements Parcelable {
    public boolean hasValue = false;
    public int spo2Percent, bpmPR;
    public float piPercent;

    /**
     * The field order here must match writeToParcel.
     */
    protected OximeterMeasurement(Parcel in) {
        hasValue = in.readByte() != 0;
        spo2Percent = in.readInt();
        bpmPR = in.readInt();
        piPercent = in.readFloat();
    }

    public OximeterMeasurement(byte[] data) {
        // At least four bytes are needed, one each for the command, pulse rate, SpO2 and PI; any
        // extra bytes are not read.
        if (data == null || data.length < 4 || (data[0] & 0xFF) != 0x81) return;
        BluetoothBytesParser parser = new BluetoothBytesParser(data);
        // Skips the 0x81 command byte that was already checked above.
        parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
        bpmPR = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
        spo2Percent = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
        // PI arrives in tenths, so byte 25 gives 2.5 %. The finger-out values 255 and 0 are not
        // filtered, so such a frame still sets hasValue.
        piPercent = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8) / 10f;
        hasValue = true;
    }

    public static final Creator<OximeterMeasurement> CREATOR = new Creator<OximeterMeasurement>() {
        @Override
        public OximeterMeasurement createFromParcel(Parcel in) {
            return new OximeterMeasurement(in);
        }

        @Override
        public OximeterMeasurement[] newArray(int size) {
            return new OximeterMeasurement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return hasValue ? String.format(Locale.ENGLISH, "SPO2: %d, PR: %d, PI: %.1f", spo2Percent, bpmPR, piPercent) : "";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (this.hasValue ? 1 : 0));
        parcel.writeInt(this.spo2Percent);
        parcel.writeInt(this.bpmPR);
        parcel.writeFloat(this.piPercent);
    }
}
