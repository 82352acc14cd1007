/*
 * Records one read of a notification: the notification id plus the reader's device type, user id,
 * name and read time. Its fields match the first-reader fields of DsmnElderNotification without
 * the first prefix, but it has no Gson annotations and no logic beyond plain getters and setters.
 */
package com.gartenex.dinsowmini.core.data;

public class DsmnElderNotificationRead {

  private String notificationId = "";
  private String readerDeviceType = "";
  private String readerUserId = "";
  private String readDt = "";
  private String readerUserName = "";

  public String getReaderDeviceType() {
    return readerDeviceType;
  }

  public void setReaderDeviceType(String readerDeviceType) {
    this.readerDeviceType = readerDeviceType;
  }

  public String getReaderUserId() {
    return readerUserId;
  }

  public void setReaderUserId(String readerUserId) {
    this.readerUserId = readerUserId;
  }

  public String getReadDt() {
    return readDt;
  }

  public void setReadDt(String readDt) {
    this.readDt = readDt;
  }

  public String getReaderUserName() {
    return readerUserName;
  }

  public void setReaderUserName(String readerUserName) {
    this.readerUserName = readerUserName;
  }

  public String getNotificationId() {
    return notificationId;
  }

  public void setNotificationId(String notificationId) {
    this.notificationId = notificationId;
  }

}
