/*
 * Lists, for one reminder of an elder, the alert media and the uploaded file tied to it. The
 * fields form two groups: alert media with a numeric type, a file type, a filename and a thumbnail
 * filename, and an uploaded file with an id, full-size and thumbnail filenames and a type. Each
 * field is @Expose under its @SerializedName key, and a key missing from the JSON leaves its field
 * at the initial value.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnElderReminderDeletedData {
  @Expose
  @SerializedName("elder_user_id")
  private String elderUserId = "";

  @Expose
  @SerializedName("reminder_id")
  private String reminderId = "";

  /**
   * alertMediaType is an int while alertMediaFileType is a String; they are separate keys, and
   * nothing here maps one to the other.
   */
  @Expose
  @SerializedName("alert_media_type")
  private int alertMediaType = 0;

  @Expose
  @SerializedName("alert_media_file_type")
  private String alertMediaFileType = "";

  @Expose
  @SerializedName("alert_media_filename")
  private String alertMediaFilename = "";

  @Expose
  @SerializedName("alert_media_thumbnail_filename")
  private String alertMediaThumbnailFilename = "";

  /**
   * uploadedFileId and the three fields after it describe a second file, separate from the alert
   * media fields above.
   */
  @Expose
  @SerializedName("uploaded_file_id")
  private String uploadedFileId = "";

  @Expose
  @SerializedName("uploaded_file_fullsize_filename")
  private String uploadedFileFullsizeFilename = "";

  @Expose
  @SerializedName("uploaded_file_thumbnail_filename")
  private String uploadedFileThumbnailFilename = "";

  /**
   * Gson reads and writes this field under the key spelled exactly as in the annotation, not as
   * the field name, so JSON that spells the key uploaded_file_type leaves this field at its
   * initial value.
   */
  @Expose
  @SerializedName("uplodaed_file_type")
  private String uploadedFileType = "";

  public String getElderUserId() {
    return elderUserId;
  }

  public void setElderUserId(String elderUserId) {
    this.elderUserId = elderUserId;
  }

  public String getReminderId() {
    return reminderId;
  }

  public void setReminderId(String reminderId) {
    this.reminderId = reminderId;
  }

  public int getAlertMediaType() {
    return alertMediaType;
  }

  public void setAlertMediaType(int alertMediaType) {
    this.alertMediaType = alertMediaType;
  }

  public String getAlertMediaFileType() {
    return alertMediaFileType;
  }

  public void setAlertMediaFileType(String alertMediaFileType) {
    this.alertMediaFileType = alertMediaFileType;
  }

  public String getAlertMediaFilename() {
    return alertMediaFilename;
  }

  public void setAlertMediaFilename(String alertMediaFilename) {
    this.alertMediaFilename = alertMediaFilename;
  }

  public String getAlertMediaThumbnailFilename() {
    return alertMediaThumbnailFilename;
  }

  public void setAlertMediaThumbnailFilename(String alertMediaThumbnailFilename) {
    this.alertMediaThumbnailFilename = alertMediaThumbnailFilename;
  }

  public String getUploadedFileId() {
    return uploadedFileId;
  }

  public void setUploadedFileId(String uploadedFileId) {
    this.uploadedFileId = uploadedFileId;
  }

  public String getUploadedFileFullsizeFilename() {
    return uploadedFileFullsizeFilename;
  }

  public void setUploadedFileFullsizeFilename(String uploadedFileFullsizeFilename) {
    this.uploadedFileFullsizeFilename = uploadedFileFullsizeFilename;
  }

  public String getUploadedFileThumbnailFilename() {
    return uploadedFileThumbnailFilename;
  }

  public void setUploadedFileThumbnailFilename(String uploadedFileThumbnailFilename) {
    this.uploadedFileThumbnailFilename = uploadedFileThumbnailFilename;
  }

  public String getUploadedFileType() {
    return uploadedFileType;
  }

  public void setUploadedFileType(String uploadedFileType) {
    this.uploadedFileType = uploadedFileType;
  }

}
