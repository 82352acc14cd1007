/*
 * Holds the JSON body for creating an elder's reminder, which Gson reads and writes through the
 * @SerializedName keys. The getters and setters only store values and run no checks. Every field
 * starts at a non-null default, so a fresh object serializes with "" or 0 instead of dropping
 * keys, since Gson leaves out null fields by default.
 */
package com.gartenex.dinsowmini.core.service.elders.req;

import com.gartenex.dinsowmini.core.data.DsmnReminderRepeat;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnEldersReminderCreationDataV1d1Req {
    @Expose
    @SerializedName("reminder_text")
    private String reminderText = "";

    /**
     * Time and date go under separate keys as plain strings, and no format is checked here.
     */
    @Expose
    @SerializedName("reminder_time")
    private String reminderTime = "";

    @Expose
    @SerializedName("reminder_dt")
    private String reminderDt = "";

    /**
     * Starts as an empty DsmnReminderRepeat rather than null, so getRepeat on a new request
     * returns an object unless setRepeat was given null.
     */
    @Expose
    @SerializedName("repeat")
    private DsmnReminderRepeat repeat = new DsmnReminderRepeat();

    @Expose
    @SerializedName("sound")
    private String sound = "";

    /**
     * Sent as a JSON number, with 0 when no media type is set.
     */
    @Expose
    @SerializedName("alert_media_type")
    private int alertMediaType = 0;

    @Expose
    @SerializedName("uploaded_category_id")
    private String uploadedCategoryId = "";

    @Expose
    @SerializedName("uploaded_file_id")
    private String uploadedFileId = "";

    @Expose
    @SerializedName("alert_media_file_type")
    private String alertMediaFileType = "";

    /**
     * An int rather than a boolean, so the JSON carries a number under "is_importance", 0 by
     * default.
     */
    @Expose
    @SerializedName("is_importance")
    private int isImportance = 0;

    public String getReminderText() {
        return reminderText;
    }

    public void setReminderText(String reminderText) {
        this.reminderText = reminderText;
    }

    public String getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(String reminderTime) {
        this.reminderTime = reminderTime;
    }

    public DsmnReminderRepeat getRepeat() {
        return repeat;
    }

    /**
     * Passing null drops the non-null default, and Gson's default settings would then omit
     * "repeat" from the output.
     */
    public void setRepeat(DsmnReminderRepeat repeat) {
        this.repeat = repeat;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public int getAlertMediaType() {
        return alertMediaType;
    }

    public void setAlertMediaType(int alertMediaType) {
        this.alertMediaType = alertMediaType;
    }

    public String getUploadedCategoryId() {
        return uploadedCategoryId;
    }

    public void setUploadedCategoryId(String uploadedCategoryId) {
        this.uploadedCategoryId = uploadedCategoryId;
    }

    public String getUploadedFileId() {
        return uploadedFileId;
    }

    public void setUploadedFileId(String uploadedFileId) {
        this.uploadedFileId = uploadedFileId;
    }

    public String getAlertMediaFileType() {
        return alertMediaFileType;
    }

    public void setAlertMediaFileType(String alertMediaFileType) {
        this.alertMediaFileType = alertMediaFileType;
    }

    public String getReminderDt() {
        return reminderDt;
    }

    public void setReminderDt(String reminderDt) {
        this.reminderDt = reminderDt;
    }

    public int getIsImportance() {
        return isImportance;
    }

    public void setIsImportance(int isImportance) {
        this.isImportance = isImportance;
    }
}
