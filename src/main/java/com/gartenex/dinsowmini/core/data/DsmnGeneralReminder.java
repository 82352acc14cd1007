/*
 * Describes one reminder as Gson maps it to JSON: its text, time and date strings, an enabled
 * flag, a nested DsmnReminderRepeat, sound and snooze settings, an alert media attachment, a
 * flattened copy of an uploaded file's details, and an importance flag. Flags such as is_enabled
 * and is_importance are ints rather than booleans, matching the JSON, and the two constants give
 * the importance values. One unannotated field, dataGettingStatus, is local state that a Gson
 * instance requiring @Expose skips. Every getter and setter reads or writes its field directly
 * with no validation.
 */
package com.gartenex.dinsowmini.core.data;

import com.gartenex.dinsowmini.core.DsmnConstant;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnGeneralReminder
{
    /* ============================================== */
    /* INISIALISASI */
    public static final int IMPORTANCE_TYPE_NORMAL  = 0;
    /**
     * The constants pair with isImportance, whose default of 0 equals IMPORTANCE_TYPE_NORMAL,
     * while 1 is IMPORTANCE_TYPE_IMPORTANCE.
     */
    public static final int IMPORTANCE_TYPE_IMPORTANCE = 1;
    /* ============================================== */
    
    @Expose @SerializedName("reminder_id")
    private String reminderId = "";
    
    @Expose @SerializedName("reminder_text")
    private String reminderText = "";
    
    /**
     * reminderTime and reminderDt are separate raw strings that nothing here combines or parses,
     * so any format rule lives with whoever fills them.
     */
    @Expose @SerializedName("reminder_time")
    private String reminderTime = "";
    
    @Expose @SerializedName("reminder_dt")
    private String reminderDt = "";
    
    /**
     * An int flag rather than a boolean, defaulting to 0; getIsEnabled and setIsEnabled pass the
     * number through unchanged.
     */
    @Expose @SerializedName("is_enabled")
    private int isEnabled = 0;
    
    /**
     * Starts as a new DsmnReminderRepeat, so getRepeat returns an object even when the JSON has no
     * "repeat" key.
     */
    @Expose @SerializedName("repeat")
    private DsmnReminderRepeat repeat = new DsmnReminderRepeat();
    
    @Expose @SerializedName("sound")
    private String sound = "";
    
    /**
     * Unlike the other numeric fields, snooze starts at 1 rather than 0, so a reminder built here
     * or parsed without the key carries 1.
     */
    @Expose @SerializedName("snooze")
    private int snooze = 1;
    
    /**
     * A bare int code with no constants defined for it in this class; the default is 0.
     */
    @Expose @SerializedName("alert_media_type")
    private int alertMediaType = 0;
    
    @Expose @SerializedName("alert_media_filename")
    private String alertMediaFilename = "";

    @Expose @SerializedName("alert_media_thumbnail_filename")
    private String alertMediaThumbnailFilename = "";    
    
    /**
     * Sizes are longs so that values beyond Integer.MAX_VALUE fit, while alertMediaFileDuration is
     * an int.
     */
    @Expose @SerializedName("alert_media_filesize")
    private long alertMediaFileSize = 0;
    
    
    @Expose @SerializedName("alert_media_file_type")
    private String alertMediaFileType = "";

    @Expose @SerializedName("alert_media_file_duration")
    private int alertMediaFileDuration = 0;

    /**
     * The uploaded_* fields repeat the shape of DsmnElderUploadFile (category, id, fullsize and
     * thumbnail names, description, upload date, type and size), flattened into this object rather
     * than nested.
     */
    @Expose @SerializedName("uploaded_category_id")
    private String uploadedCategoryId = "";    
    
    @Expose @SerializedName("uploaded_file_id")
    private String uploadedFileId = "";    
    
    @Expose @SerializedName("uploaded_file_fullsize_filename")
    private String uploadedFileFullsizeFilename = "";
    
    @Expose @SerializedName("uploaded_file_thumbnail_filename")
    private String uploadedFileThumbnailFilename = "";
    
    @Expose @SerializedName("uploaded_file_desc")
    private String uploadedFileDesc = "";
    
    @Expose @SerializedName("uploaded_file_uploaded_dt")
    private String uploadedFileUploadedDt = "";

    
    @Expose @SerializedName("uploaded_file_type")
    private String uploadedFileType = "";
    
    @Expose @SerializedName("uploaded_file_size")
    private long uploadedFileSize = 0;
    
    
    @Expose @SerializedName("is_importance")
    private int isImportance = 0;
    
    // additional attribute
    private DsmnConstant.DataStatus dataGettingStatus = DsmnConstant.DataStatus.NO_DATA;

    public DsmnGeneralReminder()
    {
        super();
    }

    public String getReminderId()
    {
        return reminderId;
    }

    public void setReminderId(String reminderId)
    {
        this.reminderId = reminderId;
    }

    public String getReminderText() 
    {
        return reminderText;
    }

    public void setReminderText(String reminderText)
    {
        this.reminderText = reminderText;
    }

    public String getReminderTime()
    {
        return reminderTime;
    }
    
    public void setReminderTime(String reminderTime)
    {
        this.reminderTime = reminderTime;
    }

    /**
     * Returns the stored nested object itself, so changing it alters this reminder's repeat
     * settings.
     */
    public DsmnReminderRepeat getRepeat()
    {
        return repeat;
    }

    /**
     * Stores the reference with no null check, so after setRepeat(null), getRepeat returns null.
     */
    public void setRepeat(DsmnReminderRepeat repeat)
    {
        this.repeat = repeat;
    }

    public String getSound()
    {
        return sound;
    }

    public void setSound(String sound)
    {
        this.sound = sound;
    }

    public int getSnooze()
    {
        return snooze;
    }

    public void setSnooze(int snooze)
    {
        this.snooze = snooze;
    }

    public int getIsEnabled()
    {
        return isEnabled;
    }

    public void setIsEnabled(int isEnabled)
    {
        this.isEnabled = isEnabled;
    }

    public String getReminderDt()
    {
        return reminderDt;
    }

    public void setReminderDt(String reminderDt)
    {
        this.reminderDt = reminderDt;
    }

    public int getAlertMediaType()
    {
        return alertMediaType;
    }

    public void setAlertMediaType(int alertMediaType)
    {
        this.alertMediaType = alertMediaType;
    }

    public String getAlertMediaFilename()
    {
        return alertMediaFilename;
    }

    public void setAlertMediaFilename(String alertMediaFilename)
    {
        this.alertMediaFilename = alertMediaFilename;
    }

    public long getAlertMediaFileSize()
    {
        return alertMediaFileSize;
    }

    public void setAlertMediaFileSize(long alertMediaFileSize)
    {
        this.alertMediaFileSize = alertMediaFileSize;
    }

    public String getUploadedCategoryId()
    {
        return uploadedCategoryId;
    }

    public void setUploadedCategoryId(String uploadedCategoryId)
    {
        this.uploadedCategoryId = uploadedCategoryId;
    }

    public String getUploadedFileId()
    {
        return uploadedFileId;
    }

    public void setUploadedFileId(String uploadedFileId)
    {
        this.uploadedFileId = uploadedFileId;
    }

    public String getAlertMediaFileType()
    {
        return alertMediaFileType;
    }

    public void setAlertMediaFileType(String alertMediaFileType)
    {
        this.alertMediaFileType = alertMediaFileType;
    }

    public String getUploadedFileThumbnailFilename()
    {
        return uploadedFileThumbnailFilename;
    }

    public void setUploadedFileThumbnailFilename(String uploadedFileThumbnailFilename)
    {
        this.uploadedFileThumbnailFilename = uploadedFileThumbnailFilename;
    }

    public String getUploadedFileDesc()
    {
        return uploadedFileDesc;
    }

    public void setUploadedFileDesc(String uploadedFileDesc)
    {
        this.uploadedFileDesc = uploadedFileDesc;
    }

    public String getUploadedFileUploadedDt()
    {
        return uploadedFileUploadedDt;
    }

    public void setUploadedFileUploadedDt(String uploadedFileUploadedDt)
    {
        this.uploadedFileUploadedDt = uploadedFileUploadedDt;
    }

    /**
     * Reads the unannotated dataGettingStatus field, which starts at NO_DATA and changes only
     * through setDataGettingStatus.
     */
    public DsmnConstant.DataStatus getDataGettingStatus()
    {
        return dataGettingStatus;
    }

    public void setDataGettingStatus(DsmnConstant.DataStatus dataGettingStatus)
    {
        this.dataGettingStatus = dataGettingStatus;
    }

    public int getAlertMediaFileDuration()
    {
        return alertMediaFileDuration;
    }

    public void setAlertMediaFileDuration(int alertMediaFileDuration)
    {
        this.alertMediaFileDuration = alertMediaFileDuration;
    }

    public String getUploadedFileType()
    {
        return uploadedFileType;
    }

    public void setUploadedFileType(String uploadedFileType)
    {
        this.uploadedFileType = uploadedFileType;
    }

    public String getAlertMediaThumbnailFilename()
    {
        return alertMediaThumbnailFilename;
    }

    public void setAlertMediaThumbnailFilename(String alertMediaThumbnailFilename)
    {
        this.alertMediaThumbnailFilename = alertMediaThumbnailFilename;
    }

    public String getUploadedFileFullsizeFilename()
    {
        return uploadedFileFullsizeFilename;
    }

    public void setUploadedFileFullsizeFilename(String uploadedFileFullsizeFilename)
    {
        this.uploadedFileFullsizeFilename = uploadedFileFullsizeFilename;
    }

    public long getUploadedFileSize()
    {
        return uploadedFileSize;
    }

    public void setUploadedFileSize(long uploadedFileSize)
    {
        this.uploadedFileSize = uploadedFileSize;
    }

    public int getIsImportance()
    {
        return isImportance;
    }

    /**
     * Accepts any int, so the field is not limited to the two constants at the top of the class.
     */
    public void setIsImportance(int isImportance)
    {
        this.isImportance = isImportance;
    }
} // end class DsmnGeneralReminder
