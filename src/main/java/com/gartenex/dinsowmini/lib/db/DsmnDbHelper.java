/*
 * Defines the app's local SQLite schema and the single shared helper that opens it. Public
 * constants hold table and column names for code that reads and writes rows. A private singleton
 * extends SQLiteOpenHelper, whose framework calls onCreate on a new file and onUpgrade when the
 * stored version is below 40. Both paths end in createTables, which creates each table whose name
 * is not a key in a given map. onUpgrade first fills that map with the tables to keep and calls
 * dropTables, which drops every table not in it, so createTables rebuilds exactly what was
 * dropped. Several tables are defined by model and DAO classes, whose createTable and dropTable
 * methods this helper calls under literal names.
 */
package com.gartenex.dinsowmini.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnAppData;
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnElderPronoun;
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnUserDiagnostic;
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnUserDiagnosticCancer;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnElderPrivacy;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnElderPrivacyAcceptance;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnPrivacyVersionAcceptance;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnRobotTenant;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnTenantMenuOrder;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnUserPrivacy;

import java.util.HashMap;

public class DsmnDbHelper extends SQLiteOpenHelper {
    /**
     * Passed with a method name to DsmnUtility.createFunctionName to build the prefix of the error
     * logs written by createTables and dropTables.
     */
    private static final String CLASSNAME = "DsmnDbHelper";

    /**
     * Key-value table: config_key is its primary key, so each key holds at most one value, and
     * config_value may be NULL. onUpgrade always keeps this table, so stored values survive every
     * version change, but its columns stay as they were first created.
     */
    public static final String DSMN_SYSTEM_CONFIG = "dsmn_system_config";
    public static final String DSMN_SYSTEM_CONFIG_COL_CONFIG_KEY = "config_key";
    public static final String DSMN_SYSTEM_CONFIG_COL_CONFIG_VALUE = "config_value";

    /**
     * Server table keyed by server_id. Only the two request_ columns are NOT NULL; every server_
     * and ejabberd_ column may be empty. The constants carry SYSTEM_SERVER in their names, but the
     * table itself is called dsmn_server, and queries must use that value. onUpgrade always keeps
     * it.
     */
    public static final String DSMN_SYSTEM_SERVER = "dsmn_server";
    public static final String DSMN_SYSTEM_SERVER_COL_SERVER_ID = "server_id";
    public static final String DSMN_SYSTEM_SERVER_COL_REQUEST_COUNTRY_CODE = "request_country_code";
    public static final String DSMN_SYSTEM_SERVER_COL_REQUEST_TIMEZONE_OFFSET = "request_timezone_offset";
    public static final String DSMN_SYSTEM_SERVER_COL_SERVER_COUNTRY_CODE = "server_country_code";
    public static final String DSMN_SYSTEM_SERVER_COL_SERVER_COUNTRY_DESC = "server_country_desc";
    public static final String DSMN_SYSTEM_SERVER_COL_SERVER_TIMEZONE_OFFSET = "server_timezone_offset";
    public static final String DSMN_SYSTEM_SERVER_COL_SERVER_SERVICE_SERVER = "service_server";
    public static final String DSMN_SYSTEM_SERVER_COL_SERVER_EJABBERD_SERVER = "ejabberd_server";
    public static final String DSMN_SYSTEM_SERVER_COL_SERVER_EJABBERD_PORT = "ejabberd_port";
    public static final String DSMN_SYSTEM_SERVER_COL_SERVER_EJABBERD_SERVER_NODE = "ejabberd_server_node";

    /**
     * Host rows keyed by the triple server_id, server_type and server_index, so one server_id can
     * hold several rows of the same type, told apart by index. server_port is INTEGER; user and
     * pwd are plain TEXT columns. onUpgrade always keeps this table.
     */
    public static final String DSMN_SYSTEM_SERVER_EJABBERD = "dsmn_server_ejabberd";
    public static final String DSMN_SYSTEM_SERVER_EJABBERD_COL_SERVER_ID = "server_id";
    public static final String DSMN_SYSTEM_SERVER_EJABBERD_COL_SERVER_TYPE = "server_type";
    public static final String DSMN_SYSTEM_SERVER_EJABBERD_COL_SERVER_INDEX = "server_index";
    public static final String DSMN_SYSTEM_SERVER_EJABBERD_COL_SERVER_HOST = "server_host";
    public static final String DSMN_SYSTEM_SERVER_EJABBERD_COL_SERVER_PORT = "server_port";
    public static final String DSMN_SYSTEM_SERVER_EJABBERD_COL_USER = "user";
    public static final String DSMN_SYSTEM_SERVER_EJABBERD_COL_PWD = "pwd";


    /**
     * Signed-in user row, keyed by user_id, with login fields for each provider, the ejb_
     * credentials and view_elder_user_id. onUpgrade always keeps this table and never alters it. A
     * column added to its CREATE statement therefore reaches only new installs, not databases
     * being upgraded.
     */
    public static final String DSMN_USER = "dsmn_user";
    public static final String DSMN_USER_COL_USER_ID = "user_id";
    public static final String DSMN_USER_COL_USER_TYPE = "user_type";
    public static final String DSMN_USER_COL_FACEBOOK_USER_ID = "facebook_user_id";
    public static final String DSMN_USER_COL_FACEBOOK_USER_LOGIN = "facebook_user_login";
    public static final String DSMN_USER_COL_FACEBOOK_ACCESS_TOKEN = "facebook_access_token";
    public static final String DSMN_USER_COL_FACEBOOK_PROFILE_URL = "facebook_profile_url";
    public static final String DSMN_USER_COL_GOOGLE_USER_ID = "google_user_id";
    public static final String DSMN_USER_COL_GOOGLE_USER_LOGIN = "google_user_login";
    public static final String DSMN_USER_COL_GOOGLE_ACCESS_TOKEN = "google_access_token";
    public static final String DSMN_USER_COL_GOOGLE_PROFILE_URL = "google_profile_url";
    public static final String DSMN_USER_COL_CURRENT_TOKEN_TYPE = "current_token_type";
    public static final String DSMN_USER_COL_NAME = "name";
    public static final String DSMN_USER_COL_SEX = "sex";
    public static final String DSMN_USER_COL_EMAIL = "email";
    public static final String DSMN_USER_COL_MOBILE_PHONE = "mobile_phone";
    public static final String DSMN_USER_COL_BIRTH_DATE = "birth_date";
    public static final String DSMN_USER_COL_ADDRESS = "address";
    public static final String DSMN_USER_COL_EJB_USER_ID = "ejb_user_id";
    public static final String DSMN_USER_COL_EJB_PWD = "ejb_pwd";
    public static final String DSMN_USER_COL_VIEW_ELDER_USER_ID = "view_elder_user_id";


    /**
     * Elder profile keyed by elder_user_id. The CREATE statement writes its column names as
     * literals, in an order that differs from these constants; for example, hospital_phone comes
     * near the end. A rename therefore has to change both places. This table is never in the kept
     * set, so every upgrade drops it, with its rows, and creates it empty.
     */
    public static final String DSMN_ELDER = "dsmn_elder";
    public static final String DSMN_ELDER_COL_ELDER_USER_ID = "elder_user_id";
    public static final String DSMN_ELDER_COL_NAME = "name";
    public static final String DSMN_ELDER_COL_PROFILE_IMAGE_PATH = "profile_image_path";
    public static final String DSMN_ELDER_COL_SEX = "sex";
    public static final String DSMN_ELDER_COL_BIRTH_DATE = "birth_date";
    public static final String DSMN_ELDER_COL_ADDRESS = "address";
    public static final String DSMN_ELDER_COL_HOME_PHONE = "home_phone";
    public static final String DSMN_ELDER_COL_HOSPITAL_PHONE = "hospital_phone";
    public static final String DSMN_ELDER_COL_MOBILE_PHONE = "mobile_phone";
    public static final String DSMN_ELDER_COL_MAP_COORDINATE = "map_coordinate";
    /**
     * The blood-pressure and heart-rate thresholds are INTEGER columns, while the temperature
     * threshold is REAL. A temperature limit such as 37.5 therefore keeps its decimal part.
     */
    public static final String DSMN_ELDER_COL_LOW_BLOOD_PRESSURE_TO_ALERT = "low_blood_pressure_to_alert";
    public static final String DSMN_ELDER_COL_HEIGHT_BLOOD_PRESSURE_TO_ALERT = "height_blood_pressure_to_alert";
    public static final String DSMN_ELDER_COL_HEIGHT_TEMPERATURE_TO_ALERT = "height_temperature_to_alert";
    public static final String DSMN_ELDER_COL_LOW_HEART_RATE_TO_ALERT = "low_heart_rate_to_alert";
    public static final String DSMN_ELDER_COL_HEIGHT_HEART_RATE_TO_ALERT = "height_heart_rate_to_alert";
    public static final String DSMN_ELDER_COL_MEDICATION_PROBLEM = "medication_problem";
    public static final String DSMN_ELDER_COL_MEDICATION_ALLERGY = "medication_allergy";
    public static final String DSMN_ELDER_COL_WEIGHT = "weight";
    public static final String DSMN_ELDER_COL_HEIGHT = "height";
    public static final String DSMN_ELDER_COL_BLOOD_GROUP = "blood_group";
    public static final String DSMN_ELDER_COL_FREQUENCY_USED_DRUG = "frequency_used_drug";
    public static final String DSMN_ELDER_COL_SURGERY_HISTORY = "surgery_history";
    public static final String DSMN_ELDER_COL_OTHER_ALLERGY = "other_allergy";
    public static final String DSMN_ELDER_COL_SMOKING = "smoking";
    public static final String DSMN_ELDER_COL_DRINKING = "drinking";
    public static final String DSMN_ELDER_COL_OWNER_USER_ID = "owner_user_id";
    public static final String DSMN_ELDER_COL_ROBOT_SERIAL_NO = "robot_serial_no";
    public static final String DSMN_ELDER_COL_ROBOT_EJB_USER_ID = "robot_ejb_user_id";
    public static final String DSMN_ELDER_COL_ROBOT_EJB_PUBSUB_NODE = "robot_ejb_pubsub_node";
    public static final String DSMN_ELDER_COL_LINE_SETUP_USER_ID = "line_setup_user_id";
    public static final String DSMN_ELDER_COL_LINE_SETUP_DT = "line_setup_dt";
    public static final String DSMN_ELDER_COL_LINE_WIDTH = "line_width";
    public static final String DSMN_ELDER_COL_LINE_HEIGHT = "line_height";
    public static final String DSMN_ELDER_COL_LINE_PANEL_WIDTH = "panel_width";
    public static final String DSMN_ELDER_COL_LINE_PANEL_HEIGHT = "panel_height";
    public static final String DSMN_ELDER_COL_LINE_PANEL_TOP = "panel_top";
    public static final String DSMN_ELDER_COL_LINE_X1 = "line_x1";
    public static final String DSMN_ELDER_COL_LINE_Y1 = "line_y1";
    public static final String DSMN_ELDER_COL_LINE_X2 = "line_x2";
    public static final String DSMN_ELDER_COL_LINE_Y2 = "line_y2";
    public static final String DSMN_ELDER_COL_LINE_SETUP_TYPE = "line_setup_type";
    public static final String DSMN_ELDER_COL_LINE_SCHEDULE_START_TIME = "line_schedule_start_time";
    public static final String DSMN_ELDER_COL_LINE_SCHEDULE_END_TIME = "line_schedule_end_time";
    /**
     * Each dose slot pairs an _enabled INTEGER column with a _time TEXT column: breakfast, lunch,
     * dinner, before sleep, every four hours and every six hours.
     */
    public static final String DSMN_ELDER_COL_DRUG_BREAKFAST_ENABLED = "drug_breakfast_enabled";
    public static final String DSMN_ELDER_COL_DRUG_BREAKFAST_TIME = "drug_breakfast_time";
    public static final String DSMN_ELDER_COL_DRUG_LUNCH_ENABLED = "drug_lunch_enabled";
    public static final String DSMN_ELDER_COL_DRUG_LUNCH_TIME = "drug_lunch_time";
    public static final String DSMN_ELDER_COL_DRUG_DINNER_ENABLED = "drug_dinner_enabled";
    public static final String DSMN_ELDER_COL_DRUG_DINNER_TIME = "drug_dinner_time";
    public static final String DSMN_ELDER_COL_DRUG_BEFORE_SLEEP_ENABLED = "drug_before_sleep_enabled";
    public static final String DSMN_ELDER_COL_DRUG_BEFORE_SLEEP_TIME = "drug_before_sleep_time";
    public static final String DSMN_ELDER_COL_DRUG_EVERY_4HOURS_ENABLED = "drug_every_4hours_enabled";
    public static final String DSMN_ELDER_COL_DRUG_EVERY_4HOURS_TIME = "drug_every_4hours_time";
    public static final String DSMN_ELDER_COL_DRUG_EVERY_6HOURS_ENABLED = "drug_every_6hours_enabled";
    public static final String DSMN_ELDER_COL_DRUG_EVERY_6HOURS_TIME = "drug_every_6hours_time";
    public static final String DSMN_ELDER_COL_COUNTRY_CODE = "country_code";
    public static final String DSMN_ELDER_COL_PRONOUN_ID = "pronoun_id";
    public static final String DSMN_ELDER_COL_HN = "hn";

    /**
     * Holds at most one row per elder, because elder_user_id is the key, with a notification_id
     * and send_dt. onUpgrade never keeps it, so it is emptied on every upgrade, even from version
     * 39 on, when the notification tables themselves are kept.
     */
    public static final String DSMN_ELDER_NOTIFICATION_SUMMARY = "dsmn_elder_notification_summary";
    public static final String DSMN_ELDER_NOTIFICATION_SUMMARY_COL_ELDER_USER_ID = "elder_user_id";
    public static final String DSMN_ELDER_NOTIFICATION_SUMMARY_COL_NOTIFICATION_ID = "notification_id";
    public static final String DSMN_ELDER_NOTIFICATION_SUMMARY_COL_SEND_DT = "send_dt";

    /**
     * Notification rows keyed by notification_id. onUpgrade keeps them only when the old version
     * is 39 or higher. Below 39 the name is removed from the kept set, so the table is dropped and
     * created again with the current columns.
     */
    public static final String DSMN_ELDER_NOTIFICATION = "dsmn_elder_notification";
    public static final String DSMN_ELDER_NOTIFICATION_COL_NOTIFICATION_ID = "notification_id";
    public static final String DSMN_ELDER_NOTIFICATION_COL_NOTIFICATION_TYPE = "notification_type";
    public static final String DSMN_ELDER_NOTIFICATION_COL_NOTIFICATION_TYPE_GROUP = "notification_type_group";
    public static final String DSMN_ELDER_NOTIFICATION_COL_SENDER_APP_TYPE = "sender_app_type";
    public static final String DSMN_ELDER_NOTIFICATION_COL_SENDER_DEVICE_TYPE = "sender_device_type";
    public static final String DSMN_ELDER_NOTIFICATION_COL_SENDER_USER_ID = "sender_user_id";
    public static final String DSMN_ELDER_NOTIFICATION_COL_SENDER_USER_NAME = "sender_user_name";
    public static final String DSMN_ELDER_NOTIFICATION_COL_SENDER_USER_TYPE = "sender_user_type";
    public static final String DSMN_ELDER_NOTIFICATION_COL_SEND_DT = "send_dt";
    public static final String DSMN_ELDER_NOTIFICATION_COL_ELDER_USER_ID = "elder_user_id";
    public static final String DSMN_ELDER_NOTIFICATION_COL_NOTIFICATION_DETAIL = "notification_detail";
    public static final String DSMN_ELDER_NOTIFICATION_COL_NOTIFICATION_STATUS = "notification_status";
    public static final String DSMN_ELDER_NOTIFICATION_COL_FIRST_READER_DEVICE_TYPE = "first_reader_device_type";
    public static final String DSMN_ELDER_NOTIFICATION_COL_FIRST_READER_USER_ID = "first_reader_user_id";
    public static final String DSMN_ELDER_NOTIFICATION_COL_FIRST_READER_USER_NAME = "first_reader_user_name";
    public static final String DSMN_ELDER_NOTIFICATION_COL_FIRST_READ_DT = "first_read_dt";

    /**
     * Read marks keyed by notification_id, reader_device_type and reader_user_id. The same user
     * reading on two device types therefore yields two rows. This table is kept or dropped
     * together with the notification table, under the same version-39 rule.
     */
    public static final String DSMN_ELDER_NOTIFICATION_READ = "dsmn_elder_notification_read";
    public static final String DSMN_ELDER_NOTIFICATION_READ_COL_NOTIFICATION_ID = "notification_id";
    public static final String DSMN_ELDER_NOTIFICATION_READ_COL_READER_DEVICE_TYPE = "reader_device_type";
    public static final String DSMN_ELDER_NOTIFICATION_READ_COL_READER_USER_ID = "reader_user_id";
    public static final String DSMN_ELDER_NOTIFICATION_READ_COL_READ_DT = "read_dt";

    /**
     * Drug rows keyed by elder_user_id and drug_id, so a drug_id is unique only within one elder.
     * The quantity columns are REAL, so a take_quantity of 0.5 keeps its fraction.
     */
    public static final String DSMN_ELDER_DRUG  = "dsmn_elder_drug";
    public static final String DSMN_ELDER_DRUG_COL_ELDER_USER_ID = "elder_user_id";
    public static final String DSMN_ELDER_DRUG_COL_DRUG_ID = "drug_id";
    public static final String DSMN_ELDER_DRUG_COL_DRUG_NAME = "drug_name";
    public static final String DSMN_ELDER_DRUG_COL_DRUG_IMAGE_PATH = "drug_image_path";
    public static final String DSMN_ELDER_DRUG_COL_TOTAL_QUANTITY = "total_quantity";
    public static final String DSMN_ELDER_DRUG_COL_TAKE_QUANTITY = "take_quantity";
    public static final String DSMN_ELDER_DRUG_COL_START_TAKE_DT = "start_take_dt";
    public static final String DSMN_ELDER_DRUG_COL_START_TAKE_MEAL = "start_take_meal";
    public static final String DSMN_ELDER_DRUG_COL_DRUG_UNIT_ID = "drug_unit_id";
    /**
     * The value is meal_user, which is the column the CREATE statement defines, so queries built
     * from this constant find it.
     */
    public static final String DSMN_ELDER_DRUG_COL_MEAL_USAGE = "meal_user";
    public static final String DSMN_ELDER_DRUG_COL_BREAKFAST = "breakfast";
    public static final String DSMN_ELDER_DRUG_COL_LUNCH = "lunch";
    public static final String DSMN_ELDER_DRUG_COL_DINNER = "dinner";
    public static final String DSMN_ELDER_DRUG_COL_BEFORE_SLEEP = "before_sleep";
    public static final String DSMN_ELDER_DRUG_COL_EVERY_4HOURS = "every_4hours";
    public static final String DSMN_ELDER_DRUG_COL_EVERY_6HOURS = "every_6hours";

    /**
     * Unit names keyed by unit_id together with lang, so one unit has one row per language, each
     * carrying a singular and a plural name and a default_unit flag.
     */
    public static final String DSMN_DRUG_UNIT = "dsmn_drug_unit";
    public static final String DSMN_DRUG_UNIT_COL_UNIT_ID = "unit_id";
    public static final String DSMN_DRUG_UNIT_COL_LANG = "lang";
    public static final String DSMN_DRUG_UNIT_COL_UNIT_NAME = "unit_name";
    public static final String DSMN_DRUG_UNIT_COL_PLURAL_UNIT_NAME = "plural_unit_name";
    public static final String DSMN_DRUG_UNIT_COL_DEFAULT_UNIT = "default_unit";

    /**
     * Contacts keyed by elder_user_id and contact_id. seq is a plain nullable INTEGER with no
     * constraint, so the schema itself does not keep it unique per elder.
     */
    public static final String DSMN_CONTACT = "dsmn_contact";
    public static final String DSMN_CONTACT_COL_ELDER_USER_ID = "elder_user_id";
    public static final String DSMN_CONTACT_COL_CONTACT_ID = "contact_id";
    public static final String DSMN_CONTACT_COL_CONTACT_NAME = "contact_name";
    public static final String DSMN_CONTACT_COL_PROFILE_IMAGE_PATH = "profile_image_path";
    public static final String DSMN_CONTACT_COL_TELEPHONE = "telephone";
    public static final String DSMN_CONTACT_COL_SEQ = "seq";

    /**
     * Robot rows keyed by robot_serial_no. The elder and measure-history tables also carry a
     * robot_serial_no column, but no foreign key in these statements links them.
     */
    public static final String DSMN_ROBOT = "dsmn_robot";
    public static final String DSMN_ROBOT_COL_ROBOT_SERIAL_NO = "robot_serial_no";
    public static final String DSMN_ROBOT_COL_MODEL_NO = "model_no";
    public static final String DSMN_ROBOT_COL_MFG_DATE = "mfg_date";
    public static final String DSMN_ROBOT_COL_MFG_NAME = "mfg_name";
    public static final String DSMN_ROBOT_COL_EJB_USER_ID = "ejb_user_id";
    public static final String DSMN_ROBOT_COL_EJB_PUBSUB_NODE = "ejb_pubsub_node";

    /**
     * Link rows keyed by elder_user_id and user_id, so a user holds exactly one role value per
     * elder; role is NOT NULL.
     */
    public static final String DSMN_ELDER_MONITOR_USER = "dsmn_elder_monitor_user";
    public static final String DSMN_ELDER_MONITOR_USER_COL_ELDER_USER_ID = "elder_user_id";
    public static final String DSMN_ELDER_MONITOR_USER_COL_USER_ID = "user_id";
    public static final String DSMN_ELDER_MONITOR_USER_COL_ROLE = "role";

    /**
     * Readings keyed by elder_user_id and measure_dt. Two readings for one elder with the same
     * measure_dt text share a key, even if their measure_type differs. The device-name column is
     * named device_name.
     */
    public static final String DSMN_ELDER_MEASURE_HISTORY = "dsmn_elder_measure_history";
    public static final String DSMN_ELDER_MEASURE_HISTORY_COL_ELDER_USER_ID = "elder_user_id";
    public static final String DSMN_ELDER_MEASURE_HISTORY_COL_MEASURE_DT = "measure_dt";
    public static final String DSMN_ELDER_MEASURE_HISTORY_COL_MEASURE_TYPE = "measure_type";
    public static final String DSMN_ELDER_MEASURE_HISTORY_COL_MEASURE_DEVICE_NAME = "device_name";
    public static final String DSMN_ELDER_MEASURE_HISTORY_COL_ROBOT_SERIAL_NO = "robot_serial_no";
    public static final String DSMN_ELDER_MEASURE_HISTORY_COL_TEMPERATURE = "temperature";
    public static final String DSMN_ELDER_MEASURE_HISTORY_COL_PULSE = "pulse";
    public static final String DSMN_ELDER_MEASURE_HISTORY_COL_OXYGEN = "oxygen";
    public static final String DSMN_ELDER_MEASURE_HISTORY_COL_SYSTOLIC = "systolic";
    public static final String DSMN_ELDER_MEASURE_HISTORY_COL_DIASTOLIC = "diastolic";

    /**
     * Settings table with no key column, so the schema does not limit it to one row. Omitted
     * columns default to 1, 1, 1 and 0 in the order listed. onUpgrade always keeps this table.
     */
    public static final String DSMN_APP_SETTING = "dsmn_app_setting";
    public static final String DSMN_APP_SETTING_COL_NOTIFICATION_ENABLE = "notification_enable";
    public static final String DSMN_APP_SETTING_COL_NOTIFICATION_IN_APP_ALERTS = "notification_in_app_alerts";
    public static final String DSMN_APP_SETTING_COL_NOTIFICATION_IN_APP_SOUND = "notification_in_app_sound";
    public static final String DSMN_APP_SETTING_COL_NOTIFICATION_IN_APP_VIBRATION = "notification_in_app_vibration";

    /**
     * Reminders keyed by elder_user_id and reminder_id. Each row has seven repeat_ day flags, an
     * enabled flag and a snooze flag, plus descriptions of an alert media file and of an uploaded
     * file.
     */
    public static final String DSMN_ELDER_REMINDER = "dsmn_elder_reminder";
    public static final String DSMN_ELDER_REMINDER_COL_ELDER_USER_ID = "elder_user_id";
    public static final String DSMN_ELDER_REMINDER_COL_REMINDER_ID = "reminder_id";
    public static final String DSMN_ELDER_REMINDER_COL_REMINDER_TIME = "reminder_time";
    public static final String DSMN_ELDER_REMINDER_COL_REMINDER_DT = "reminder_dt";
    public static final String DSMN_ELDER_REMINDER_COL_IS_ENABLED = "is_enabled";
    public static final String DSMN_ELDER_REMINDER_COL_REMINDER_LABEL = "reminder_label";
    public static final String DSMN_ELDER_REMINDER_COL_REPEAT_SUN = "repeat_sun";
    public static final String DSMN_ELDER_REMINDER_COL_REPEAT_MON = "repeat_mon";
    public static final String DSMN_ELDER_REMINDER_COL_REPEAT_TUE = "repeat_tue";
    public static final String DSMN_ELDER_REMINDER_COL_REPEAT_WED = "repeat_wed";
    public static final String DSMN_ELDER_REMINDER_COL_REPEAT_THU = "repeat_thu";
    public static final String DSMN_ELDER_REMINDER_COL_REPEAT_FRI = "repeat_fri";
    public static final String DSMN_ELDER_REMINDER_COL_REPEAT_SAT = "repeat_sat";
    public static final String DSMN_ELDER_REMINDER_COL_SOUND_ID = "sound_id";
    public static final String DSMN_ELDER_REMINDER_COL_SNOOZE = "snooze";
    public static final String DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_TYPE = "alert_media_type";
    public static final String DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_FILENAME = "alert_media_filename";
    public static final String DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_THUMBNAIL_FILENAME = "alert_media_thumbnail_filename";
    public static final String DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_FILESIZE = "alert_media_filesize";
    public static final String DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_FILE_TYPE = "alert_media_file_type";
    public static final String DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_FILE_DURATION = "alert_media_file_duration";
    public static final String DSMN_ELDER_REMINDER_COL_UPLOADED_CATEGORY_ID = "uploaded_category_id";
    public static final String DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_ID = "uploaded_file_id";
    /**
     * The value is alert_file_fullsize_filename, matching the CREATE statement, although the
     * constant sits among the uploaded_ columns.
     */
    public static final String DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_FULLSIZE_FILENAME = "alert_file_fullsize_filename";
    public static final String DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_THUMBNAIL_FILENAME = "uploaded_file_thumbnail_filename";
    public static final String DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_DESC = "uploaded_file_desc";
    public static final String DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_UPLOADED_DT = "uploaded_file_uploaded_dt";
    public static final String DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_TYPE = "uploaded_file_type";
    public static final String DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_SIZE = "uploaded_file_size";
    public static final String DSMN_ELDER_REMINDER_COL_IS_IMPORTANCE = "is_importance";

    /**
     * Other users keyed by user_id. Unlike dsmn_user, it has no token or password columns, only
     * names, profile links, email and an ejb_user_id.
     */
    public static final String DSMN_OTHER_USER = "dsmn_other_user";
    public static final String DSMN_OTHER_USER_COL_USER_ID = "user_id";
    public static final String DSMN_OTHER_USER_COL_NAME = "name";
    public static final String DSMN_OTHER_USER_COL_FACEBOOK_PROFILE_URL = "facebook_profile_url";
    public static final String DSMN_OTHER_USER_COL_GOOGLE_PROFILE_URL = "google_profile_url";
    public static final String DSMN_OTHER_USER_COL_EMAIL = "email";
    public static final String DSMN_OTHER_USER_COL_EJB_USER_ID = "ejb_user_id";

    /**
     * Questions keyed by elder_user_id and question_id, each with up to three choice texts.
     * question_index and correct_choice_index default to 0 when an insert omits them.
     */
    public static final String DSMN_ELDER_GUESS_GAME = "dsmn_elder_guess_game";
    public static final String DSMN_ELDER_GUESS_GAME_COL_ELDER_USER_ID = "elder_user_id";
    public static final String DSMN_ELDER_GUESS_GAME_COL_QUESTION_ID = "question_id";
    public static final String DSMN_ELDER_GUESS_GAME_COL_QUESTION_TEXT = "question_text";
    public static final String DSMN_ELDER_GUESS_GAME_COL_QUESTION_IMAGE = "question_image";
    public static final String DSMN_ELDER_GUESS_GAME_COL_QUESTION_INDEX = "question_index";
    public static final String DSMN_ELDER_GUESS_GAME_COL_CORRECT_CHOICE_INDEX = "correct_choice_index";
    public static final String DSMN_ELDER_GUESS_GAME_COL_CHOICE1_TEXT = "choice1_text";
    public static final String DSMN_ELDER_GUESS_GAME_COL_CHOICE2_TEXT = "choice2_text";
    public static final String DSMN_ELDER_GUESS_GAME_COL_CHOICE3_TEXT = "choice3_text";

    /**
     * Stores one data_dt per screen_name. Both columns are NOT NULL, and screen_name is the
     * primary key.
     */
    public static final String DSMN_APP_SCREEN_DATA_DT = "dsmn_app_screen_data_dt";
    public static final String DSMN_APP_SCREEN_DATA_DT_COL_SCREEN_NAME = "screen_name";
    public static final String DSMN_APP_SCREEN_DATA_DT_COL_DATA_DT = "data_dt";

    /**
     * Push rows keyed by push_id together with cmd, so one push_id may appear once for each cmd
     * value. The processed and synced flags default to 0, and their _dt columns default to NULL.
     */
    public static final String DSMN_PUSH = "dsmn_push";
    public static final String DSMN_PUSH_COL_PUSH_ID = "push_id";
    public static final String DSMN_PUSH_COL_CMD = "cmd";
    public static final String DSMN_PUSH_COL_SENDER_DEVICE = "sender_device";
    public static final String DSMN_PUSH_COL_SENDER_USER_ID = "sender_user_id";
    public static final String DSMN_PUSH_COL_SENDER_USER_NAME = "sender_user_name";
    public static final String DSMN_PUSH_COL_SENDER_USER_PROFILE_IMAGE_URL = "sender_user_profile_image_url";
    public static final String DSMN_PUSH_COL_SENDER_SENT_DT = "sender_sent_dt";
    public static final String DSMN_PUSH_COL_DATA = "data";
    public static final String DSMN_PUSH_COL_DATA_ELDER_USER_ID = "data_elder_user_id";
    public static final String DSMN_PUSH_COL_DATA_USER_ID = "data_user_id";
    public static final String DSMN_PUSH_COL_DATA_ROBOT_SERIAL_NO = "data_robot_serial_no";
    public static final String DSMN_PUSH_COL_PROCESSED = "processed";
    public static final String DSMN_PUSH_COL_PROCESSED_DT = "processed_dt";
    public static final String DSMN_PUSH_COL_SYNCED = "synced";
    public static final String DSMN_PUSH_COL_SYNCED_DT = "synced_dt";

    /**
     * A single nullable synced_dt column with no key, so the schema allows any number of rows.
     */
    public static final String DSMN_PUSH_SYNC = "dsmn_push_sync";
    public static final String DSMN_PUSH_SYNC_COL_SYNCED_DT = "synced_dt";

    /**
     * The one helper shared by every caller. It is set on the first getInstance call and never
     * reset, so all callers work on the same open database.
     */
    private static DsmnDbHelper instance;
    /**
     * synchronized, so two threads making the first call at the same time cannot build two helpers
     * over the same file. Only the first call's context reaches the constructor; later contexts
     * are ignored. Nothing is opened here: SQLiteOpenHelper opens the file and runs onCreate or
     * onUpgrade on the first getReadableDatabase or getWritableDatabase call.
     */
    public static synchronized DsmnDbHelper getInstance(Context context) {

        if (instance == null) {
            instance = new DsmnDbHelper(context);
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance. The file is dinsowmini.sqlite3, with the
     * default cursor factory (null) and schema version 40. A file at a lower version triggers
     * onUpgrade. onDowngrade is not overridden, so the framework default makes opening a file
     * stamped above 40 fail. Raising this number is what makes existing installs run onUpgrade.
     */
    private DsmnDbHelper( Context context) {
        super(context, "dinsowmini.sqlite3", null, 40);
    }
    /**
     * Called by the framework only when the file has no schema yet, inside the framework's own
     * transaction.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // An empty map marks no table as existing, so createTables creates every table, inline and
        // class-defined alike.
        HashMap<String, String> tableNames = new HashMap<String, String>();
        this.createTables( db , tableNames );
    }
    /**
     * Called by the framework when the stored version is below 40: oldVersion is that stored
     * number and newVersion is 40. The method picks which tables to keep by name and by
     * oldVersion, then rebuilds the rest. Rows in every rebuilt table are lost; rows in kept
     * tables stay, under their old columns.
     */
    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Tables listed here are kept; all other tables are dropped and recreated.
        HashMap<String, String> tableNames = new HashMap<String, String>();

        // These seven are in the kept set for every old version; the two notification tables among
        // them may be removed again just below. Only the keys are read; the values merely repeat
        // the names.
        tableNames.put( DSMN_APP_SETTING, DSMN_APP_SETTING );
        tableNames.put( DSMN_SYSTEM_CONFIG, DSMN_SYSTEM_CONFIG );
        tableNames.put( DSMN_SYSTEM_SERVER, DSMN_SYSTEM_SERVER );
        tableNames.put( DSMN_SYSTEM_SERVER_EJABBERD, DSMN_SYSTEM_SERVER_EJABBERD );
        tableNames.put( DSMN_ELDER_NOTIFICATION, DSMN_ELDER_NOTIFICATION );
        tableNames.put( DSMN_ELDER_NOTIFICATION_READ, DSMN_ELDER_NOTIFICATION_READ );
        tableNames.put( DSMN_USER, DSMN_USER );

        // Each privacy or diagnostic table is kept only if oldVersion is above its threshold. At
        // or below it, the name stays out of the map, so the table is dropped and created fresh.
        // The names are literals and must match those checked in createTables and dropTables.
        // Example: oldVersion 36 keeps dsmn_elder_privacy (36 > 28) and
        // dsmn_privacy_version_acceptance (36 > 33), but not dsmn_elder_privacy_acceptance (36 is
        // not above 36) or either diagnostic table.
        if( oldVersion > 28 ) tableNames.put( "dsmn_elder_privacy", "dsmn_elder_privacy" );
        if( oldVersion > 33 ) tableNames.put( "dsmn_privacy_version_acceptance", "dsmn_privacy_version_acceptance" );
        if( oldVersion > 36 ) tableNames.put( "dsmn_elder_privacy_acceptance", "dsmn_elder_privacy_acceptance" );
        if( oldVersion > 38 ) tableNames.put( "dsmn_user_diagnostic", "dsmn_user_diagnostic" );
        if( oldVersion > 38 ) tableNames.put( "dsmn_user_diagnostic_cancer", "dsmn_user_diagnostic_cancer" );
        // Below version 39 the two notification tables leave the kept set, so they are rebuilt
        // with the current columns and lose their rows. Example: oldVersion 38 keeps 5 base tables
        // plus 3 privacy tables, 8 in all. oldVersion 39 keeps all 7 base tables plus the 5
        // versioned ones, 12 in all.
        if( oldVersion < 39 )
        {
            tableNames.remove( DSMN_ELDER_NOTIFICATION );
            tableNames.remove( DSMN_ELDER_NOTIFICATION_READ );
        }

        // The drop must come first, because createTables issues plain CREATE TABLE, which fails if
        // the table is still there. Both calls take the same map, so every table dropped is
        // created again. The framework runs onUpgrade in a transaction, so if either call throws,
        // the drops are rolled back as well.
        this.dropTables( db , tableNames );
        this.createTables( db , tableNames );
    }

    /**
     * Runs CREATE TABLE for every table whose name is not a key in tableNames. The first statement
     * that throws ends the method and later tables are not created. The exception is logged and
     * rethrown, so onCreate or onUpgrade fails and SQLiteOpenHelper does not record the new
     * version. A table added here must also be added to dropTables under the same name, or an
     * upgrade will try to create it while it still exists.
     */
    private void createTables( SQLiteDatabase db , HashMap<String, String> tableNames )
    {
        // Log prefix built from the class and method names; it is used only in the catch below.
        String methodName = DsmnUtility.createFunctionName(CLASSNAME,"createTables");
        // One builder is reused for every statement, and each block clears it first with
        // setLength(0). Because it is declared outside the try, the catch can log whatever it held
        // when the failing call threw: the full SQL for an inline table, or only the name for a
        // table built by a model or DAO class.
        StringBuilder sqlStringBuilder = new StringBuilder();
        try
        {
            // Each block runs only when its table's name is absent from the map. From onCreate the
            // map is empty, so every block runs; from onUpgrade the kept tables are skipped.
            if( !tableNames.containsKey( DSMN_SYSTEM_CONFIG) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_SYSTEM_CONFIG );
                sqlStringBuilder.append( " (" );
                // From here on, column names are literal strings, not the COL constants above. The
                // two must stay equal for queries built from the constants to find the columns.
                sqlStringBuilder.append( "config_key TEXT NOT NULL PRIMARY KEY, " );
                sqlStringBuilder.append( "config_value TEXT NULL" );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            if( !tableNames.containsKey( DSMN_SYSTEM_SERVER) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_SYSTEM_SERVER );
                sqlStringBuilder.append( " (" );
                sqlStringBuilder.append( "server_id TEXT NOT NULL PRIMARY KEY, " );
                sqlStringBuilder.append( "request_country_code TEXT NOT NULL, " );
                sqlStringBuilder.append( "request_timezone_offset TEXT NOT NULL, " );
                sqlStringBuilder.append( "server_country_code TEXT NULL, " );
                sqlStringBuilder.append( "server_country_desc TEXT NULL, " );
                sqlStringBuilder.append( "server_timezone_offset TEXT NULL, " );
                sqlStringBuilder.append( "service_server TEXT NULL, " );
                sqlStringBuilder.append( "ejabberd_server TEXT NULL, " );
                sqlStringBuilder.append( "ejabberd_port INTEGER NULL, " );
                sqlStringBuilder.append( "ejabberd_server_node TEXT NULL" );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            if( !tableNames.containsKey( DSMN_SYSTEM_SERVER_EJABBERD) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_SYSTEM_SERVER_EJABBERD );
                sqlStringBuilder.append( " (" );
                sqlStringBuilder.append( "server_id TEXT NOT NULL, " );
                sqlStringBuilder.append( "server_type INTEGER NOT NULL, " );
                sqlStringBuilder.append( "server_index INTEGER NOT NULL, " );
                sqlStringBuilder.append( "server_host TEXT NULL, " );
                sqlStringBuilder.append( "server_port INTEGER NULL, " );
                sqlStringBuilder.append( "user TEXT NULL, " );
                sqlStringBuilder.append( "pwd TEXT NULL, " );
                // Composite key: two rows may share server_id and server_type as long as
                // server_index differs, for example index 0 and index 1 for two hosts of one type.
                sqlStringBuilder.append( "PRIMARY KEY(server_id, server_type, server_index)" );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }

            if( !tableNames.containsKey( DSMN_USER) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_USER );
                sqlStringBuilder.append( " (" );
                sqlStringBuilder.append( "user_id TEXT NOT NULL PRIMARY KEY, " );
                sqlStringBuilder.append( "user_type INTEGER NULL, " );
                sqlStringBuilder.append( "facebook_user_id TEXT NULL, " );
                sqlStringBuilder.append( "facebook_user_login TEXT NULL, " );
                sqlStringBuilder.append( "facebook_access_token TEXT NULL, " );
                sqlStringBuilder.append( "facebook_profile_url TEXT NULL, " );
                sqlStringBuilder.append( "google_user_id TEXT NULL, " );
                sqlStringBuilder.append( "google_user_login TEXT NULL, " );
                sqlStringBuilder.append( "google_access_token TEXT NULL, " );
                sqlStringBuilder.append( "google_profile_url TEXT NULL, " );
                sqlStringBuilder.append( "current_token_type TEXT NULL, " );
                sqlStringBuilder.append( "name TEXT NULL, " );
                sqlStringBuilder.append( "sex TEXT NULL, " );
                sqlStringBuilder.append( "email TEXT NULL, " );
                sqlStringBuilder.append( "mobile_phone TEXT NULL, " );
                sqlStringBuilder.append( "birth_date TEXT NULL, " );
                sqlStringBuilder.append( "address TEXT NULL, " );
                sqlStringBuilder.append( "ejb_user_id TEXT NULL, " );
                sqlStringBuilder.append( "ejb_pwd TEXT NULL, " );
                sqlStringBuilder.append( "view_elder_user_id TEXT NULL" );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            if( !tableNames.containsKey( DSMN_ELDER) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_ELDER );
                sqlStringBuilder.append( " (" );
                // Since this table is rebuilt on every upgrade, a column added to this statement
                // reaches existing installs at the next version bump, unlike a kept table such as
                // dsmn_user.
                sqlStringBuilder.append( "elder_user_id TEXT NOT NULL PRIMARY KEY, " );
                sqlStringBuilder.append( "name TEXT NULL, " );
                sqlStringBuilder.append( "profile_image_path TEXT NULL, " );
                sqlStringBuilder.append( "sex TEXT NULL, " );
                sqlStringBuilder.append( "birth_date TEXT NULL, " );
                sqlStringBuilder.append( "address TEXT NULL, " );
                sqlStringBuilder.append( "home_phone TEXT NULL, " );
                sqlStringBuilder.append( "mobile_phone TEXT NULL, " );
                sqlStringBuilder.append( "map_coordinate TEXT NULL, " );
                sqlStringBuilder.append( "low_blood_pressure_to_alert INTEGER NULL, " );
                sqlStringBuilder.append( "height_blood_pressure_to_alert INTEGER NULL, " );
                sqlStringBuilder.append( "height_temperature_to_alert REAL NULL, " );
                sqlStringBuilder.append( "low_heart_rate_to_alert INTEGER NULL, " );
                sqlStringBuilder.append( "height_heart_rate_to_alert INTEGER NULL, " );
                sqlStringBuilder.append( "medication_problem TEXT NULL, " );
                sqlStringBuilder.append( "medication_allergy TEXT NULL, " );
                sqlStringBuilder.append( "weight REAL NULL, " );
                sqlStringBuilder.append( "height REAL NULL, " );
                sqlStringBuilder.append( "blood_group TEXT NULL, " );
                sqlStringBuilder.append( "frequency_used_drug TEXT NULL, " );
                sqlStringBuilder.append( "surgery_history TEXT NULL, " );
                sqlStringBuilder.append( "other_allergy TEXT NULL, " );
                sqlStringBuilder.append( "smoking TEXT NULL, " );
                sqlStringBuilder.append( "drinking TEXT NULL, " );
                sqlStringBuilder.append( "owner_user_id TEXT NULL, " );
                sqlStringBuilder.append( "robot_serial_no TEXT NULL, " );
                sqlStringBuilder.append( "robot_ejb_user_id TEXT NULL, " );
                sqlStringBuilder.append( "robot_ejb_pubsub_node TEXT NULL, " );
                sqlStringBuilder.append( "line_setup_user_id TEXT NULL, " );
                sqlStringBuilder.append( "line_setup_dt TEXT NULL, " );
                sqlStringBuilder.append( "line_width INTEGER NULL, " );
                sqlStringBuilder.append( "line_height INTEGER NULL, " );
                sqlStringBuilder.append( "panel_width INTEGER NULL, " );
                sqlStringBuilder.append( "panel_height INTEGER NULL, " );
                sqlStringBuilder.append( "panel_top INTEGER NULL, " );
                sqlStringBuilder.append( "line_x1 INTEGER NULL, " );
                sqlStringBuilder.append( "line_y1 INTEGER NULL, " );
                sqlStringBuilder.append( "line_x2 INTEGER NULL, " );
                sqlStringBuilder.append( "line_y2 INTEGER NULL, " );
                sqlStringBuilder.append( "line_setup_type INTEGER NULL, " );
                sqlStringBuilder.append( "line_schedule_start_time TEXT NULL, " );
                sqlStringBuilder.append( "line_schedule_end_time TEXT NULL, " );
                sqlStringBuilder.append( "drug_breakfast_enabled INTEGER NULL, " );
                sqlStringBuilder.append( "drug_breakfast_time TEXT NULL, " );
                sqlStringBuilder.append( "drug_lunch_enabled INTEGER NULL, " );
                sqlStringBuilder.append( "drug_lunch_time TEXT NULL, " );
                sqlStringBuilder.append( "drug_dinner_enabled INTEGER NULL, " );
                sqlStringBuilder.append( "drug_dinner_time TEXT NULL, " );
                sqlStringBuilder.append( "drug_before_sleep_enabled INTEGER NULL, " );
                sqlStringBuilder.append( "drug_before_sleep_time TEXT NULL, " );
                sqlStringBuilder.append( "drug_every_4hours_enabled INTEGER NULL, " );
                sqlStringBuilder.append( "drug_every_4hours_time TEXT NULL, " );
                sqlStringBuilder.append( "drug_every_6hours_enabled INTEGER NULL, " );
                sqlStringBuilder.append( "drug_every_6hours_time TEXT NULL, " );
                sqlStringBuilder.append( "country_code TEXT NULL, " );
                // hospital_phone, pronoun_id and hn come after country_code, even though the
                // constants list hospital_phone near the top.
                sqlStringBuilder.append( "hospital_phone TEXT NULL," );
                sqlStringBuilder.append( "pronoun_id TEXT NULL," );
                sqlStringBuilder.append( "hn TEXT NULL" );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            if( !tableNames.containsKey( DSMN_ELDER_NOTIFICATION_SUMMARY) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_ELDER_NOTIFICATION_SUMMARY );
                sqlStringBuilder.append( " (" );
                // Keyed by elder alone, so each elder has one summary row at most.
                sqlStringBuilder.append( "elder_user_id TEXT NOT NULL PRIMARY KEY, " );
                sqlStringBuilder.append( "notification_id TEXT NULL, " );
                sqlStringBuilder.append( "send_dt TEXT NULL" );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            // Skipped on upgrades from version 39 on. A change to this statement therefore reaches
            // only new installs and upgrades from below 39.
            if( !tableNames.containsKey( DSMN_ELDER_NOTIFICATION) )
            {

                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_ELDER_NOTIFICATION );
                sqlStringBuilder.append( " (" );
                sqlStringBuilder.append( "notification_id TEXT NOT NULL PRIMARY KEY, " );
                sqlStringBuilder.append( "notification_type INTEGER NULL, " );
                sqlStringBuilder.append( "notification_type_group INTEGER NULL, " );
                sqlStringBuilder.append( "sender_app_type TEXT NULL, " );
                sqlStringBuilder.append( "sender_device_type TEXT NULL, " );
                sqlStringBuilder.append( "sender_user_id TEXT NULL, " );
                sqlStringBuilder.append( "sender_user_name TEXT NULL, " );
                sqlStringBuilder.append( "sender_user_type INTEGER NULL, " );
                sqlStringBuilder.append( "send_dt TEXT NULL, " );
                sqlStringBuilder.append( "elder_user_id TEXT NULL, " );
                sqlStringBuilder.append( "notification_detail TEXT NULL, " );
                sqlStringBuilder.append( "notification_status INTEGER NULL, " );
                sqlStringBuilder.append( "first_reader_device_type TEXT NULL, " );
                sqlStringBuilder.append( "first_reader_user_id TEXT NULL, " );
                sqlStringBuilder.append( "first_reader_user_name TEXT NULL, " );
                sqlStringBuilder.append( "first_read_dt TEXT NULL " );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            if( !tableNames.containsKey( DSMN_ELDER_NOTIFICATION_READ) )
            {

                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_ELDER_NOTIFICATION_READ );
                sqlStringBuilder.append( " (" );
                // All four columns are NOT NULL, so an insert without read_dt fails.
                sqlStringBuilder.append( "notification_id TEXT NOT NULL, " );
                sqlStringBuilder.append( "reader_device_type TEXT NOT NULL, " );
                sqlStringBuilder.append( "reader_user_id TEXT NOT NULL, " );
                sqlStringBuilder.append( "read_dt TEXT NOT NULL, " );
                sqlStringBuilder.append( "PRIMARY KEY(notification_id, reader_device_type, reader_user_id)" );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            if( !tableNames.containsKey( DSMN_ELDER_DRUG) )
            {

                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_ELDER_DRUG );
                sqlStringBuilder.append( " (" );
                sqlStringBuilder.append( "elder_user_id TEXT NOT NULL, " );
                sqlStringBuilder.append( "drug_id TEXT NOT NULL, " );
                sqlStringBuilder.append( "drug_name TEXT NULL, " );
                sqlStringBuilder.append( "drug_image_path TEXT NULL, " );
                sqlStringBuilder.append( "total_quantity REAL NULL, " );
                sqlStringBuilder.append( "take_quantity REAL NULL, " );
                sqlStringBuilder.append( "start_take_dt TEXT NULL, " );
                sqlStringBuilder.append( "start_take_meal INTEGER NULL, " );
                sqlStringBuilder.append( "drug_unit_id TEXT NULL, " );
                sqlStringBuilder.append( "meal_user INTEGER NULL, " );
                sqlStringBuilder.append( "breakfast INTEGER NULL, " );
                sqlStringBuilder.append( "lunch INTEGER NULL, " );
                sqlStringBuilder.append( "dinner INTEGER NULL, " );
                sqlStringBuilder.append( "before_sleep INTEGER NULL, " );
                sqlStringBuilder.append( "every_4hours INTEGER NULL, " );
                sqlStringBuilder.append( "every_6hours INTEGER NULL, " );
                // drug_id is unique only together with elder_user_id.
                sqlStringBuilder.append( "PRIMARY KEY(elder_user_id, drug_id)" );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            if( !tableNames.containsKey( DSMN_DRUG_UNIT) )
            {

                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_DRUG_UNIT );
                sqlStringBuilder.append( " (" );
                // Both key columns are NOT NULL, so every unit row must name its language.
                sqlStringBuilder.append( "unit_id TEXT NOT NULL, " );
                sqlStringBuilder.append( "lang TEXT NOT NULL, " );
                sqlStringBuilder.append( "unit_name TEXT NULL, " );
                sqlStringBuilder.append( "plural_unit_name TEXT NULL, " );
                sqlStringBuilder.append( "default_unit INTEGER NULL, " );
                sqlStringBuilder.append( "PRIMARY KEY(unit_id, lang)" );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            if( !tableNames.containsKey( DSMN_CONTACT) )
            {

                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_CONTACT );
                sqlStringBuilder.append( " (" );
                sqlStringBuilder.append( "elder_user_id TEXT NOT NULL, " );
                sqlStringBuilder.append( "contact_id TEXT NOT NULL, " );
                sqlStringBuilder.append( "contact_name TEXT NULL, " );
                sqlStringBuilder.append( "profile_image_path TEXT NULL, " );
                sqlStringBuilder.append( "telephone TEXT NULL, " );
                // The composite key allows the same contact_id under different elders.
                sqlStringBuilder.append( "seq INTEGER NULL, " );
                sqlStringBuilder.append( "PRIMARY KEY(elder_user_id, contact_id)" );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            if( !tableNames.containsKey( DSMN_ROBOT) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_ROBOT );
                sqlStringBuilder.append( " (" );
                sqlStringBuilder.append( "robot_serial_no TEXT NOT NULL PRIMARY KEY, " );
                sqlStringBuilder.append( "model_no TEXT NULL, " );
                sqlStringBuilder.append( "mfg_date TEXT NULL, " );
                sqlStringBuilder.append( "mfg_name TEXT NULL, " );
                sqlStringBuilder.append( "ejb_user_id TEXT NULL, " );
                sqlStringBuilder.append( "ejb_pubsub_node TEXT NULL" );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            if( !tableNames.containsKey( DSMN_ELDER_MONITOR_USER) )
            {

                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_ELDER_MONITOR_USER );
                sqlStringBuilder.append( " (" );
                sqlStringBuilder.append( "elder_user_id TEXT NOT NULL, " );
                sqlStringBuilder.append( "user_id TEXT NOT NULL, " );
                sqlStringBuilder.append( "role TEXT NOT NULL, " );
                sqlStringBuilder.append( "PRIMARY KEY(elder_user_id, user_id)" );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            if( !tableNames.containsKey( DSMN_ELDER_MEASURE_HISTORY) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_ELDER_MEASURE_HISTORY );
                sqlStringBuilder.append( " (" );
                sqlStringBuilder.append( "elder_user_id TEXT NOT NULL, " );
                // measure_dt is part of the key and NOT NULL, so every reading needs a timestamp
                // string.
                sqlStringBuilder.append( "measure_dt TEXT NOT NULL, " );
                sqlStringBuilder.append( "measure_type INTEGER NULL, " );
                sqlStringBuilder.append( "device_name TEXT NULL, " );
                sqlStringBuilder.append( "robot_serial_no TEXT NULL, " );
                sqlStringBuilder.append( "temperature REAL NULL, " );
                sqlStringBuilder.append( "pulse INTEGER NULL, " );
                sqlStringBuilder.append( "oxygen REAL NULL, " );
                sqlStringBuilder.append( "systolic INTEGER NULL, " );
                sqlStringBuilder.append( "diastolic INTEGER NULL, " );
                sqlStringBuilder.append( "PRIMARY KEY(elder_user_id, measure_dt)" );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            if( !tableNames.containsKey( DSMN_APP_SETTING) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_APP_SETTING );
                sqlStringBuilder.append( " (" );
                // Defaults apply only when an insert omits a column. An insert giving only
                // notification_enable = 0 stores 0, 1, 1 and 0.
                sqlStringBuilder.append( "notification_enable INTEGER NULL DEFAULT 1, " );
                sqlStringBuilder.append( "notification_in_app_alerts INTEGER NULL DEFAULT 1, " );
                sqlStringBuilder.append( "notification_in_app_sound INTEGER NULL DEFAULT 1, " );
                sqlStringBuilder.append( "notification_in_app_vibration INTEGER NULL DEFAULT 0 " );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            if( !tableNames.containsKey( DSMN_ELDER_REMINDER) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_ELDER_REMINDER );
                sqlStringBuilder.append( " (" );
                sqlStringBuilder.append( "elder_user_id TEXT NOT NULL, " );
                sqlStringBuilder.append( "reminder_id TEXT NOT NULL, " );
                // Every column besides the two key columns may be omitted. An insert with only the
                // key yields a reminder with is_enabled 1 and snooze 1, all seven repeat flags 0,
                // alert_media_type 0, and NULL for the text columns.
                sqlStringBuilder.append( "reminder_time TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "reminder_dt TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "is_enabled INTEGER NULL DEFAULT 1, " );
                sqlStringBuilder.append( "reminder_label TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "repeat_sun INTEGER NULL DEFAULT 0, " );
                sqlStringBuilder.append( "repeat_mon INTEGER NULL DEFAULT 0, " );
                sqlStringBuilder.append( "repeat_tue INTEGER NULL DEFAULT 0, " );
                sqlStringBuilder.append( "repeat_wed INTEGER NULL DEFAULT 0, " );
                sqlStringBuilder.append( "repeat_thu INTEGER NULL DEFAULT 0, " );
                sqlStringBuilder.append( "repeat_fri INTEGER NULL DEFAULT 0, " );
                sqlStringBuilder.append( "repeat_sat INTEGER NULL DEFAULT 0, " );
                sqlStringBuilder.append( "sound_id TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "snooze INTEGER NULL DEFAULT 1, " );
                sqlStringBuilder.append( "alert_media_type INTEGER NULL DEFAULT 0, " );
                sqlStringBuilder.append( "alert_media_filename TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "alert_media_thumbnail_filename TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "alert_media_filesize INTEGER NULL DEFAULT 0, " );
                sqlStringBuilder.append( "alert_media_file_type TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "alert_media_file_duration INTEGER NULL DEFAULT 0, " );
                sqlStringBuilder.append( "uploaded_category_id TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "uploaded_file_id TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "alert_file_fullsize_filename TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "uploaded_file_thumbnail_filename TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "uploaded_file_desc TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "uploaded_file_uploaded_dt TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "uploaded_file_type TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "uploaded_file_size INTEGER NULL DEFAULT 0, " );
                sqlStringBuilder.append( "is_importance INTEGER NULL DEFAULT 0, " );
                // A reminder_id is unique only within one elder.
                sqlStringBuilder.append( "PRIMARY KEY (elder_user_id, reminder_id)");
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            if( !tableNames.containsKey( DSMN_OTHER_USER) )
            {

                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_OTHER_USER );
                sqlStringBuilder.append( " (" );
                sqlStringBuilder.append( "user_id TEXT NOT NULL PRIMARY KEY, " );
                sqlStringBuilder.append( "name TEXT NULL, " );
                sqlStringBuilder.append( "facebook_profile_url TEXT NULL, " );
                sqlStringBuilder.append( "google_profile_url TEXT NULL, " );
                sqlStringBuilder.append( "email TEXT NULL, " );
                sqlStringBuilder.append( "ejb_user_id TEXT NULL " );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            if( !tableNames.containsKey( DSMN_ELDER_GUESS_GAME) )
            {

                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_ELDER_GUESS_GAME );
                sqlStringBuilder.append( " (" );
                sqlStringBuilder.append( "elder_user_id TEXT NOT NULL, " );
                sqlStringBuilder.append( "question_id TEXT NOT NULL, " );
                sqlStringBuilder.append( "question_text TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "question_image TEXT NULL DEFAULT NULL, " );
                // Both index columns default to 0 when an insert omits them.
                sqlStringBuilder.append( "question_index INTEGER NULL DEFAULT 0, " );
                sqlStringBuilder.append( "correct_choice_index INTEGER NULL DEFAULT 0, " );
                sqlStringBuilder.append( "choice1_text TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "choice2_text TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "choice3_text TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "PRIMARY KEY (elder_user_id, question_id)");
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            if( !tableNames.containsKey( DSMN_APP_SCREEN_DATA_DT) )
            {

                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_APP_SCREEN_DATA_DT );
                sqlStringBuilder.append( " (" );
                // screen_name is the key, so each screen has one data_dt row.
                sqlStringBuilder.append( "screen_name TEXT NOT NULL PRIMARY KEY, " );
                sqlStringBuilder.append( "data_dt TEXT NOT NULL " );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            if( !tableNames.containsKey( DSMN_PUSH) )
            {

                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_PUSH );
                sqlStringBuilder.append( " (" );
                sqlStringBuilder.append( "push_id TEXT NOT NULL, " );
                sqlStringBuilder.append( "cmd INTEGER NOT NULL, " );
                sqlStringBuilder.append( "sender_device TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "sender_user_id TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "sender_user_name TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "sender_user_profile_image_url TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "sender_sent_dt TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "data TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "data_elder_user_id TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "data_user_id TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "data_robot_serial_no TEXT NULL DEFAULT NULL, " );
                // A new push row starts with processed and synced at 0 unless the insert sets
                // them.
                sqlStringBuilder.append( "processed INTEGER NULL DEFAULT 0, " );
                sqlStringBuilder.append( "processed_dt TEXT NULL DEFAULT NULL, " );
                sqlStringBuilder.append( "synced INTEGER NULL DEFAULT 0, " );
                sqlStringBuilder.append( "synced_dt TEXT NULL DEFAULT NULL, " );
                // The key clause is split over two appends; together they read PRIMARY KEY
                // (push_id, cmd).
                sqlStringBuilder.append( "PRIMARY KEY (push_id" );
                sqlStringBuilder.append( ", cmd)" );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }
            if( !tableNames.containsKey( DSMN_PUSH_SYNC) )
            {

                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append( "CREATE TABLE " );
                sqlStringBuilder.append( DSMN_PUSH_SYNC );
                sqlStringBuilder.append( " (" );
                // The only column is nullable and there is no key, so an empty insert adds a row
                // with NULL.
                sqlStringBuilder.append( "synced_dt TEXT NULL DEFAULT NULL" );
                sqlStringBuilder.append(");");
                db.execSQL( sqlStringBuilder.toString() );
            }


            // From here on, the builder holds only a table name; the model and DAO classes build
            // their own SQL. The literal names must equal the names onUpgrade puts in the map.
            // Otherwise createTable would run for a table that onUpgrade meant to keep.
            sqlStringBuilder.setLength(0);
            sqlStringBuilder.append( "dsmn_user_privacy" );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                // dsmn_user_privacy never enters the kept set, so every upgrade drops it and
                // creates it again.
                DsmnDbModelDsmnUserPrivacy.createTable(db);
            }

            sqlStringBuilder.setLength(0);
            sqlStringBuilder.append( "dsmn_elder_privacy" );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                // Kept only on upgrades from above version 28; otherwise it is rebuilt here.
                DsmnDbModelDsmnElderPrivacy.createTable(db);
            }

            sqlStringBuilder.setLength(0);
            sqlStringBuilder.append( "dsmn_tenant_menuorder" );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                // dsmn_tenant_menuorder, and also dsmn_robot_tenant and dsmn_elder_pronoun below,
                // are never kept by onUpgrade, so each upgrade rebuilds them empty.
                DsmnDbModelDsmnTenantMenuOrder.createTable(db);
            }

            sqlStringBuilder.setLength(0);
            sqlStringBuilder.append( "dsmn_robot_tenant" );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                DsmnDbModelDsmnRobotTenant.createTable(db);
            }

            sqlStringBuilder.setLength(0);
            sqlStringBuilder.append( "dsmn_privacy_version_acceptance" );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                // Kept only on upgrades from above version 33.
                DsmnDbModelDsmnPrivacyVersionAcceptance.createTable(db);
            }

            sqlStringBuilder.setLength(0);
            sqlStringBuilder.append( "dsmn_elder_privacy_acceptance" );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                // Kept only on upgrades from above version 36.
                DsmnDbModelDsmnElderPrivacyAcceptance.createTable(db);
            }

            sqlStringBuilder.setLength(0);
            sqlStringBuilder.append( "dsmn_elder_pronoun" );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                DbDaoDsmnElderPronoun.createTable(db);
            }

            sqlStringBuilder.setLength(0);
            sqlStringBuilder.append( "dsmn_user_diagnostic" );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                // This table and the cancer table share one threshold in onUpgrade, above 38, so
                // they are always kept or rebuilt together.
                DbDaoDsmnUserDiagnostic.createTable(db);
            }

            sqlStringBuilder.setLength(0);
            sqlStringBuilder.append( "dsmn_user_diagnostic_cancer" );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                DbDaoDsmnUserDiagnosticCancer.createTable(db);
            }

            sqlStringBuilder.setLength(0);
            // This check uses the DAO's TABLE_NAME constant instead of a literal, so the name
            // matches the class. onUpgrade never adds it to the map, so it is rebuilt on every
            // upgrade.
            sqlStringBuilder.append( DbDaoDsmnAppData.TABLE_NAME );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                DbDaoDsmnAppData.createTable(db);
            }

        }
        catch (Exception ex)
        {
            // The message shows the builder's last content, which for a class-defined table is
            // just its name. Wrapping the exception in RuntimeException lets it leave onCreate or
            // onUpgrade, which declare no checked exceptions. The framework's transaction then
            // rolls back, and the version stays unchanged.
            Logger.e( methodName + "create sqlite table fail, sql=" + sqlStringBuilder.toString() , ex );
            throw new RuntimeException(ex);
        }
    }

    /**
     * Drops every table whose name is not a key in tableNames. The inline drops use IF EXISTS, so
     * a table that an older database never had passes without error. As in createTables, the first
     * exception ends the method, is logged and rethrown, so the upgrade fails and the new version
     * is not recorded.
     */
    private void dropTables( SQLiteDatabase db , HashMap<String, String> tableNames  )
    {
        // Log prefix for this method; it is used only in the catch below.
        String methodName = DsmnUtility.createFunctionName(CLASSNAME,"dropTables");
        StringBuilder sqlStringBuilder = new StringBuilder();
        try {

            // Each inline drop mirrors a block in createTables and uses the same map test, so
            // whatever is dropped here is created again there in the same onUpgrade call.
            if( !tableNames.containsKey( DSMN_SYSTEM_CONFIG) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_SYSTEM_CONFIG);
                db.execSQL(sqlStringBuilder.toString());
            }
            if( !tableNames.containsKey( DSMN_SYSTEM_SERVER) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_SYSTEM_SERVER);
                db.execSQL(sqlStringBuilder.toString());
            }
            if( !tableNames.containsKey( DSMN_SYSTEM_SERVER_EJABBERD) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_SYSTEM_SERVER_EJABBERD);
                db.execSQL(sqlStringBuilder.toString());
            }

            if( !tableNames.containsKey( DSMN_USER) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_USER);
                db.execSQL(sqlStringBuilder.toString());
            }

            // Dropped on every upgrade, since onUpgrade never keeps the elder table.
            if( !tableNames.containsKey( DSMN_ELDER) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_ELDER);
                db.execSQL(sqlStringBuilder.toString());
            }
            if( !tableNames.containsKey( DSMN_ELDER_NOTIFICATION_SUMMARY) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_ELDER_NOTIFICATION_SUMMARY);
                db.execSQL(sqlStringBuilder.toString());
            }
            // Dropped only when oldVersion is below 39, because only then is it missing from the
            // kept set.
            if( !tableNames.containsKey( DSMN_ELDER_NOTIFICATION) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_ELDER_NOTIFICATION);
                db.execSQL(sqlStringBuilder.toString());
            }
            if( !tableNames.containsKey( DSMN_ELDER_NOTIFICATION_READ) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_ELDER_NOTIFICATION_READ);
                db.execSQL(sqlStringBuilder.toString());
            }
            if( !tableNames.containsKey( DSMN_ELDER_DRUG) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_ELDER_DRUG);
                db.execSQL(sqlStringBuilder.toString());
            }
            if( !tableNames.containsKey( DSMN_DRUG_UNIT) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_DRUG_UNIT);
                db.execSQL(sqlStringBuilder.toString());
            }
            if( !tableNames.containsKey( DSMN_CONTACT) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_CONTACT);
                db.execSQL(sqlStringBuilder.toString());
            }
            if( !tableNames.containsKey( DSMN_ROBOT) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_ROBOT);
                db.execSQL(sqlStringBuilder.toString());
            }
            if( !tableNames.containsKey( DSMN_ELDER_MONITOR_USER) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_ELDER_MONITOR_USER);
                db.execSQL(sqlStringBuilder.toString());
            }
            if( !tableNames.containsKey( DSMN_ELDER_MEASURE_HISTORY) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_ELDER_MEASURE_HISTORY);
                db.execSQL(sqlStringBuilder.toString());
            }
            if( !tableNames.containsKey( DSMN_APP_SETTING) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_APP_SETTING);
                db.execSQL(sqlStringBuilder.toString());
            }
            if( !tableNames.containsKey( DSMN_ELDER_REMINDER) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_ELDER_REMINDER);
                db.execSQL(sqlStringBuilder.toString());
            }
            if( !tableNames.containsKey( DSMN_OTHER_USER) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_OTHER_USER);
                db.execSQL(sqlStringBuilder.toString());
            }
            if( !tableNames.containsKey( DSMN_ELDER_GUESS_GAME) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_ELDER_GUESS_GAME);
                db.execSQL(sqlStringBuilder.toString());
            }
            if( !tableNames.containsKey( DSMN_APP_SCREEN_DATA_DT) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_APP_SCREEN_DATA_DT);
                db.execSQL(sqlStringBuilder.toString());
            }
            if( !tableNames.containsKey( DSMN_PUSH) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_PUSH);
                db.execSQL(sqlStringBuilder.toString());
            }
            if( !tableNames.containsKey( DSMN_PUSH_SYNC) )
            {
                sqlStringBuilder.setLength(0);
                sqlStringBuilder.append("DROP TABLE IF EXISTS ").append(DSMN_PUSH_SYNC);
                db.execSQL(sqlStringBuilder.toString());
            }


            // These drops go through each class's own dropTable method, so any IF EXISTS handling
            // belongs to that class, not to the inline statements above.
            sqlStringBuilder.setLength(0);
            sqlStringBuilder.append( "dsmn_user_privacy" );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                DsmnDbModelDsmnUserPrivacy.dropTable(db);
            }

            sqlStringBuilder.setLength(0);
            sqlStringBuilder.append( "dsmn_elder_privacy" );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                DsmnDbModelDsmnElderPrivacy.dropTable(db);
            }

            sqlStringBuilder.setLength(0);
            sqlStringBuilder.append( "dsmn_tenant_menuorder" );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                DsmnDbModelDsmnTenantMenuOrder.dropTable(db);
            }

            sqlStringBuilder.setLength(0);
            sqlStringBuilder.append( "dsmn_robot_tenant" );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                DsmnDbModelDsmnRobotTenant.dropTable(db);
            }

            sqlStringBuilder.setLength(0);
            sqlStringBuilder.append( "dsmn_privacy_version_acceptance" );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                DsmnDbModelDsmnPrivacyVersionAcceptance.dropTable(db);
            }

            sqlStringBuilder.setLength(0);
            sqlStringBuilder.append( "dsmn_elder_privacy_acceptance" );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                DsmnDbModelDsmnElderPrivacyAcceptance.dropTable(db);
            }

            sqlStringBuilder.setLength(0);
            sqlStringBuilder.append( "dsmn_elder_pronoun" );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                DbDaoDsmnElderPronoun.dropTable(db);
            }


            // Here the cancer table is dropped before the diagnostic table, the reverse of the
            // order in createTables; both depend on the same version-38 threshold in onUpgrade.
            sqlStringBuilder.setLength(0);
            sqlStringBuilder.append( "dsmn_user_diagnostic_cancer" );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                DbDaoDsmnUserDiagnosticCancer.dropTable(db);
            }


            sqlStringBuilder.setLength(0);
            sqlStringBuilder.append( "dsmn_user_diagnostic" );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                DbDaoDsmnUserDiagnostic.dropTable(db);
            }

            sqlStringBuilder.setLength(0);
            // Uses the same TABLE_NAME constant as createTables, so the drop and the later create
            // always name the same table.
            sqlStringBuilder.append( DbDaoDsmnAppData.TABLE_NAME );
            if( !tableNames.containsKey(sqlStringBuilder.toString()) )
            {
                DbDaoDsmnAppData.dropTable(db);
            }

        }
        catch (Exception ex)
        {
            // Handled the same way as in createTables: the log shows the last statement or name,
            // and the rethrow aborts the upgrade, so the framework does not record version 40.
            Logger.e( methodName + "drop sqlite table fail, sql=" + sqlStringBuilder.toString() , ex );
            throw new RuntimeException(ex);
        }
    }
}
