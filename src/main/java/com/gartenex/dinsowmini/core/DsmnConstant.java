/*
 * Shared constants for the app: app-side return codes with the DSMNI prefix, server return codes
 * with the DSMN prefix, HTTP status values and header names, date pattern strings, delay values,
 * and small integer or letter codes for users, notifications, drug schedules and broadcasts. The
 * only logic is isServiceReturnCodeNoDataFound, which matches a server code against the no-data
 * code. Each field is a compile-time constant with a literal value, so Java copies it into every
 * class that reads it, and changing one means rebuilding those classes too.
 */
package com.gartenex.dinsowmini.core;

public class DsmnConstant {
    public enum DataStatus { NO_DATA, GETTING_DATA, ALREADY_GOT_DATA }
    /**
     * Same text as the tag Logger writes into each Timber call; Logger does not read this field,
     * so the two must be changed together.
     */
    public static final String LOG_TAG = "dinsowmini";

    /**
     * Fixed English messages for app-side failures; the service message names status 200, so it
     * covers any reply with another status.
     */
    public static final String ERROR_MSG_CREATE_REST_CLIENT_OBJECT_FAIL = "create rest client object fail.";
    public static final String ERROR_MSG_SERVICE_RETURNED_HTTP_STATUS_CODE_IS_NOT_SUCCESS = "service returned http-status code is not 200.";
    public static final String ERROR_MSG_NO_DATA_FOUND = "no data found.";
    public static final String ERROR_MSG_DOWNLOAD_FILE_SIZE_NOT_MATCH_WITH_CONTENT_LENGTH = "Download file's size not match with Content-Length value.";

    public static final String RET_CODE_CALL_REST_SERVICE_FAIL = "DSMNI0001";
    public static final String RET_CODE_CALL_REST_SERVICE_FAIL_BECAUSE_CREATE_CLIENT_FAIL = "DSMNI0002";
    public static final String RET_CODE_CALL_REST_SERVICE_FAIL_BECAUSE_CLIENT_FAILURE = "DSMNI0003";
    public static final String RET_CODE_CALL_REST_SERVICE_FAIL_BECAUSE_EXCEPTION = "DSMNI0004";
    public static final String RET_CODE_NO_DATA_FOUND = "DSMNI0005";
    public static final String RET_CODE_DATABASE_OPERATION_FAIL = "DSMNI0006";
    public static final String RET_CODE_DOWNLOAD_IMAGE_FILE_FAIL = "DSMNI0007";
    public static final String RET_CODE_CREATE_FILE_FOR_UPLOAD_FAIL = "DSMNI0008";
    public static final String RET_CODE_GET_IMAGE_FILE_INFORMATION_FAIL = "DSMNI0009";
    public static final String RET_CODE_UPLOAD_FILE_FAIL = "DSMNI0010";
    public static final String RET_CODE_LOGIN_FAIL = "DSMNI0011";
    public static final String RET_CODE_CONVERTED_FILE_TOO_LARGE = "DSMNI0012";

    /**
     * Codes the server sends back, all with the DSMN prefix but listed out of numeric order, so
     * check the whole list for a clash before adding one.
     */
    public static final String SVR_RET_CODE_INTERNAL_SERVER_ERRORED = "DSMN9999";
    public static final String SVR_RET_CODE_DUPLICATED_EMAIL_OR_FACEBOOK_OR_GOOGLE_USER_ID = "DSMN9011";
    public static final String SVR_RET_CODE_DUPLICATED_USER_EMAIL_BUT_APPLE_USER_AVAILABLE_TO_REGISTER = "DSMN9057";
    public static final String SVR_RET_CODE_DUPLICATE_EMAIL_BUT_GOOGLE_USER_ID_AVAILABLE_FOR_MERGENCE = "DSMN9038";
    public static final String SVR_RET_CODE_DUPLICATE_EMAIL_BUT_FACEBOOK_USER_ID_AVAILABLE_FOR_MERGENCE = "DSMN9039";
    public static final String SVR_RET_CODE_DUPLICATED_LOGIN = "DSMN9006";
    public static final String SVR_RET_CODE_PACKAGE_EXPIRED = "DSMN9009";
    public static final String SVR_RET_CODE_PACKAGE_NOT_FOUND_OR_INACTIVE = "DSMN9043";
    public static final String SVR_RET_CODE_NO_DATA_FOUND = "DSMN1003";
    public static final String SVR_RET_CODE_USER_IS_DELETED = "DSMN9030";
    public static final String SVR_RET_CODE_ELDER_IS_NOT_MEMBER_OF_USER = "DSMN9026";
    public static final String SVR_RET_CODE_DUPLICATED_DRUG_NAME = "DSMN9016";
    public static final String SVR_RET_CODE_DUPLICATE_REMINDER_TIME = "DSMN9036";
    public static final String SVR_RET_CODE_DUPLICATED_ELDER_NAME = "DSMN9019";
    public static final String SVR_RET_CODE_DUPLICATED_CONTACT_NAME = "DSMN9028";
    public static final String SVR_RET_CODE_MAXIMUM_PACKAGE_USERS_REACH = "DSMN9042";
    public static final String SVR_RET_CODE_USER_IS_NOT_ACTIVATED = "DSMN9002";
    public static final String SVR_RET_CODE_USER_ALREADY_CONFIRM_TO_MONITOR_ELDER = "DSMN9037";

    /**
     * Plain string equality against the no-data server code: "DSMN1003" gives true and "DSMN9999"
     * gives false; a null retCode throws NullPointerException because equals is called on it.
     */
    public static boolean isServiceReturnCodeNoDataFound(String retCode) { if (retCode.equals(SVR_RET_CODE_NO_DATA_FOUND)) return true; else return false; }

    /**
     * Standard HTTP status numbers, kept as ints for comparison with a response's numeric status.
     */
    public static final int HTTP_STATUS_CODE_CONFLICT = 409;
    public static final int HTTP_STATUS_CODE_NOT_FOUND = 404;
    public static final int HTTP_STATUS_CODE_BAD_REQUEST = 400;
    public static final int HTTP_STATUS_CODE_UNAUTHORIZED = 401;
    public static final int HTTP_STATUS_CODE_METHOD_NOT_ALLOWED = 405;
    public static final int HTTP_STATUS_CODE_INTERNAL_ERROR = 500;

    public static final String URI_SCHEME_CONTENT = "content";
    /**
     * Patterns in Java date-format letters: yyyy is the year, MM the month, mm minutes, HH the
     * 24-hour clock and SSS milliseconds.
     */
    public static final String APP_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String APP_SHORTTIME_FORMAT = "HH:mm";
    public static final String APP_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Gives a 17-digit string down to the millisecond, so two keys made in the same millisecond
     * are equal.
     */
    public static final String APP_UNIQUE_KEY_FORMAT = "yyyyMMddHHmmssSSS";
    /**
     * The Z is quoted, so it is printed as a literal letter and the formatter's zone must be UTC
     * for the text to be correct; UTC_DATETIME_FULL_FORMAT holds the same pattern.
     */
    public static final String UTC_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String UTC_DATETIME_FULL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String ISO8610_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * The unquoted Z prints the zone offset in +HHmm form, such as +0700, so this pattern keeps
     * local time and states its offset.
     */
    public static final String LOCAL_ISO8601_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Both task delays hold the same value, so picking one name over the other gives the same
     * wait.
     */
    public static final long TASK_DELAYED_NORMAL = 200;
    public static final long TASK_DELAYED_LONGER = 200;
    public static final long UPDATE_LIST_DELAYED_TIME = 100;

    /**
     * Same string as BROADCAST_DATA_BUNDLE_ELDER_USER_ID, so a value stored under one key can be
     * read back with the other.
     */
    public static final String BUNDLE_KEY_NAME_ELDER_USER_ID = "elder_user_id";

    /**
     * The two values differ, so code that compares an int against them can tell which login path
     * it belongs to.
     */
    public static final int REQ_CODE_LOGIN_WITH_FACEBOOK = 1901;
    public static final int REQ_CODE_LOGIN_WITH_GOOGLE = 2901;

    /**
     * One-letter codes reuse "f" for the Facebook token type, female gender and Fahrenheit, so a
     * code only has meaning next to the field it came from.
     */
    public static final String TOKEN_TYPE_GOOGLE = "g";
    public static final String TOKEN_TYPE_FACEBOOK = "f";
    public static final String TOKEN_TYPE_NOT_SPECIFIED = "-";

    public static final String GENDER_MALE = "m";
    public static final String GENDER_FEMALE = "f";

    public static final String TEMPERATURE_UNIT_CELSIUS = "c";
    public static final String TEMPERATURE_UNIT_FAHRENHEIT = "f";

    /**
     * Header names are written in lowercase; HTTP header names are case-insensitive, so they match
     * a server's headers only if the comparison ignores case.
     */
    public static final String HTTP_HEADER_CONTENT_LENGTH = "content-length";
    public static final String HTTP_HEADER_DINSOW_SOFTWARE_VERSION = "dinsow-sw-version";
    public static final String HTTP_HEADER_DINSOW_APP_TYPE = "dinsow-app-type";
    public static final String HTTP_HEADER_DINSOW_TOKEN_TYPE = "dinsow-token-type";
    public static final String HTTP_HEADER_DINSOW_ACCESS_TOKEN = "dinsow-access-token";
    public static final String HTTP_HEADER_DINSOW_DEVICE_LOCALE = "dinsow-device-locale";
    public static final String HTTP_HEADER_DINSOW_DEVICE = "dinsow-device";
    public static final String HTTP_HEADER_DINSOW_DEVICE_MANUFACTURER = "dinsow-device-manufacturer";
    public static final String HTTP_HEADER_DINSOW_DEVICE_MODEL = "dinsow-device-model";
    public static final String HTTP_HEADER_DINSOW_DEVICE_OS_VERSION= "dinsow-device-os-version";
    public static final String HTTP_HEADER_DINSOW_DEVICE_TIMEZONE_OFFSET = "dinsow-device-timezone-offset";

    public static final String HTTP_CONTENT_TYPE_JSON = "application/json";
    public static final String HTTP_CONTENT_TYPE_MULTIPART_FORM_DATA = "multipart/form-data";

    /**
     * Upload file types are digit strings, not ints, so compare them with equals.
     */
    public static final String CONTENT_UPLOAD_FILE_TYPE_IMAGE = "1";
    public static final String CONTENT_UPLOAD_FILE_TYPE_VIDEO = "2";
    public static final String CONTENT_UPLOAD_FILE_TYPE_AUDIO = "3";
    public static final String CONTENT_UPLOAD_FILE_TYPE_YOUTUBE = "4";

    public static final int MAX_BIRTH_DATE_YEAR_SINCE_TODAY = 130;

    public static final int USER_TYPE_ROBOT = 1;
    public static final int USER_TYPE_MOBILE_APP_USER = 3;

    /**
     * User statuses run from 0 to 2; any other value matches none of them.
     */
    public static final int USER_STATUS_INACTIVE = 0;
    public static final int USER_STATUS_ACTIVE = 1;
    public static final int USER_STATUS_DELETED = 2;

    /**
     * Notification statuses also run from 0 to 2, and the same numbers mean different things than
     * the user statuses above.
     */
    public static final int PUSH_NOTIFICATION_STATUS_UNREAD = 0;
    public static final int PUSH_NOTIFICATION_STATUS_READ = 1;
    public static final int PUSH_NOTIFICATION_STATUS_VIDEO_CALL = 2;

    /**
     * Usage types 1 to 6: four meal or bedtime slots followed by two fixed-interval schedules.
     */
    public static final int DRUG_USAGE_TYPE_BREAKFAST = 1;
    public static final int DRUG_USAGE_TYPE_LUNCH = 2;
    public static final int DRUG_USAGE_TYPE_DINNER = 3;
    public static final int DRUG_USAGE_TYPE_BEFORE_SLEEP = 4;
    public static final int DRUG_USAGE_TYPE_EVERY_4HOURS = 5;
    public static final int DRUG_USAGE_TYPE_EVERY_6HOURS = 6;

    /**
     * Meal timing runs from 1 to 3 and forms its own group, separate from the usage types.
     */
    public static final int DRUG_USAGE_MEAL_TYPE_BEFORE_MEAL = 1;
    public static final int DRUG_USAGE_MEAL_TYPE_AFTER_MEAL_IMMEDIATELY = 2;
    public static final int DRUG_USAGE_MEAL_TYPE_AFTER_MEAL = 3;

    /**
     * Start meals 1 to 4 have the same numbers as the first four usage types but form a separate
     * group.
     */
    public static final int DRUG_USAGE_START_MEAL_BREAKFAST = 1;
    public static final int DRUG_USAGE_START_MEAL_LUNCH = 2;
    public static final int DRUG_USAGE_START_MEAL_DINNER = 3;
    public static final int DRUG_USAGE_START_MEAL_BEDTIME = 4;

    /**
     * Each broadcast action uses the app's package prefix and ends in user, elder or robot, so
     * each notification kind gets its own action; the three BUNDLE keys name the extras sent with
     * them.
     */
    public static final String BROADCAST_DATA_USER_NOTIFICATION = "com.gartenex.dinsowmini.broadcast.notification.user";
    public static final String BROADCAST_DATA_ELDER_NOTIFICATION = "com.gartenex.dinsowmini.broadcast.notification.elder";
    public static final String BROADCAST_DATA_ROBOT_NOTIFICATION = "com.gartenex.dinsowmini.broadcast.notification.robot";
    public static final String BROADCAST_DATA_BUNDLE_ELDER_USER_ID = "elder_user_id";
    public static final String BROADCAST_DATA_BUNDLE_NOTIFICATION_ID = "notification_id";
    public static final String BROADCAST_DATA_BUNDLE_KEY_CMD = "cmd";
}
