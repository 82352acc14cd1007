/*
 * Holds one temperature reading with its unit text, a timestamp and a completion flag, and lets
 * Android pass it between components as a Parcel. writeToParcel and the Parcel constructor must
 * handle the fields in the same order: temperature, flag, date marker, optional date string, unit.
 * The date is a DATE_FORMAT string sent only when the marker is 1. clear restores the starting
 * values so one instance can hold the next reading.
 */
package com.gartenex.dinsowmini.activity.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TemperatureMeasurementData implements Parcelable {

    /**
     * With no millisecond field, a date comes back from a Parcel truncated to whole seconds.
     */
    private static final String DATE_FORMAT = "yyyyMMddHHmmss";

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<TemperatureMeasurementData> CREATOR = new Creator<TemperatureMeasurementData>() {
        @Override
        public TemperatureMeasurementData createFromParcel(Parcel in) {
            return new TemperatureMeasurementData(in);
        }

        @Override
        public TemperatureMeasurementData[] newArray(int size) {
            return new TemperatureMeasurementData[size];
        }
    };

    private Date measuredDt = null;

    private float temperature = 0.0F;

    /**
     * Free text that starts empty; no unit is checked or converted here.
     */
    private String temperatureUnit = "";

    private boolean completeReceivedData = false;

    public TemperatureMeasurementData() {
    }

    /**
     * The read order must mirror writeToParcel exactly, or each value would land in the wrong
     * field.
     */
    protected TemperatureMeasurementData(Parcel in) {
        this.temperature = in.readFloat();
        this.completeReceivedData = in.readByte() != 0;
        // With marker 0 there is no date string, so the next string read is the unit.
        if (in.readByte() == 0) {
            this.measuredDt = null;
        }
        else {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            String formattedDate = in.readString();
            try {
                this.measuredDt = sdf.parse(formattedDate);
            } catch (ParseException e) {
                // An unparsable date becomes null instead of stopping the read, and the unit is
                // still read next.
                this.measuredDt = null;
            }
        }
        this.temperatureUnit = in.readString();
    }

    public Date getMeasuredDt() {
        return measuredDt;
    }

    public void setMeasuredDt(Date measuredDt) {
        this.measuredDt = measuredDt;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.temperature);
        dest.writeByte((byte) (this.completeReceivedData ? 1 : 0));
        if (this.measuredDt != null) {
            dest.writeByte((byte) 1);
            dest.writeString(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(this.measuredDt));
        }
        else {
            dest.writeByte((byte) 0);
        }
        // Written after the date block, so it comes last in both directions.
        dest.writeString(this.temperatureUnit);
    }

    public boolean isCompleteReceivedData() {
        return completeReceivedData;
    }

    public void setCompleteReceivedData(boolean completeReceivedData) {
        this.completeReceivedData = completeReceivedData;
    }

    /**
     * Resets the reading, unit, date and flag to their initializer values.
     */
    public void clear() {
        this.temperature = 0.0F;
        this.measuredDt = null;
        this.temperatureUnit = "";
        this.completeReceivedData = false;
    }

    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }
}
