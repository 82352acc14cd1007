/*
 * Parses the thermometer's measurement payload from hex text into a temperature and a timestamp,
 * and carries them between Android components as a Parcelable. importHexString overwrites the
 * reading fields and sets hasValue, so the object holds the most recent complete payload; toString
 * returns empty text until the first one. writeToParcel and the Parcel constructor move the same
 * seven values in the same order.
 */
package com.gartenex.dinsowmini.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * The NC150 BT thermometer's upload measure data payload (after the 0xa0 command byte), in hex:
 * temperature in hundredths of a degree Celsius (two bytes, big-endian), then year (two digits),
 * month, day, hour and minute, one byte each. One instance takes every frame in turn.
 */
public class NC150BTMeasurement implements Parcelable {
    /**
     * Stays false until importHexString has read a full payload; until then the getters return
     * zeros.
     */
    private boolean hasValue = false;
    private float measureTemperature;
    private int year, month, day, hour, minute;

    public NC150BTMeasurement() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one order without
     * the other scrambles the values.
     */
    protected NC150BTMeasurement(Parcel in) {
        hasValue = in.readByte() != 0;
        measureTemperature = in.readFloat();
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
    }

    public void importHexString(String payloadHex) {
        // A short payload leaves the last reading as it was.
        if (payloadHex == null || payloadHex.length() < 14) return;
        // For example, hex 0e74 is 3700, which gives 37.00 °C. The fields are set one by one, so a
        // non-hex character throws NumberFormatException after earlier fields have already
        // changed, and hasValue is left as it was.
        measureTemperature = Integer.parseInt(payloadHex.substring(0, 4), 16) / 100f;
        // The byte counts years from 2000, so the byte 0xff would give 2255.
        year = 2000 + Integer.parseInt(payloadHex.substring(4, 6), 16);
        month = Integer.parseInt(payloadHex.substring(6, 8), 16);
        day = Integer.parseInt(payloadHex.substring(8, 10), 16);
        hour = Integer.parseInt(payloadHex.substring(10, 12), 16);
        minute = Integer.parseInt(payloadHex.substring(12, 14), 16);
        hasValue = true;
    }

    public boolean isHasValue() {
        return hasValue;
    }

    public float getMeasureTemperature() {
        return measureTemperature;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public static final Creator<NC150BTMeasurement> CREATOR = new Creator<NC150BTMeasurement>() {
        @Override
        public NC150BTMeasurement createFromParcel(Parcel in) {
            return new NC150BTMeasurement(in);
        }

        @Override
        public NC150BTMeasurement[] newArray(int size) {
            return new NC150BTMeasurement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is.
        return hasValue ? String.format(Locale.ENGLISH, "TEMPERATURE: %.2f, YEAR: %d, MONTH: %d, DAY: %d, HOUR: %d, MINUTE: %d",
                measureTemperature, year, month, day, hour, minute) : "";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (this.hasValue ? 1 : 0));
        parcel.writeFloat(this.measureTemperature);
        parcel.writeInt(this.year);
        parcel.writeInt(this.month);
        parcel.writeInt(this.day);
        parcel.writeInt(this.hour);
        parcel.writeInt(this.minute);
    }
}
