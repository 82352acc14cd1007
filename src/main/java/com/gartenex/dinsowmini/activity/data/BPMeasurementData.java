/*
 * Holds one blood-pressure reading and lets Android pass it between components as a Parcel. The
 * reading is systolic, diastolic, pulse, a timestamp, an extra text and a completion flag.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order,
 * because a Parcel carries no field names. The timestamp travels as a DATE_FORMAT string placed
 * after a one-byte presence marker. clear puts an instance back to the values a new one starts
 * with, so one object can be reused for the next reading.
 */
package com.gartenex.dinsowmini.activity.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BPMeasurementData implements Parcelable {

    /**
     * The pattern has no milliseconds, so a timestamp sent through a Parcel comes back cut to
     * whole seconds; a time 750 ms past a second arrives with 0 ms.
     */
    private static final String DATE_FORMAT = "yyyyMMddHHmmss";

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<BPMeasurementData> CREATOR = new Creator<BPMeasurementData>() {
        @Override
        public BPMeasurementData createFromParcel(Parcel in) {
            return new BPMeasurementData(in);
        }

        @Override
        public BPMeasurementData[] newArray(int size) {
            return new BPMeasurementData[size];
        }
    };

    private Date measuredDt = null;

    /**
     * SYS(mmHg)
     */
    private int systolic = 0;

    /**
     * DIA(mmHg)
     */
    private int diastolic = 0;

    /**
     * PR(bpm)
     */
    private int pulse = 0;

    private String extraInfo = "";

    /**
     * Stays false until a caller sets it; it crosses the Parcel as one byte.
     */
    private boolean completeReceivedData = false;

    public BPMeasurementData() {
    }

    /**
     * Reads systolic, diastolic, pulse, flag, date marker, optional date string and extra text,
     * matching the write order in writeToParcel.
     */
    protected BPMeasurementData(Parcel in) {
        this.systolic = in.readInt();
        this.diastolic = in.readInt();
        this.pulse = in.readInt();
        // Any nonzero byte counts as true, though writeToParcel only ever writes 1 or 0.
        this.completeReceivedData = in.readByte() != 0;
        // A 0 marker means the writer had a null date and wrote no string, so no string may be
        // read here or extraInfo would be taken as the date.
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
        this.extraInfo = in.readString();
    }

    public Date getMeasuredDt() {
        return measuredDt;
    }

    public void setMeasuredDt(Date measuredDt) {
        this.measuredDt = measuredDt;
    }

    public int getSystolic() {
        return systolic;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    public int getPulse() {
        return pulse;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.systolic);
        dest.writeInt(this.diastolic);
        dest.writeInt(this.pulse);
        dest.writeByte((byte) (this.completeReceivedData ? 1 : 0));
        if (this.measuredDt != null) {
            dest.writeByte((byte) 1);
            dest.writeString(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(this.measuredDt));
        }
        else {
            dest.writeByte((byte) 0);
        }
        dest.writeString(this.extraInfo);
    }

    public boolean isCompleteReceivedData() {
        return completeReceivedData;
    }

    public void setCompleteReceivedData(boolean completeReceivedData) {
        this.completeReceivedData = completeReceivedData;
    }

    /**
     * Resets every field, the flag included, to its initializer value.
     */
    public void clear() {
        this.systolic = 0;
        this.diastolic = 0;
        this.pulse = 0;
        this.measuredDt = null;
        this.extraInfo = "";
        this.completeReceivedData = false;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

}
