/*
 * Maps a JSON object of seven weekday flags onto int fields through Gson. Each field carries
 * @Expose, so a Gson built to require that annotation reads and writes all seven. A key missing
 * from the JSON leaves its field at 0, which reads as not repeating on that day.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The weekdays a reminder repeats on, each 1 (repeat) or 0 (not).
 */
public class DsmnReminderRepeat {
    /**
     * The fields are plain ints with no check on set, so callers must keep each value to 0 or 1.
     */
    @Expose @SerializedName("sun")
    private int sun;
    @Expose @SerializedName("mon")
    private int mon;
    @Expose @SerializedName("tue")
    private int tue;
    @Expose @SerializedName("wed")
    private int wed;
    @Expose @SerializedName("thu")
    private int thu;
    @Expose @SerializedName("fri")
    private int fri;
    @Expose @SerializedName("sat")
    private int sat;

    public int getSun() {
        return sun;
    }

    public void setSun(int sun) {
        this.sun = sun;
    }

    public int getMon() {
        return mon;
    }

    public void setMon(int mon) {
        this.mon = mon;
    }

    public int getTue() {
        return tue;
    }

    public void setTue(int tue) {
        this.tue = tue;
    }

    public int getWed() {
        return wed;
    }

    public void setWed(int wed) {
        this.wed = wed;
    }

    public int getThu() {
        return thu;
    }

    public void setThu(int thu) {
        this.thu = thu;
    }

    public int getFri() {
        return fri;
    }

    public void setFri(int fri) {
        this.fri = fri;
    }

    public int getSat() {
        return sat;
    }

    public void setSat(int sat) {
        this.sat = sat;
    }
}
