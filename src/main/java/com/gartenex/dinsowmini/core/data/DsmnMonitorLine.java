/*
 * Carries a monitor line as Gson maps it from JSON, and lets screens change it through setters,
 * copy another line into it or reset it. copy assigns every field, and clear reuses copy with a
 * fresh instance, so the two stay in step only while copy lists each field. The JSON keys follow
 * the snake_case names in the annotations, except for the schedule times, whose keys start_time
 * and end_time differ from the field names.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The line drawn over the robot's camera view that the robot watches for the elder crossing.
 * Sizes and points are in the screen pixels of the phone that set it; setupType 1 limits watching
 * to the schedule from scheduleStartTime to scheduleEndTime. An empty setupDt means no line.
 */
public class DsmnMonitorLine {
    @Expose @SerializedName("setup_dt")
    private String setupDt = "";
    @Expose @SerializedName("setup_type")
    private int setupType = 0;
    @Expose @SerializedName("setup_user_id")
    private String setupUserId = "";
    /**
     * This field has no setter; only JSON parsing or copy changes it.
     */
    @Expose @SerializedName("setup_user_name")
    private String setupUserName = "";
    @Expose @SerializedName("width")
    private int width = 0;
    @Expose @SerializedName("height")
    private int height = 0;
    @Expose @SerializedName("panel_width")
    private int panelWidth = 0;
    @Expose @SerializedName("panel_height")
    private int panelHeight = 0;
    @Expose @SerializedName("panel_top")
    private int panelTop = 0;
    /**
     * The two points are stored as given, and nothing in this class scales them to another screen.
     */
    @Expose @SerializedName("x1")
    private int x1 = 0;
    @Expose @SerializedName("y1")
    private int y1 = 0;
    @Expose @SerializedName("x2")
    private int x2 = 0;
    @Expose @SerializedName("y2")
    private int y2 = 0;
    /**
     * The times are kept as text; this class neither parses them nor checks that the start comes
     * before the end.
     */
    @Expose @SerializedName("start_time")
    private String scheduleStartTime = "";
    @Expose @SerializedName("end_time")
    private String scheduleEndTime = "";

    /**
     * These accessors are one-line and unchecked, so any int or string, including a negative
     * coordinate, is stored as given.
     */
    public String getSetupDt() { return setupDt; }
    public void setSetupDt(String setupDt) { this.setupDt = setupDt; }
    public int getSetupType() { return setupType; }
    public void setSetupType(int setupType) { this.setupType = setupType; }
    public String getSetupUserId() { return setupUserId; }
    public void setSetupUserId(String setupUserId) { this.setupUserId = setupUserId; }
    public String getSetupUserName() { return setupUserName; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getPanelWidth() { return panelWidth; }
    public void setPanelWidth(int panelWidth) { this.panelWidth = panelWidth; }
    public int getPanelHeight() { return panelHeight; }
    public void setPanelHeight(int panelHeight) { this.panelHeight = panelHeight; }
    public int getPanelTop() { return panelTop; }
    public void setPanelTop(int panelTop) { this.panelTop = panelTop; }
    public int getX1() { return x1; }
    public void setX1(int x1) { this.x1 = x1; }
    public int getY1() { return y1; }
    public void setY1(int y1) { this.y1 = y1; }
    public int getX2() { return x2; }
    public void setX2(int x2) { this.x2 = x2; }
    public int getY2() { return y2; }
    public void setY2(int y2) { this.y2 = y2; }
    public String getScheduleStartTime() { return scheduleStartTime; }
    public void setScheduleStartTime(String scheduleStartTime) { this.scheduleStartTime = scheduleStartTime; }
    public String getScheduleEndTime() { return scheduleEndTime; }
    public void setScheduleEndTime(String scheduleEndTime) { this.scheduleEndTime = scheduleEndTime; }

    /**
     * Takes every value of source, so this object shows the line source holds.
     */
    public void copy(DsmnMonitorLine source) {
        // Strings are shared by reference, and because Java strings cannot change, later edits to
        // source do not show here. A null source throws NullPointerException at this first read.
        setupDt = source.setupDt;
        setupType = source.setupType;
        setupUserId = source.setupUserId;
        setupUserName = source.setupUserName;
        width = source.width;
        height = source.height;
        panelWidth = source.panelWidth;
        panelHeight = source.panelHeight;
        panelTop = source.panelTop;
        x1 = source.x1;
        y1 = source.y1;
        x2 = source.x2;
        y2 = source.y2;
        scheduleStartTime = source.scheduleStartTime;
        scheduleEndTime = source.scheduleEndTime;
    }

    /**
     * Back to no line.
     */
    public void clear() {
        // A new instance holds the field initializers' defaults, so every value returns to empty
        // text or 0, and setupDt becomes empty.
        copy(new DsmnMonitorLine());
    }
}
