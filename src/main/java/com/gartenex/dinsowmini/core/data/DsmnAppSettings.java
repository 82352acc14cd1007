/*
 * Holds four notification switches as plain booleans with getter and setter pairs. Every switch
 * starts false, and no method links them, so turning off notificationEnabled leaves the three
 * in-app switches as they were.
 */
package com.gartenex.dinsowmini.core.data;

public class DsmnAppSettings {
    /**
     * None of the four fields carries a Gson annotation, and each changes only through its own
     * setter; nothing in this class reads one flag when another is set.
     */
    private boolean notificationEnabled = false;
    private boolean notificationInAppAlertsEnabled = false;
    private boolean notificationInAppSoundEnabled = false;
    private boolean notificationInAppVibrationEnabled = false;

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public boolean isNotificationInAppAlertsEnabled() {
        return notificationInAppAlertsEnabled;
    }

    public void setNotificationInAppAlertsEnabled(boolean notificationInAppAlertsEnabled) {
        this.notificationInAppAlertsEnabled = notificationInAppAlertsEnabled;
    }

    public boolean isNotificationInAppSoundEnabled() {
        return notificationInAppSoundEnabled;
    }

    public void setNotificationInAppSoundEnabled(boolean notificationInAppSoundEnabled) {
        this.notificationInAppSoundEnabled = notificationInAppSoundEnabled;
    }

    public boolean isNotificationInAppVibrationEnabled() {
        return notificationInAppVibrationEnabled;
    }

    public void setNotificationInAppVibrationEnabled(boolean notificationInAppVibrationEnabled) {
        this.notificationInAppVibrationEnabled = notificationInAppVibrationEnabled;
    }
}
