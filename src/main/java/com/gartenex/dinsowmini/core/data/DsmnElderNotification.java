/*
 * Holds one notification about an elder: who sent it and when, the elder it concerns, its type and
 * detail text, its status, and who read it first. createWithPushObj builds one from a Push plus an
 * elder id, filling only the sender, id, type and detail fields, so the rest keep their initial
 * values until set. equals and hashCode use the same seventeen fields, so instances work as set
 * members or map keys only while those fields stay unchanged. No field carries Gson annotations.
 */
package com.gartenex.dinsowmini.core.data;

import com.gartenex.dinsowmini.lib.push.Push;

import java.util.Objects;

public class DsmnElderNotification {

  /**
   * Part of the identity that equals and hashCode use, along with every field down to
   * firstReaderUserName except elderProfileImagePath.
   */
  private String notificationId = "";
  private int notificationType = 0;
  private String senderAppType = "";
  private String senderDeviceType = "";
  private String senderUserId = "";
  private String senderUserName = "";
  private int senderUserType = 0;
  private String sendDt = "";

  private String elderUserId = "";
  private String elderUserName = "";
  private String elderProfileImagePath = "";
  private String notificationDetail = "";

  private String notificationTypeName = "";
  private int notificationStatus = 0;
  private String firstReaderDeviceType = "";
  private String firstReaderUserId = "";
  private String firstReadDt = "";
  private String firstReaderUserName = "";

  /**
   * totalUnread, elderImageChanged and pushObj are outside equals and hashCode, so two
   * notifications that differ only in these compare equal and hash alike.
   */
  private int totalUnread = 0;
  private boolean elderImageChanged = false;

  /**
   * Stays null until setPushObj is called; createWithPushObj reads a Push but does not store it
   * here.
   */
  private Push pushObj = null;

  public String getNotificationId() {
    return notificationId;
  }

  public void setNotificationId(String notificationId) {
    this.notificationId = notificationId;
  }

  public int getNotificationType() {
    return notificationType;
  }

  public void setNotificationType(int notificationType) {
    this.notificationType = notificationType;
  }

  public String getSenderDeviceType() {
    return senderDeviceType;
  }

  public void setSenderDeviceType(String senderDeviceType) {
    this.senderDeviceType = senderDeviceType;
  }

  public String getSenderUserId() {
    return senderUserId;
  }

  public void setSenderUserId(String senderUserId) {
    this.senderUserId = senderUserId;
  }

  public String getSendDt() {
    return sendDt;
  }

  public void setSendDt(String sendDt) {
    this.sendDt = sendDt;
  }

  public String getElderUserId() {
    return elderUserId;
  }

  public void setElderUserId(String elderUserId) {
    this.elderUserId = elderUserId;
  }

  public String getElderProfileImagePath() {
    return elderProfileImagePath;
  }

  public void setElderProfileImagePath(String elderProfileImagePath) {
    this.elderProfileImagePath = elderProfileImagePath;
  }

  public String getNotificationDetail() {
    return notificationDetail;
  }

  public void setNotificationDetail(String notificationDetail) {
    this.notificationDetail = notificationDetail;
  }

  public int getNotificationStatus() {
    return notificationStatus;
  }

  public void setNotificationStatus(int notificationStatus) {
    this.notificationStatus = notificationStatus;
  }

  public String getFirstReaderDeviceType() {
    return firstReaderDeviceType;
  }

  public void setFirstReaderDeviceType(String firstReaderDeviceType) {
    this.firstReaderDeviceType = firstReaderDeviceType;
  }

  public String getFirstReaderUserId() {
    return firstReaderUserId;
  }

  public void setFirstReaderUserId(String firstReaderUserId) {
    this.firstReaderUserId = firstReaderUserId;
  }

  public String getFirstReadDt() {
    return firstReadDt;
  }

  public void setFirstReadDt(String firstReadDt) {
    this.firstReadDt = firstReadDt;
  }

  public String getFirstReaderUserName() {
    return firstReaderUserName;
  }

  public void setFirstReaderUserName(String firstReaderUserName) {
    this.firstReaderUserName = firstReaderUserName;
  }

  public String getElderUserName() {
    return elderUserName;
  }

  public void setElderUserName(String elderUserName) {
    this.elderUserName = elderUserName;
  }

  public String getNotificationTypeName() {
    return notificationTypeName;
  }

  public void setNotificationTypeName(String notificationTypeName) {
    this.notificationTypeName = notificationTypeName;
  }

  public int getTotalUnread() {
    return totalUnread;
  }

  public void setTotalUnread(int totalUnread) {
    this.totalUnread = totalUnread;
  }

  public boolean isElderImageChanged() {
    return elderImageChanged;
  }

  public void setElderImageChanged(boolean elderImageChanged) {
    this.elderImageChanged = elderImageChanged;
  }

  public String getSenderAppType() {
    return senderAppType;
  }

  public void setSenderAppType(String senderAppType) {
    this.senderAppType = senderAppType;
  }

  public String getSenderUserName() {
    return senderUserName;
  }

  public void setSenderUserName(String senderUserName) {
    this.senderUserName = senderUserName;
  }

  public int getSenderUserType() {
    return senderUserType;
  }

  public void setSenderUserType(int senderUserType) {
    this.senderUserType = senderUserType;
  }

  public Push getPushObj() {
    return pushObj;
  }

  public void setPushObj(Push pushObj) {
    this.pushObj = pushObj;
  }

  /**
   * Copies the sender's app type, device type, user id, name, user type and send time, then the
   * push id as notificationId, the push command as notificationType and the data object's
   * toDataString() as notificationDetail. push, its sender and its data object are all
   * dereferenced, so none may be null. Elder name, profile path, status, type name and
   * first-reader fields keep their initial values, so a caller that needs them must set them
   * afterwards.
   */
  public static DsmnElderNotification createWithPushObj(Push push, String elderUserId) {
    DsmnElderNotification ret = new DsmnElderNotification();
    ret.setSenderAppType(push.getSender().getAppType());
    ret.setSenderDeviceType(push.getSender().getDeviceType());
    ret.setSenderUserId(push.getSender().getUserId());
    ret.setSenderUserName(push.getSender().getUserName());
    ret.setSenderUserType(push.getSender().getUserType());
    ret.setSendDt(push.getSender().getSendDt());

    ret.setNotificationId(push.getPushId());
    ret.setElderUserId(elderUserId);
    ret.setNotificationType(push.getCmd());
    // The detail text is one of the compared fields, so two pushes whose data objects render
    // different strings give unequal notifications.
    ret.setNotificationDetail(push.getDataObject().toDataString());

    return ret;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    // instanceof also rejects null, so equals(null) returns false without reading any field.
    if (!(obj instanceof DsmnElderNotification)) {
      return false;
    }

    DsmnElderNotification compare = (DsmnElderNotification) obj;
    // Every listed field must match: ints compare with ==, and Strings with equals called on obj's
    // value, so obj's String fields are expected to be non-null, which their initial values
    // provide.
    if (
        compare.getNotificationId().equals(this.getNotificationId()) &&
            compare.getNotificationType() == this.getNotificationType() &&
            compare.getSenderAppType().equals(this.getSenderAppType()) &&
            compare.getSenderDeviceType().equals(this.getSenderDeviceType()) &&
            compare.getSenderUserId().equals(this.getSenderUserId()) &&
            compare.getSenderUserName().equals(this.getSenderUserName()) &&
            compare.getSenderUserType() == this.getSenderUserType() &&
            compare.getSendDt().equals(this.getSendDt()) &&
            compare.getElderUserId().equals(this.getElderUserId()) &&
            compare.getElderUserName().equals(this.getElderUserName()) &&
            compare.getNotificationDetail().equals(this.getNotificationDetail()) &&
            compare.getNotificationStatus() == this.getNotificationStatus() &&
            compare.getNotificationTypeName().equals(this.getNotificationTypeName()) &&
            compare.getFirstReaderDeviceType().equals(this.getFirstReaderDeviceType()) &&
            compare.getFirstReaderUserId().equals(this.getFirstReaderUserId()) &&
            compare.getFirstReadDt().equals(this.getFirstReadDt()) &&
            compare.getFirstReaderUserName().equals(this.getFirstReaderUserName())
    ) {
      return true;
    }

    return false;
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so equal objects share a hash; a field added
    // to one method must be added to the other to keep that true.
    return Objects.hash(notificationId, notificationType, senderAppType, senderDeviceType,
        senderUserId, senderUserName, senderUserType, sendDt, elderUserId, elderUserName,
        notificationDetail, notificationStatus, notificationTypeName, firstReaderDeviceType,
        firstReaderUserId, firstReadDt, firstReaderUserName);
  }
}
