/*
 * Holds one oxygen-saturation reading and lets Android pass it between components as a Parcel. The
 * reading is SpO2 percent, pulse rate, PI value, a timestamp and a completion flag. writeToParcel
 * and the Parcel constructor must use the same field order, since a Parcel has no field names. The
 * timestamp goes last, as a DATE_FORMAT string placed after a one-byte presence marker. clear
 * returns an instance to its starting values so it can be reused.
 */
package com.gartenex.dinsowmini.activity.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Spo2MeasurementData implements Parcelable {

    /**
     * Seconds are the finest unit, so any milliseconds in measuredDt are lost on a Parcel round
     * trip.
     */
    private static final String DATE_FORMAT = "yyyyMMddHHmmss";

    /**
     * Android finds this public static field by name when it rebuilds instances from a Parcel.
     */
    public static final Creator<Spo2MeasurementData> CREATOR = new Creator<Spo2MeasurementData>() {
        @Override
        public Spo2MeasurementData createFromParcel(Parcel in) {
            return new Spo2MeasurementData(in);
        }

        @Override
        public Spo2MeasurementData[] newArray(int size) {
            return new Spo2MeasurementData[size];
        }
    };

    private Date measuredDt = null;

    /**
     * SpO2(%)
     */
    private int spo2Percent = 0;

    /**
     * BPM(BPM)
     */
    private int bpmPR = 0;

    /**
     * PI
     */
    private float piPercent = 0;

    private boolean completeReceivedData = false;

    public Spo2MeasurementData() {
    }

    /**
     * Reads spo2Percent, bpmPR, piPercent, flag, then the date marker and optional string, the
     * same sequence writeToParcel writes.
     */
    protected Spo2MeasurementData(Parcel in) {
        this.spo2Percent = in.readInt();
        this.bpmPR = in.readInt();
        this.piPercent = in.readFloat();
        this.completeReceivedData = in.readByte() != 0;
        // A 0 marker means no date string follows, which matches the null branch in writeToParcel.
        if (in.readByte() == 0) {
            this.measuredDt = null;
        }
        else {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            String formattedDate = in.readString();
            try {
                this.measuredDt = sdf.parse(formattedDate);
            } catch (ParseException e) {
                this.measuredDt = null;
            }
        }
    }

    public Date getMeasuredDt() {
        return measuredDt;
    }

    public void setMeasuredDt(Date measuredDt) {
        this.measuredDt = measuredDt;
    }

    public int getSpo2Percent() {
        return spo2Percent;
    }

    public void setSpo2Percent(int spo2Percent) {
        this.spo2Percent = spo2Percent;
    }

    public int getBpmPR() {
        return bpmPR;
    }

    public void setBpmPR(int bpmPR) {
        this.bpmPR = bpmPR;
    }

    public float getPiPercent() {
        return piPercent;
    }

    public void setPiPercent(float piPercent) {
        this.piPercent = piPercent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.spo2Percent);
        dest.writeInt(this.bpmPR);
        dest.writeFloat(this.piPercent);
        dest.writeByte((byte) (this.completeReceivedData ? 1 : 0));
        // The date is written only when present, with marker 1 first, so the reader knows whether
        // a string follows.
        if (this.measuredDt != null) {
            dest.writeByte((byte) 1);
            dest.writeString(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(this.measuredDt));
        }
        else {
            dest.writeByte((byte) 0);
        }
    }

    public boolean isCompleteReceivedData() {
        return completeReceivedData;
    }

    public void setCompleteReceivedData(boolean completeReceivedData) {
        this.completeReceivedData = completeReceivedData;
    }

    /**
     * Sets every field back to its initializer value, so a cleared object looks like a new one.
     */
    public void clear() {
        this.spo2Percent = 0;
        this.bpmPR = 0;
        this.piPercent = 0;
        this.measuredDt = null;
        this.completeReceivedData = false;
    }
}
