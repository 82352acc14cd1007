package com.gartenex.dinsowmini.lib.utils;

import com.gartenex.dinsowmini.core.DsmnUtility;

import java.util.Date;

/**
 * Builds the auth data that identifies this device's session of a user to the users service.
 * Callers encrypt it with DsmnCrypto.encryptData and send it as the {authDataEnc} path segment.
 * The clear text is "action|ISO-8601 UTC time|ext user type|android|device key|manufacturer|model":
 * the action tells the service what the caller may do with it (a logon token cannot log anyone
 * out), the time lets it refuse stale or replayed data, and the rest is the device it records
 * for the logon.
 */
public class UserUtils {
    private static final String AUTH_ACTION_LOGON = "logon";
    private static final String AUTH_ACTION_LOGOUT = "logout";
    private static final String AUTH_ACTION_FORCE_LOGOUT = "forcelogout";

    /**
     * For logging this device on (duplicate-logon check) and checking that it is still the
     * device the user is logged on with.
     */
    public static String createUserAuthData(String extUserType, String manufacturer, String model, String deviceKey) {
        return createAuthData(AUTH_ACTION_LOGON, extUserType, manufacturer, model, deviceKey);
    }

    /**
     * For logging this device off.
     */
    public static String createUserLogoutAuthData(String extUserType, String manufacturer, String model, String deviceKey) {
        return createAuthData(AUTH_ACTION_LOGOUT, extUserType, manufacturer, model, deviceKey);
    }

    /**
     * For ending the user's session on another device, so this one can log on.
     */
    public static String createForceLogoutUserAuthData(String extUserType, String manufacturer, String model, String deviceKey) {
        return createAuthData(AUTH_ACTION_FORCE_LOGOUT, extUserType, manufacturer, model, deviceKey);
    }

    private static String createAuthData(String action, String extUserType, String manufacturer, String model, String deviceKey) {
        return action + "|" + DsmnUtility.formatDateAsISO8601(new Date()) + "|" + extUserType + "|android|"
                + deviceKey + "|" + manufacturer + "|" + model;
    }
}
