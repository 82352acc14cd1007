/*
 * Decodes a seven-byte blood pressure record into systolic, diastolic, pulse, a timestamp and two
 * flags, and carries it between Android components as a Parcelable. The byte constructor reads the
 * bytes in turn with BluetoothBytesParser and splits the packed bytes with bit masks. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.gartenex.dinsowmini.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;

import com.welie.blessed.BluetoothBytesParser;

import java.util.Locale;

public class A6BTMeasurement implements Parcelable {
    public boolean hasValue = false;
    public int systolic, diastolic, pulse;
    public int year, month, day, hour, minute;
    public int mam, arr;

    /**
     * Reads fields in exactly the order writeToParcel writes them, hasValue as one byte and then
     * ten ints; reordering either side shifts every later field.
     */
    protected A6BTMeasurement(Parcel in) {
        hasValue = in.readByte() != 0;
        systolic = in.readInt();
        diastolic = in.readInt();
        pulse = in.readInt();
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
        mam = in.readInt();
        arr = in.readInt();
    }

    /**
     * Only the first seven bytes are read, each as an unsigned 8-bit value. The parser advances
     * one byte per call, so these reads must stay in this order.
     */
    public A6BTMeasurement(byte[] data) {
        BluetoothBytesParser parser = new BluetoothBytesParser(data);
        final String TAG = "A6BTMeasurement";

        Log.d(TAG, "data: " + HexUtils.formatHexString(data));
        //0: sys pressure
        systolic = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
        Log.d(TAG, String.format("sys: %d", systolic));
        //1: dia pressure
        diastolic = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
        Log.d(TAG, String.format("dia: %d", diastolic));
        //2: pulse
        pulse = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
        Log.d(TAG, String.format("pulse: %d", pulse));

        //3: day (upper two bits are the low bits of month)
        int tmp = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
        boolean dayMsb = (tmp & 0x80) > 0;
        boolean dayNsb = (tmp & 0x40) > 0;
        // The low six bits give day, in the range 0 to 63; the top two bits are kept as month bits
        // 1 and 0.
        day = tmp & 0x3F;
        Log.d(TAG, String.format("day: %d", day));

        //4: hour (upper two bits are the high bits of month)
        tmp = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
        boolean msb = (tmp & 0x80) > 0;
        boolean nsb = (tmp & 0x40) > 0;
        hour = tmp & 0x3F;
        Log.d(TAG, String.format("hour: %d", hour));
        // Month is built from four bits in this order: hour-byte bit 7, hour-byte bit 6, day-byte
        // bit 7, day-byte bit 6. For example, day byte 0xC5 and hour byte 0x0E give day 5, hour 14
        // and binary 0011, so month is 3.
        String month_bin = String.format(Locale.US, "%d%d%d%d",
                (msb ? 1 : 0), (nsb ? 1 : 0),
                (dayMsb ? 1 : 0), (dayNsb ? 1 : 0));
        month = Integer.parseInt(month_bin, 2);
        Log.d(TAG, String.format("month: %d", month));

        //5: minute
        minute = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
        Log.d(TAG, String.format("minute: %d", minute));

        //6: mam, arr and year
        tmp = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
        mam = ((tmp & 0x80) > 0 ? 1 : 0);
        arr = ((tmp & 0x40) > 0 ? 1 : 0);
        // The top bit sets mam and the next bit sets arr, each 0 or 1. The low six bits are an
        // offset from 2000, so year runs from 2000 to 2063.
        year = (tmp & 0x3F) + 2000;

        hasValue = true;
    }

    public static final Creator<A6BTMeasurement> CREATOR = new Creator<A6BTMeasurement>() {
        @Override
        public A6BTMeasurement createFromParcel(Parcel in) {
            return new A6BTMeasurement(in);
        }

        @Override
        public A6BTMeasurement[] newArray(int size) {
            return new A6BTMeasurement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        // An unset measurement prints as an empty string instead of zero fields.
        if(hasValue) {
            return String.format(Locale.ENGLISH,
                "SYS: %d, DIA: %d, PULSE: %d, YEAR: %d, MONTH: %d, DAY: %d, HOUR: %d, MINUTE: %d, MAM: %d, ARR: %d",
            systolic, diastolic, pulse, year, month, day, hour, minute, mam, arr);
        } else {
            return "";
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (this.hasValue ? 1 : 0));
        parcel.writeInt(this.systolic);
        parcel.writeInt(this.diastolic);
        parcel.writeInt(this.pulse);
        parcel.writeInt(this.year);
        parcel.writeInt(this.month);
        parcel.writeInt(this.day);
        parcel.writeInt(this.hour);
        parcel.writeInt(this.minute);
        parcel.writeInt(this.mam);
        parcel.writeInt(this.arr);
    }
}
