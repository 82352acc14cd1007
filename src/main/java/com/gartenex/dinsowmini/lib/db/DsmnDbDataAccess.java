/*
 * Static layer between the app's data objects and its SQLite database. Each public method maps
 * objects to ContentValues, or cursor rows back to objects, using the table and column names
 * imported from DsmnDbHelper. Database work runs through execute, which opens the helper's
 * database and wraps each write in one transaction, so a failure part-way through a change over
 * several tables stores none of it. Many lookups raise noData, so callers can tell an absent row
 * from a failed query. A few methods also reach other stores (privacy models, the diagnostics DAO)
 * or post an EventBus event, and they do so only after their own transaction has ended.
 */
package com.gartenex.dinsowmini.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.gartenex.dinsowmini.core.DsmnConstant;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.data.DsmnAppSettings;
import com.gartenex.dinsowmini.core.data.DsmnContact;
import com.gartenex.dinsowmini.core.data.DsmnContactBriefData;
import com.gartenex.dinsowmini.core.data.DsmnContactList;
import com.gartenex.dinsowmini.core.data.DsmnDrug;
import com.gartenex.dinsowmini.core.data.DsmnDrugBriefData;
import com.gartenex.dinsowmini.core.data.DsmnDrugUnit;
import com.gartenex.dinsowmini.core.data.DsmnDrugUnitName;
import com.gartenex.dinsowmini.core.data.DsmnDrugUsage;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderDetail;
import com.gartenex.dinsowmini.core.data.DsmnElderDrugUsage;
import com.gartenex.dinsowmini.core.data.DsmnElderGuessGameQuestion;
import com.gartenex.dinsowmini.core.data.DsmnElderMeasureHistory;
import com.gartenex.dinsowmini.core.data.DsmnElderNotification;
import com.gartenex.dinsowmini.core.data.DsmnGeneralReminder;
import com.gartenex.dinsowmini.core.data.DsmnMonitorLine;
import com.gartenex.dinsowmini.core.data.DsmnPresettingDrugUnit;
import com.gartenex.dinsowmini.core.data.DsmnReminderRepeat;
import com.gartenex.dinsowmini.core.data.DsmnServer;
import com.gartenex.dinsowmini.core.data.DsmnStunServer;
import com.gartenex.dinsowmini.core.data.DsmnSystemConfig;
import com.gartenex.dinsowmini.core.data.DsmnSystemConfigList;
import com.gartenex.dinsowmini.core.data.DsmnTurnServer;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.data.DsmnUserDetail;
import com.gartenex.dinsowmini.core.data.DsmnUserPush;
import com.gartenex.dinsowmini.core.data.DsmnUserRemotePush;
import com.gartenex.dinsowmini.lib.db.broadcast.EntityChangedType;
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnUserDiagnostic;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnElderNotification;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnElderPrivacy;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnElderPrivacyAcceptance;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnPrivacyVersionAcceptance;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnUserPrivacy;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushCmds;
import com.gartenex.dinsowmini.lib.push.PushSender;
import com.gartenex.dinsowmini.lib.push.PushUtils;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static com.gartenex.dinsowmini.lib.db.DsmnDbHelper.*;

/**
 * The app's reads and writes of its local database, over the tables DsmnDbHelper creates. Every
 * method turns a failure into a DsmnException with code DSMNI0006; a lookup that finds no row
 * throws DSMNI0005 where its callers fall back to the service on that code.
 */
public class DsmnDbDataAccess {
    /**
     * Class name used in the function name of every DsmnException raised here.
     */
    private static final String CLASSNAME = "DsmnDbDataAccess";

    /** server_type of the dsmn_server_ejabberd rows. */
    private static final int SERVER_TYPE_STUN = 1;
    /**
     * getServer sorts on server_type, so STUN rows (1) come back before TURN rows (2). A row of
     * any other type is read as TURN.
     */
    private static final int SERVER_TYPE_TURN = 2;

    /**
     * Roles written to dsmn_elder_monitor_user by addElder: owner when the monitoring user is the
     * elder's owner_user_id, user for anyone else.
     */
    private static final String ROLE_OWNER = "owner";
    private static final String ROLE_USER = "user";

    /** drug usage field names, as the service and the screens name them, to dsmn_elder columns. */
    private static final Map<String, String> DRUG_USAGE_COLUMNS = new HashMap<>();
    static {
        // For breakfast this maps breakfast_enabled to drug_breakfast_enabled and breakfast_time
        // to drug_breakfast_time. Six slots give twelve entries, and updateDrugUsage rejects any
        // field name that is not one of them.
        for (String slot : new String[]{"breakfast", "lunch", "dinner", "before_sleep", "every_4hours", "every_6hours"}) {
            DRUG_USAGE_COLUMNS.put(slot + "_enabled", "drug_" + slot + "_enabled");
            DRUG_USAGE_COLUMNS.put(slot + "_time", "drug_" + slot + "_time");
        }
    }

    /** What a new login must not find: the signed-in user and everything read for that user. */
    private static final String[] LOGIN_TABLES = {
            DSMN_USER, DSMN_ELDER, DSMN_ELDER_NOTIFICATION_SUMMARY, DSMN_ELDER_NOTIFICATION,
            DSMN_ELDER_NOTIFICATION_READ, DSMN_ELDER_DRUG, DSMN_CONTACT, DSMN_ROBOT, DSMN_ELDER_MONITOR_USER,
            DSMN_ELDER_MEASURE_HISTORY, DSMN_ELDER_REMINDER, DSMN_OTHER_USER, DSMN_ELDER_GUESS_GAME,
            DSMN_APP_SCREEN_DATA_DT, DSMN_PUSH, DSMN_PUSH_SYNC
    };

    /** dsmn_user columns of what the sign-in gave this device, which the service's copy of the user lacks. */
    private static final String[] USER_DEVICE_COLUMNS = {
            DSMN_USER_COL_CURRENT_TOKEN_TYPE, DSMN_USER_COL_FACEBOOK_USER_LOGIN, DSMN_USER_COL_FACEBOOK_ACCESS_TOKEN,
            DSMN_USER_COL_FACEBOOK_PROFILE_URL, DSMN_USER_COL_GOOGLE_USER_LOGIN, DSMN_USER_COL_GOOGLE_ACCESS_TOKEN,
            DSMN_USER_COL_GOOGLE_PROFILE_URL, DSMN_USER_COL_EJB_USER_ID, DSMN_USER_COL_EJB_PWD
    };

    /**
     * One unit of database work. It gets the open database and may throw anything; execute turns
     * every exception except a DsmnException into DSMNI0006.
     */
    private interface DbWork<T> {
        T run(SQLiteDatabase db) throws Exception;
    }

    /**
     * Runs work on the database, inside one transaction when it writes.
     */
    private static <T> T execute(Context context, String function, boolean write, DbWork<T> work) throws DsmnException {
        // Declared outside the try so the catch can tell a failure to open the database (db still
        // null, trace "open database") from a failure of the work itself.
        SQLiteDatabase db = null;
        try {
            // The writable database is used for reads as well. It is not closed here, so the
            // helper keeps it open between calls.
            db = DsmnDbHelper.getInstance(context).getWritableDatabase();
            if (!write) {
                // Reads run the work directly, without a transaction. A DsmnException thrown by
                // the work, such as one from noData, passes through the catch below unchanged.
                return work.run(db);
            }
            // Everything the work does from here to endTransaction commits or rolls back as one.
            db.beginTransaction();
            try {
                T result = work.run(db);
                // Reached only when the work returned normally. If the work throws, this line is
                // skipped and endTransaction rolls back every change the work made.
                db.setTransactionSuccessful();
                return result;
            } finally {
                // Runs on both paths: it commits when setTransactionSuccessful was reached and
                // rolls back otherwise, and any exception then goes on to the catches.
                db.endTransaction();
            }
        } catch (DsmnException ex) {
            // Passed on as it is, so the DSMNI0005 from noData and any other code set by the work
            // reach the caller instead of becoming DSMNI0006.
            throw ex;
        } catch (Exception ex) {
            // Any other exception, an SQLiteException or for example a JSONException from
            // getRemotePush, becomes DSMNI0006 with the original message inside the text. The
            // trace says "open database" only when the database could not be opened; otherwise it
            // is empty.
            throw new DsmnException(String.format("database operation fail (%s).", ex.getMessage()),
                    DsmnConstant.RET_CODE_DATABASE_OPERATION_FAIL,
                    DsmnUtility.createFunctionName(CLASSNAME, function),
                    db == null ? "open database" : "");
        }
    }

    /**
     * query and write only fix the transaction choice. A method that changes rows through query
     * would run without a transaction and without a rollback on failure.
     */
    private static <T> T query(Context context, String function, DbWork<T> work) throws DsmnException {
        return execute(context, function, false, work);
    }

    private static <T> T write(Context context, String function, DbWork<T> work) throws DsmnException {
        return execute(context, function, true, work);
    }

    /**
     * Built here but thrown by the caller, so it can be thrown from inside a lambda. execute then
     * passes it on unchanged because it is a DsmnException.
     */
    private static DsmnException noData(String function, String table) {
        return new DsmnException(String.format("no data found in %s.", table),
                DsmnConstant.RET_CODE_NO_DATA_FOUND,
                DsmnUtility.createFunctionName(CLASSNAME, function),
                "");
    }

    /**
     * Returns its varargs as the String[] that selection arguments need: args(a, b) is new
     * String[]{a, b}.
     */
    private static String[] args(String... values) {
        return values;
    }

    private static String str(Cursor cursor, String column) {
        // getColumnIndexOrThrow raises IllegalArgumentException for a column the cursor lacks,
        // which execute reports as DSMNI0006. A SQL NULL becomes "", so this helper never returns
        // null.
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }

    private static int num(Cursor cursor, String column) {
        // Android's SQLite cursor gives 0 for a NULL value through getInt, getLong and getFloat,
        // so an unset numeric column reads as 0 in num, lng and flt.
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    private static long lng(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    private static float flt(Cursor cursor, String column) {
        return cursor.getFloat(cursor.getColumnIndexOrThrow(column));
    }

    private static String nowUtc() {
        // UTC time to the millisecond with a literal Z, for example "...T12:30:05.250Z", the same
        // form getElderReminder parses. A new SimpleDateFormat is made on each call because the
        // class is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    //****************************************************************************************
    // Server
    //****************************************************************************************

    /**
     * Stores the server found for the request's country code and timezone offset, replacing the
     * row stored before under that key, with its STUN and TURN servers.
     */
    public static void addServer(Context context, DsmnServer server) throws DsmnException {
        // Both deletes and all the inserts share one transaction, so a failure leaves the
        // previously stored server and its STUN and TURN rows in place.
        write(context, "addServer", db -> {
            // Deletes every row under this request key first, so afterwards the new row is the
            // only one under the key, even when its server_id changed.
            db.delete(DSMN_SYSTEM_SERVER, "request_country_code = ? AND request_timezone_offset = ?",
                    args(server.getRequestCountryCode(), server.getRequestTimezoneOffset()));
            // The STUN and TURN rows of this server_id are rebuilt from scratch, so entries
            // dropped from the new lists disappear.
            db.delete(DSMN_SYSTEM_SERVER_EJABBERD, "server_id = ?", args(server.getServerId()));

            ContentValues values = new ContentValues();
            values.put(DSMN_SYSTEM_SERVER_COL_SERVER_ID, server.getServerId());
            values.put(DSMN_SYSTEM_SERVER_COL_REQUEST_COUNTRY_CODE, server.getRequestCountryCode());
            values.put(DSMN_SYSTEM_SERVER_COL_REQUEST_TIMEZONE_OFFSET, server.getRequestTimezoneOffset());
            values.put(DSMN_SYSTEM_SERVER_COL_SERVER_COUNTRY_CODE, server.getServerCountryCode());
            values.put(DSMN_SYSTEM_SERVER_COL_SERVER_COUNTRY_DESC, server.getServerCountryDesc());
            values.put(DSMN_SYSTEM_SERVER_COL_SERVER_TIMEZONE_OFFSET, server.getServerTimezoneOffset());
            values.put(DSMN_SYSTEM_SERVER_COL_SERVER_SERVICE_SERVER, server.getServiceServer());
            values.put(DSMN_SYSTEM_SERVER_COL_SERVER_EJABBERD_SERVER, server.getEjabberdServer());
            values.put(DSMN_SYSTEM_SERVER_COL_SERVER_EJABBERD_PORT, server.getEjabberdPort());
            values.put(DSMN_SYSTEM_SERVER_COL_SERVER_EJABBERD_SERVER_NODE, server.getEjabberdServerNode());
            // CONFLICT_REPLACE makes the insert overwrite a row that clashes with it on a unique
            // constraint instead of failing.
            db.insertWithOnConflict(DSMN_SYSTEM_SERVER, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            // The list position i is stored as server_index, and getServer sorts on it to restore
            // the order. STUN and TURN each count from 0, so a server with two of each has indexes
            // 0 and 1 under both types.
            for (int i = 0; i < server.getStun().size(); i++) {
                DsmnStunServer stun = server.getStun().get(i);
                // insertOrThrow throws on a failed insert, which rolls back the whole store,
                // deletes included.
                db.insertOrThrow(DSMN_SYSTEM_SERVER_EJABBERD, null,
                        iceServerValues(server.getServerId(), SERVER_TYPE_STUN, i, stun.getServer(), stun.getPort()));
            }
            for (int i = 0; i < server.getTurn().size(); i++) {
                DsmnTurnServer turn = server.getTurn().get(i);
                ContentValues turnValues = iceServerValues(server.getServerId(), SERVER_TYPE_TURN, i, turn.getServer(), turn.getPort());
                // Only TURN rows get a user and pwd. STUN rows leave those columns unset, and
                // getServer does not read them for type 1.
                turnValues.put(DSMN_SYSTEM_SERVER_EJABBERD_COL_USER, turn.getUser());
                turnValues.put(DSMN_SYSTEM_SERVER_EJABBERD_COL_PWD, turn.getPwd());
                db.insertOrThrow(DSMN_SYSTEM_SERVER_EJABBERD, null, turnValues);
            }
            return null;
        });
    }

    /**
     * The columns shared by STUN and TURN rows; the caller adds the TURN credentials itself.
     */
    private static ContentValues iceServerValues(String serverId, int type, int index, String host, int port) {
        ContentValues values = new ContentValues();
        values.put(DSMN_SYSTEM_SERVER_EJABBERD_COL_SERVER_ID, serverId);
        values.put(DSMN_SYSTEM_SERVER_EJABBERD_COL_SERVER_TYPE, type);
        values.put(DSMN_SYSTEM_SERVER_EJABBERD_COL_SERVER_INDEX, index);
        values.put(DSMN_SYSTEM_SERVER_EJABBERD_COL_SERVER_HOST, host);
        values.put(DSMN_SYSTEM_SERVER_EJABBERD_COL_SERVER_PORT, port);
        return values;
    }

    /**
     * The server stored by addServer for this country code and timezone offset, with its STUN and
     * TURN lists in their stored order. DSMNI0005 when none is stored.
     */
    public static DsmnServer getServer(Context context, String countryCode, String timezoneOffset) throws DsmnException {
        return query(context, "getServer", db -> {
            // Created before the first query so the second query can use the server_id read from
            // the first row.
            DsmnServer server = new DsmnServer();
            try (Cursor cursor = db.query(DSMN_SYSTEM_SERVER, null, "request_country_code = ? AND request_timezone_offset = ?",
                    args(countryCode, timezoneOffset), null, null, null)) {
                // addServer leaves one row per key, and only the first row is read.
                if (!cursor.moveToFirst()) {
                    throw noData("getServer", DSMN_SYSTEM_SERVER);
                }
                server.setServerId(str(cursor, DSMN_SYSTEM_SERVER_COL_SERVER_ID));
                server.setRequestCountryCode(str(cursor, DSMN_SYSTEM_SERVER_COL_REQUEST_COUNTRY_CODE));
                server.setRequestTimezoneOffset(str(cursor, DSMN_SYSTEM_SERVER_COL_REQUEST_TIMEZONE_OFFSET));
                server.setServerCountryCode(str(cursor, DSMN_SYSTEM_SERVER_COL_SERVER_COUNTRY_CODE));
                server.setServerCountryDesc(str(cursor, DSMN_SYSTEM_SERVER_COL_SERVER_COUNTRY_DESC));
                server.setServerTimezoneOffset(str(cursor, DSMN_SYSTEM_SERVER_COL_SERVER_TIMEZONE_OFFSET));
                server.setServiceServer(str(cursor, DSMN_SYSTEM_SERVER_COL_SERVER_SERVICE_SERVER));
                server.setEjabberdServer(str(cursor, DSMN_SYSTEM_SERVER_COL_SERVER_EJABBERD_SERVER));
                // The port is the one integer read from the main row; every other field reads NULL
                // as "".
                server.setEjabberdPort(num(cursor, DSMN_SYSTEM_SERVER_COL_SERVER_EJABBERD_PORT));
                server.setEjabberdServerNode(str(cursor, DSMN_SYSTEM_SERVER_COL_SERVER_EJABBERD_SERVER_NODE));
            }
            // Ordered by type, then index, so all STUN rows come first in their stored order, then
            // the TURN rows. A server with no such rows adds nothing to either list.
            try (Cursor cursor = db.query(DSMN_SYSTEM_SERVER_EJABBERD, null, "server_id = ?", args(server.getServerId()),
                    null, null, "server_type, server_index")) {
                while (cursor.moveToNext()) {
                    // Type 1 is STUN. Any other value, 2 or unexpected, is read as TURN together
                    // with its credentials.
                    if (num(cursor, DSMN_SYSTEM_SERVER_EJABBERD_COL_SERVER_TYPE) == SERVER_TYPE_STUN) {
                        DsmnStunServer stun = new DsmnStunServer();
                        stun.setServer(str(cursor, DSMN_SYSTEM_SERVER_EJABBERD_COL_SERVER_HOST));
                        stun.setPort(num(cursor, DSMN_SYSTEM_SERVER_EJABBERD_COL_SERVER_PORT));
                        server.getStun().add(stun);
                    } else {
                        DsmnTurnServer turn = new DsmnTurnServer();
                        turn.setServer(str(cursor, DSMN_SYSTEM_SERVER_EJABBERD_COL_SERVER_HOST));
                        turn.setPort(num(cursor, DSMN_SYSTEM_SERVER_EJABBERD_COL_SERVER_PORT));
                        turn.setUser(str(cursor, DSMN_SYSTEM_SERVER_EJABBERD_COL_USER));
                        turn.setPwd(str(cursor, DSMN_SYSTEM_SERVER_EJABBERD_COL_PWD));
                        server.getTurn().add(turn);
                    }
                }
            }
            return server;
        });
    }

    /**
     * The system setting of this key as a one-entry list. DSMNI0005 when it is not stored.
     */
    public static DsmnSystemConfigList getSystemConfig(Context context, String configKey) throws DsmnException {
        return query(context, "getSystemConfig", db -> {
            // config_key is matched exactly and only the first row is used, so the returned list
            // always has exactly one entry when no exception is thrown.
            try (Cursor cursor = db.query(DSMN_SYSTEM_CONFIG, null, "config_key = ?", args(configKey), null, null, null)) {
                if (!cursor.moveToFirst()) {
                    throw noData("getSystemConfig", DSMN_SYSTEM_CONFIG);
                }
                DsmnSystemConfig config = new DsmnSystemConfig();
                config.setConfigKey(str(cursor, DSMN_SYSTEM_CONFIG_COL_CONFIG_KEY));
                config.setConfigValue(str(cursor, DSMN_SYSTEM_CONFIG_COL_CONFIG_VALUE));
                DsmnSystemConfigList list = new DsmnSystemConfigList();
                list.getConfigList().add(config);
                return list;
            }
        });
    }

    //****************************************************************************************
    // User
    //****************************************************************************************

    /**
     * The signed-in user. DSMNI0005 when no user is stored.
     */
    public static DsmnUser getUser(Context context) throws DsmnException {
        // readUser returns null instead of throwing, so getUser raises noData itself, outside
        // execute. Other callers of readUser treat the null as "no user".
        DsmnUser user = query(context, "getUser", DsmnDbDataAccess::readUser);
        if (user == null) {
            throw noData("getUser", DSMN_USER);
        }
        return user;
    }

    private static DsmnUser readUser(SQLiteDatabase db) {
        // Limit 1 and no order. addUser deletes every row before inserting, so one row is
        // expected; if several were present, SQLite would choose which comes first.
        try (Cursor cursor = db.query(DSMN_USER, null, null, null, null, null, null, "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DsmnUser user = new DsmnUser();
            // Fills the detail and ejb objects the new DsmnUser already holds, so those getters
            // must return objects, not null.
            DsmnUserDetail detail = user.getUserDetail();
            user.setUserId(str(cursor, DSMN_USER_COL_USER_ID));
            user.setUserType(num(cursor, DSMN_USER_COL_USER_TYPE));
            detail.setFacebookUserId(str(cursor, DSMN_USER_COL_FACEBOOK_USER_ID));
            detail.setFacebookUserLogin(str(cursor, DSMN_USER_COL_FACEBOOK_USER_LOGIN));
            detail.setFacebookUserAccessToken(str(cursor, DSMN_USER_COL_FACEBOOK_ACCESS_TOKEN));
            detail.setFacebookUserProfileImageUrl(str(cursor, DSMN_USER_COL_FACEBOOK_PROFILE_URL));
            detail.setGoogleUserId(str(cursor, DSMN_USER_COL_GOOGLE_USER_ID));
            detail.setGoogleUserLogin(str(cursor, DSMN_USER_COL_GOOGLE_USER_LOGIN));
            detail.setGoogleUserAccessToken(str(cursor, DSMN_USER_COL_GOOGLE_ACCESS_TOKEN));
            detail.setGoogleUserProfileImageUrl(str(cursor, DSMN_USER_COL_GOOGLE_PROFILE_URL));
            detail.setCurrentUserTokenType(str(cursor, DSMN_USER_COL_CURRENT_TOKEN_TYPE));
            detail.setName(str(cursor, DSMN_USER_COL_NAME));
            detail.setSex(str(cursor, DSMN_USER_COL_SEX));
            detail.setEmail(str(cursor, DSMN_USER_COL_EMAIL));
            detail.setMobilePhone(str(cursor, DSMN_USER_COL_MOBILE_PHONE));
            detail.setBirthDate(str(cursor, DSMN_USER_COL_BIRTH_DATE));
            detail.setAddress(str(cursor, DSMN_USER_COL_ADDRESS));
            user.getEjabberd().setEjbUserId(str(cursor, DSMN_USER_COL_EJB_USER_ID));
            user.getEjabberd().setEjbUserPwd(str(cursor, DSMN_USER_COL_EJB_PWD));
            // readUser reads view_elder_user_id, but userValues does not write it. addUser leaves
            // it to the column default, updateUser does not touch it, and only the view-elder
            // methods below change it.
            user.setViewElderUserId(str(cursor, DSMN_USER_COL_VIEW_ELDER_USER_ID));
            return user;
        }
    }

    /**
     * Maps every user column except view_elder_user_id. addUser and updateUser both use it, so
     * both write the same set of columns.
     */
    private static ContentValues userValues(DsmnUser user) {
        DsmnUserDetail detail = user.getUserDetail();
        ContentValues values = new ContentValues();
        values.put(DSMN_USER_COL_USER_ID, user.getUserId());
        values.put(DSMN_USER_COL_USER_TYPE, user.getUserType());
        values.put(DSMN_USER_COL_FACEBOOK_USER_ID, detail.getFacebookUserId());
        values.put(DSMN_USER_COL_FACEBOOK_USER_LOGIN, detail.getFacebookUserLogin());
        values.put(DSMN_USER_COL_FACEBOOK_ACCESS_TOKEN, detail.getFacebookUserAccessToken());
        values.put(DSMN_USER_COL_FACEBOOK_PROFILE_URL, detail.getFacebookUserProfileImageUrl());
        values.put(DSMN_USER_COL_GOOGLE_USER_ID, detail.getGoogleUserId());
        values.put(DSMN_USER_COL_GOOGLE_USER_LOGIN, detail.getGoogleUserLogin());
        values.put(DSMN_USER_COL_GOOGLE_ACCESS_TOKEN, detail.getGoogleUserAccessToken());
        values.put(DSMN_USER_COL_GOOGLE_PROFILE_URL, detail.getGoogleUserProfileImageUrl());
        values.put(DSMN_USER_COL_CURRENT_TOKEN_TYPE, detail.getCurrentUserTokenType());
        values.put(DSMN_USER_COL_NAME, detail.getName());
        values.put(DSMN_USER_COL_SEX, detail.getSex());
        values.put(DSMN_USER_COL_EMAIL, detail.getEmail());
        values.put(DSMN_USER_COL_MOBILE_PHONE, detail.getMobilePhone());
        values.put(DSMN_USER_COL_BIRTH_DATE, detail.getBirthDate());
        values.put(DSMN_USER_COL_ADDRESS, detail.getAddress());
        values.put(DSMN_USER_COL_EJB_USER_ID, user.getEjabberd().getEjbUserId());
        values.put(DSMN_USER_COL_EJB_PWD, user.getEjabberd().getEjbUserPwd());
        return values;
    }

    /**
     * Stores the signed-in user in place of any user stored before.
     */
    public static void addUser(Context context, DsmnUser user) throws DsmnException {
        write(context, "addUser", db -> {
            // Deleting all rows first keeps dsmn_user at a single row, the signed-in user. The
            // delete and the insert commit together.
            db.delete(DSMN_USER, null, null);
            // Returns the new rowid, which addUser drops. insertOrThrow makes a failed insert roll
            // back the delete too, so the old user survives.
            return db.insertOrThrow(DSMN_USER, null, userValues(user));
        });
    }

    /**
     * Stores the changed profile of the signed-in user. The service's copy of the user (no token
     * type) leaves the values only this device holds empty: the stored ones stay.
     */
    public static void updateUser(Context context, DsmnUser user) throws DsmnException {
        ContentValues values = userValues(user);
        // An empty token type marks a copy from the service. In that case each device-only column
        // whose new value is empty or null is removed from the update, so the stored value
        // survives. For example, a service copy with an empty ejb password keeps the stored one,
        // while a non-empty name still overwrites. The token type column itself is in the list, so
        // it keeps its stored value as well.
        if (user.getUserDetail().getCurrentUserTokenType().isEmpty()) {
            for (String column : USER_DEVICE_COLUMNS) {
                if (TextUtils.isEmpty(values.getAsString(column))) {
                    values.remove(column);
                }
            }
        }
        // Matches by user_id, so updating a user other than the stored one changes no row and
        // raises no error.
        write(context, "updateUser", db -> db.update(DSMN_USER, values, "user_id = ?", args(user.getUserId())));
    }

    /**
     * Removes the signed-in user and the data read for that user (as clearDataBeforeLogin), and
     * returns the user removed, empty when none was stored. accountDeleted also removes what is
     * kept per user across logins: the accepted privacy versions and the diagnostics.
     */
    public static DsmnUser deleteUser(Context context, boolean accountDeleted) throws DsmnException {
        // The user is read before clearDataBeforeLogin empties dsmn_user, because the id is needed
        // afterwards for the stores kept per user.
        DsmnUser user = query(context, "deleteUser", DsmnDbDataAccess::readUser);
        // The read, the clear and the per-user deletes below each run on their own, not in one
        // transaction. If a later step throws, the earlier steps stay done.
        clearDataBeforeLogin(context);
        if (user == null) {
            // When no user was stored, the tables are still cleared and a blank DsmnUser is
            // returned, never null.
            return new DsmnUser();
        }
        // An empty user id skips the three per-user deletes even when accountDeleted is true.
        if (accountDeleted && !user.getUserId().isEmpty()) {
            DsmnDbModelDsmnPrivacyVersionAcceptance.clearAllAcceptedVersion(context, user.getUserId());
            DsmnDbModelDsmnElderPrivacyAcceptance.deleteElderPrivacyAcceptanceByUser(context, user.getUserId());
            DbDaoDsmnUserDiagnostic.deleteByUserId(context, user.getUserId());
        }
        return user;
    }

    /**
     * Empties what a new login must not find: the user, the elders with everything stored for them,
     * notifications, pushes and the privacy passcodes. Servers, system settings, app settings and
     * drug units stay.
     */
    public static void clearDataBeforeLogin(Context context) throws DsmnException {
        // Empties every LOGIN_TABLES table in one transaction, so a failure leaves all of them as
        // they were.
        write(context, "clearDataBeforeLogin", db -> {
            for (String table : LOGIN_TABLES) {
                db.delete(table, null, null);
            }
            return null;
        });
        // The passcode stores are cleared through their own model classes, after and outside the
        // table transaction.
        DsmnDbModelDsmnElderPrivacy.deleteElderPrivacyPasscode(context, "");
        DsmnDbModelDsmnUserPrivacy.updatePrivacyPasscode(context, "");
    }

    /**
     * Remembers which elder the user has open.
     */
    public static void updateUserCurrentViewElder(Context context, String userId, String elderUserId) throws DsmnException {
        write(context, "updateUserCurrentViewElder", db -> {
            ContentValues values = new ContentValues();
            values.put(DSMN_USER_COL_VIEW_ELDER_USER_ID, elderUserId);
            // Updates only the row of userId. If the stored user has another id, nothing changes
            // and no error is raised.
            return db.update(DSMN_USER, values, "user_id = ?", args(userId));
        });
    }

    public static void clearUserViewElderUserId(Context context) throws DsmnException {
        write(context, "clearUserViewElderUserId", db -> {
            ContentValues values = new ContentValues();
            values.put(DSMN_USER_COL_VIEW_ELDER_USER_ID, "");
            // No where clause, so every stored user row loses its open elder.
            return db.update(DSMN_USER, values, null, null);
        });
    }

    /**
     * The elder the user has open, "" when none is open or no user is stored.
     */
    public static String getUserViewElderUserId(Context context) throws DsmnException {
        DsmnUser user = query(context, "getUserViewElderUserId", DsmnDbDataAccess::readUser);
        // Uses readUser's null instead of noData, so a missing user gives "" rather than an
        // exception.
        return user == null ? "" : user.getViewElderUserId();
    }

    //****************************************************************************************
    // Elder
    //****************************************************************************************

    private static ContentValues elderProfileValues(DsmnElder elder) {
        // Profile columns only: no id, owner, robot, monitor line or drug slot columns.
        // updateElderProfile therefore leaves those untouched.
        DsmnElderDetail detail = elder.getUserDetail();
        ContentValues values = new ContentValues();
        values.put(DSMN_ELDER_COL_NAME, detail.getName());
        values.put(DSMN_ELDER_COL_PROFILE_IMAGE_PATH, detail.getProfileImagePath());
        values.put(DSMN_ELDER_COL_SEX, detail.getSex());
        values.put(DSMN_ELDER_COL_BIRTH_DATE, detail.getBirthDate());
        values.put(DSMN_ELDER_COL_ADDRESS, detail.getAddress());
        values.put(DSMN_ELDER_COL_HOME_PHONE, detail.getHomePhone());
        values.put(DSMN_ELDER_COL_HOSPITAL_PHONE, detail.getHospitalPhone());
        values.put(DSMN_ELDER_COL_MOBILE_PHONE, detail.getMobilePhone());
        values.put(DSMN_ELDER_COL_MAP_COORDINATE, detail.getMapCoordinate());
        values.put(DSMN_ELDER_COL_LOW_BLOOD_PRESSURE_TO_ALERT, detail.getLowBloodPressureToAlert());
        values.put(DSMN_ELDER_COL_HEIGHT_BLOOD_PRESSURE_TO_ALERT, detail.getHeightBloodPressureToAlert());
        values.put(DSMN_ELDER_COL_HEIGHT_TEMPERATURE_TO_ALERT, detail.getHeightTemperatureToAlert());
        values.put(DSMN_ELDER_COL_LOW_HEART_RATE_TO_ALERT, detail.getLowHeartRateToAlert());
        values.put(DSMN_ELDER_COL_HEIGHT_HEART_RATE_TO_ALERT, detail.getHeightHeartRateToAlert());
        values.put(DSMN_ELDER_COL_MEDICATION_PROBLEM, detail.getMedicationProblem());
        values.put(DSMN_ELDER_COL_MEDICATION_ALLERGY, detail.getMedicationAllergy());
        values.put(DSMN_ELDER_COL_WEIGHT, detail.getWeight());
        values.put(DSMN_ELDER_COL_HEIGHT, detail.getHeight());
        values.put(DSMN_ELDER_COL_BLOOD_GROUP, detail.getBloodGroup());
        values.put(DSMN_ELDER_COL_FREQUENCY_USED_DRUG, detail.getFrequencyUsedDrug());
        values.put(DSMN_ELDER_COL_SURGERY_HISTORY, detail.getSurgeryHistory());
        values.put(DSMN_ELDER_COL_OTHER_ALLERGY, detail.getOtherAllergy());
        values.put(DSMN_ELDER_COL_SMOKING, detail.getSmoking());
        values.put(DSMN_ELDER_COL_DRINKING, detail.getDrinking());
        values.put(DSMN_ELDER_COL_COUNTRY_CODE, detail.getCountryCode());
        values.put(DSMN_ELDER_COL_HN, detail.getHn());
        // The pronoun lives on the elder object, not on its detail, yet it is written with the
        // profile.
        values.put(DSMN_ELDER_COL_PRONOUN_ID, elder.getPronounId());
        return values;
    }

    private static ContentValues monitorLineValues(DsmnMonitorLine line) {
        // The fourteen line_* columns of dsmn_elder. clearElderMonitorLine writes them from a new
        // DsmnMonitorLine to reset them.
        ContentValues values = new ContentValues();
        values.put(DSMN_ELDER_COL_LINE_SETUP_USER_ID, line.getSetupUserId());
        values.put(DSMN_ELDER_COL_LINE_SETUP_DT, line.getSetupDt());
        values.put(DSMN_ELDER_COL_LINE_SETUP_TYPE, line.getSetupType());
        values.put(DSMN_ELDER_COL_LINE_WIDTH, line.getWidth());
        values.put(DSMN_ELDER_COL_LINE_HEIGHT, line.getHeight());
        values.put(DSMN_ELDER_COL_LINE_PANEL_WIDTH, line.getPanelWidth());
        values.put(DSMN_ELDER_COL_LINE_PANEL_HEIGHT, line.getPanelHeight());
        values.put(DSMN_ELDER_COL_LINE_PANEL_TOP, line.getPanelTop());
        values.put(DSMN_ELDER_COL_LINE_X1, line.getX1());
        values.put(DSMN_ELDER_COL_LINE_Y1, line.getY1());
        values.put(DSMN_ELDER_COL_LINE_X2, line.getX2());
        values.put(DSMN_ELDER_COL_LINE_Y2, line.getY2());
        values.put(DSMN_ELDER_COL_LINE_SCHEDULE_START_TIME, line.getScheduleStartTime());
        values.put(DSMN_ELDER_COL_LINE_SCHEDULE_END_TIME, line.getScheduleEndTime());
        return values;
    }

    /**
     * Reads the dsmn_elder row at the cursor's current position. The drug slot columns of the same
     * row are not read here; getDrugUsage reads them.
     */
    private static DsmnElder readElder(Cursor cursor) {
        DsmnElder elder = new DsmnElder();
        DsmnElderDetail detail = elder.getUserDetail();
        elder.setElderUserId(str(cursor, DSMN_ELDER_COL_ELDER_USER_ID));
        detail.setName(str(cursor, DSMN_ELDER_COL_NAME));
        detail.setProfileImagePath(str(cursor, DSMN_ELDER_COL_PROFILE_IMAGE_PATH));
        detail.setSex(str(cursor, DSMN_ELDER_COL_SEX));
        detail.setBirthDate(str(cursor, DSMN_ELDER_COL_BIRTH_DATE));
        detail.setAddress(str(cursor, DSMN_ELDER_COL_ADDRESS));
        detail.setHomePhone(str(cursor, DSMN_ELDER_COL_HOME_PHONE));
        detail.setHospitalPhone(str(cursor, DSMN_ELDER_COL_HOSPITAL_PHONE));
        detail.setMobilePhone(str(cursor, DSMN_ELDER_COL_MOBILE_PHONE));
        detail.setMapCoordinate(str(cursor, DSMN_ELDER_COL_MAP_COORDINATE));
        detail.setLowBloodPressureToAlert(num(cursor, DSMN_ELDER_COL_LOW_BLOOD_PRESSURE_TO_ALERT));
        detail.setHeightBloodPressureToAlert(num(cursor, DSMN_ELDER_COL_HEIGHT_BLOOD_PRESSURE_TO_ALERT));
        // The alert thresholds are read as int, except the temperature, which is a float, as are
        // the weight and height below.
        detail.setHeightTemperatureToAlert(flt(cursor, DSMN_ELDER_COL_HEIGHT_TEMPERATURE_TO_ALERT));
        detail.setLowHeartRateToAlert(num(cursor, DSMN_ELDER_COL_LOW_HEART_RATE_TO_ALERT));
        detail.setHeightHeartRateToAlert(num(cursor, DSMN_ELDER_COL_HEIGHT_HEART_RATE_TO_ALERT));
        detail.setMedicationProblem(str(cursor, DSMN_ELDER_COL_MEDICATION_PROBLEM));
        detail.setMedicationAllergy(str(cursor, DSMN_ELDER_COL_MEDICATION_ALLERGY));
        detail.setWeight(flt(cursor, DSMN_ELDER_COL_WEIGHT));
        detail.setHeight(flt(cursor, DSMN_ELDER_COL_HEIGHT));
        detail.setBloodGroup(str(cursor, DSMN_ELDER_COL_BLOOD_GROUP));
        detail.setFrequencyUsedDrug(str(cursor, DSMN_ELDER_COL_FREQUENCY_USED_DRUG));
        detail.setSurgeryHistory(str(cursor, DSMN_ELDER_COL_SURGERY_HISTORY));
        detail.setOtherAllergy(str(cursor, DSMN_ELDER_COL_OTHER_ALLERGY));
        detail.setSmoking(str(cursor, DSMN_ELDER_COL_SMOKING));
        detail.setDrinking(str(cursor, DSMN_ELDER_COL_DRINKING));
        detail.setCountryCode(str(cursor, DSMN_ELDER_COL_COUNTRY_CODE));
        detail.setHn(str(cursor, DSMN_ELDER_COL_HN));
        elder.setPronounId(str(cursor, DSMN_ELDER_COL_PRONOUN_ID));
        elder.setOwnerUserId(str(cursor, DSMN_ELDER_COL_OWNER_USER_ID));
        elder.setRobotSerialNo(str(cursor, DSMN_ELDER_COL_ROBOT_SERIAL_NO));
        elder.getRobotEjabberd().setEjbUserId(str(cursor, DSMN_ELDER_COL_ROBOT_EJB_USER_ID));
        elder.getRobotEjabberd().setEjbPubSubNode(str(cursor, DSMN_ELDER_COL_ROBOT_EJB_PUBSUB_NODE));
        DsmnMonitorLine line = elder.getMonitorLine();
        line.setSetupUserId(str(cursor, DSMN_ELDER_COL_LINE_SETUP_USER_ID));
        line.setSetupDt(str(cursor, DSMN_ELDER_COL_LINE_SETUP_DT));
        line.setSetupType(num(cursor, DSMN_ELDER_COL_LINE_SETUP_TYPE));
        line.setWidth(num(cursor, DSMN_ELDER_COL_LINE_WIDTH));
        line.setHeight(num(cursor, DSMN_ELDER_COL_LINE_HEIGHT));
        line.setPanelWidth(num(cursor, DSMN_ELDER_COL_LINE_PANEL_WIDTH));
        line.setPanelHeight(num(cursor, DSMN_ELDER_COL_LINE_PANEL_HEIGHT));
        line.setPanelTop(num(cursor, DSMN_ELDER_COL_LINE_PANEL_TOP));
        line.setX1(num(cursor, DSMN_ELDER_COL_LINE_X1));
        line.setY1(num(cursor, DSMN_ELDER_COL_LINE_Y1));
        line.setX2(num(cursor, DSMN_ELDER_COL_LINE_X2));
        line.setY2(num(cursor, DSMN_ELDER_COL_LINE_Y2));
        line.setScheduleStartTime(str(cursor, DSMN_ELDER_COL_LINE_SCHEDULE_START_TIME));
        line.setScheduleEndTime(str(cursor, DSMN_ELDER_COL_LINE_SCHEDULE_END_TIME));
        return elder;
    }

    private static List<DsmnElder> readElders(SQLiteDatabase db, String selection, String[] selectionArgs) {
        List<DsmnElder> list = new ArrayList<>();
        // Sorted by name, so getElder and getElderFromRobotSerialNo list elders in SQLite's
        // default BINARY order, where uppercase letters sort before lowercase.
        try (Cursor cursor = db.query(DSMN_ELDER, null, selection, selectionArgs, null, null, DSMN_ELDER_COL_NAME)) {
            while (cursor.moveToNext()) {
                list.add(readElder(cursor));
            }
        }
        return list;
    }

    /**
     * The elder of this id, or every elder for "". DSMNI0005 when none is stored.
     */
    public static List<DsmnElder> getElder(Context context, String elderUserId) throws DsmnException {
        return query(context, "getElder", db -> {
            // An empty id asks for every elder, not for an elder whose id is empty.
            List<DsmnElder> list = elderUserId.isEmpty() ? readElders(db, null, null)
                    : readElders(db, "elder_user_id = ?", args(elderUserId));
            if (list.isEmpty()) {
                throw noData("getElder", DSMN_ELDER);
            }
            return list;
        });
    }

    /**
     * The elders linked to this robot, an empty list when none.
     */
    public static List<DsmnElder> getElderFromRobotSerialNo(Context context, String robotSerialNo) throws DsmnException {
        return query(context, "getElderFromRobotSerialNo", db -> readElders(db, "robot_serial_no = ?", args(robotSerialNo)));
    }

    /**
     * Stores the elder (keeping its drug slot settings when it is stored already) and the user
     * given as one who monitors it, as "owner" when the elder's owner, else as "user".
     */
    public static void addElder(Context context, DsmnElder elder, String userId, String facebookProfileImageUrl,
                                String googleProfileImageUrl, String name, String email, String ejbUserId) throws DsmnException {
        // The elder row, the monitoring link and the cached user row are written in one
        // transaction, so none is stored without the others.
        write(context, "addElder", db -> {
            // The drug slot columns are not in values. An update therefore keeps the stored slots,
            // and an insert leaves them to the column defaults.
            ContentValues values = elderProfileValues(elder);
            values.putAll(monitorLineValues(elder.getMonitorLine()));
            values.put(DSMN_ELDER_COL_OWNER_USER_ID, elder.getOwnerUserId());
            values.put(DSMN_ELDER_COL_ROBOT_SERIAL_NO, elder.getRobotSerialNo());
            values.put(DSMN_ELDER_COL_ROBOT_EJB_USER_ID, elder.getRobotEjabberd().getEjbUserId());
            values.put(DSMN_ELDER_COL_ROBOT_EJB_PUBSUB_NODE, elder.getRobotEjabberd().getEjbPubSubNode());
            // The row is updated first and inserted only when no row matched. REPLACE would delete
            // the old row and lose its drug slot columns.
            if (db.update(DSMN_ELDER, values, "elder_user_id = ?", args(elder.getElderUserId())) == 0) {
                // The id is added only for the insert; the update already matched on it.
                values.put(DSMN_ELDER_COL_ELDER_USER_ID, elder.getElderUserId());
                db.insertOrThrow(DSMN_ELDER, null, values);
            }

            ContentValues monitor = new ContentValues();
            monitor.put(DSMN_ELDER_MONITOR_USER_COL_ELDER_USER_ID, elder.getElderUserId());
            monitor.put(DSMN_ELDER_MONITOR_USER_COL_USER_ID, userId);
            // A userId equal to the elder's owner_user_id is stored as owner; any other id is
            // stored as user.
            monitor.put(DSMN_ELDER_MONITOR_USER_COL_ROLE, userId.equals(elder.getOwnerUserId()) ? ROLE_OWNER : ROLE_USER);
            // REPLACE overwrites a clashing row, so adding the same elder and user again refreshes
            // the role instead of failing.
            db.insertWithOnConflict(DSMN_ELDER_MONITOR_USER, null, monitor, SQLiteDatabase.CONFLICT_REPLACE);

            // The monitoring user's name, pictures, email and ejb id are cached in
            // dsmn_other_user, with REPLACE on a clash.
            ContentValues user = new ContentValues();
            user.put(DSMN_OTHER_USER_COL_USER_ID, userId);
            user.put(DSMN_OTHER_USER_COL_NAME, name);
            user.put(DSMN_OTHER_USER_COL_FACEBOOK_PROFILE_URL, facebookProfileImageUrl);
            user.put(DSMN_OTHER_USER_COL_GOOGLE_PROFILE_URL, googleProfileImageUrl);
            user.put(DSMN_OTHER_USER_COL_EMAIL, email);
            user.put(DSMN_OTHER_USER_COL_EJB_USER_ID, ejbUserId);
            // Returns the rowid of this last insert, which write passes back and addElder drops.
            return db.insertWithOnConflict(DSMN_OTHER_USER, null, user, SQLiteDatabase.CONFLICT_REPLACE);
        });
    }

    /**
     * Stores the elder's changed profile (details and pronoun).
     */
    public static void updateElderProfile(Context context, DsmnElder elder) throws DsmnException {
        // update returns the number of rows changed, 0 for an unknown elder. The result is
        // dropped, so an unknown elder raises no error.
        write(context, "updateElderProfile", db -> db.update(DSMN_ELDER, elderProfileValues(elder),
                "elder_user_id = ?", args(elder.getElderUserId())));
    }

    public static void updateElderProfileImagePath(Context context, String elderUserId, String profileImagePath) throws DsmnException {
        write(context, "updateElderProfileImagePath", db -> {
            ContentValues values = new ContentValues();
            values.put(DSMN_ELDER_COL_PROFILE_IMAGE_PATH, profileImagePath);
            return db.update(DSMN_ELDER, values, "elder_user_id = ?", args(elderUserId));
        });
    }

    /**
     * Removes the elder with everything stored for it: notifications and their reads, drugs,
     * contacts, reminders, game questions, monitoring users, measurements and privacy passcode.
     */
    public static void deleteElder(Context context, String elderUserId) throws DsmnException {
        write(context, "deleteElder", db -> {
            // Read marks go first, because they are found through the elder's notifications, which
            // the loop below deletes.
            db.delete(DSMN_ELDER_NOTIFICATION_READ, "notification_id IN (SELECT notification_id FROM "
                    + DSMN_ELDER_NOTIFICATION + " WHERE elder_user_id = ?)", args(elderUserId));
            // Each of these tables keys its rows on elder_user_id, and all the deletes share one
            // transaction.
            for (String table : new String[]{DSMN_ELDER, DSMN_ELDER_NOTIFICATION_SUMMARY, DSMN_ELDER_NOTIFICATION,
                    DSMN_ELDER_DRUG, DSMN_CONTACT, DSMN_ELDER_MONITOR_USER, DSMN_ELDER_MEASURE_HISTORY,
                    DSMN_ELDER_REMINDER, DSMN_ELDER_GUESS_GAME}) {
                db.delete(table, "elder_user_id = ?", args(elderUserId));
            }
            return null;
        });
        // The privacy passcode is deleted after, and outside, that transaction. Stored pushes are
        // left to deleteRemotePushByElderUserId.
        DsmnDbModelDsmnElderPrivacy.deleteElderPrivacyPasscode(context, elderUserId);
    }

    /**
     * Counts rows that match both ids. The result is false for an unknown elder as well as for a
     * user who is not its owner.
     */
    public static boolean checkUserIdIsOwnerOfElder(Context context, String elderUserId, String userId) throws DsmnException {
        return query(context, "checkUserIdIsOwnerOfElder", db -> DatabaseUtils.queryNumEntries(db, DSMN_ELDER,
                "elder_user_id = ? AND owner_user_id = ?", args(elderUserId, userId)) > 0);
    }

    public static void updateElderMonitorLine(Context context, String elderUserId, DsmnMonitorLine monitorLine) throws DsmnException {
        write(context, "updateElderMonitorLine", db -> db.update(DSMN_ELDER, monitorLineValues(monitorLine),
                "elder_user_id = ?", args(elderUserId)));
    }

    public static void clearElderMonitorLine(Context context, String elderUserId) throws DsmnException {
        // Writes a new DsmnMonitorLine over the fourteen line columns, so the stored line takes
        // whatever values that class starts with.
        updateElderMonitorLine(context, elderUserId, new DsmnMonitorLine());
    }

    public static void deleteElderMonitorUser(Context context, String elderUserId, String monitorUserId) throws DsmnException {
        // Removes only the monitoring link; the user's cached row in dsmn_other_user stays.
        write(context, "deleteElderMonitorUser", db -> db.delete(DSMN_ELDER_MONITOR_USER,
                "elder_user_id = ? AND user_id = ?", args(elderUserId, monitorUserId)));
    }

    /**
     * The readings of the elder measured after lastMeasureDt, newest first. DSMNI0005 when there
     * is none.
     */
    public static List<DsmnElderMeasureHistory> getElderMeasureHistory(Context context, String elderUserId, String lastMeasureDt) throws DsmnException {
        return query(context, "getElderMeasureHistory", db -> {
            List<DsmnElderMeasureHistory> list = new ArrayList<>();
            // measure_dt is compared and sorted as text, so both work only while every date has
            // one sortable form, such as ISO 8601. An empty lastMeasureDt lets every non-empty
            // date through.
            try (Cursor cursor = db.query(DSMN_ELDER_MEASURE_HISTORY, null, "elder_user_id = ? AND measure_dt > ?",
                    args(elderUserId, lastMeasureDt), null, null, DSMN_ELDER_MEASURE_HISTORY_COL_MEASURE_DT + " DESC")) {
                while (cursor.moveToNext()) {
                    DsmnElderMeasureHistory history = new DsmnElderMeasureHistory();
                    history.setMeasureDt(str(cursor, DSMN_ELDER_MEASURE_HISTORY_COL_MEASURE_DT));
                    history.setMeasureType(num(cursor, DSMN_ELDER_MEASURE_HISTORY_COL_MEASURE_TYPE));
                    history.setMeasureDeviceName(str(cursor, DSMN_ELDER_MEASURE_HISTORY_COL_MEASURE_DEVICE_NAME));
                    history.setRobotSerialNo(str(cursor, DSMN_ELDER_MEASURE_HISTORY_COL_ROBOT_SERIAL_NO));
                    history.setTemperature(flt(cursor, DSMN_ELDER_MEASURE_HISTORY_COL_TEMPERATURE));
                    history.setPulse(num(cursor, DSMN_ELDER_MEASURE_HISTORY_COL_PULSE));
                    history.setOxygen(flt(cursor, DSMN_ELDER_MEASURE_HISTORY_COL_OXYGEN));
                    history.setSystolic(num(cursor, DSMN_ELDER_MEASURE_HISTORY_COL_SYSTOLIC));
                    history.setDiastolic(num(cursor, DSMN_ELDER_MEASURE_HISTORY_COL_DIASTOLIC));
                    list.add(history);
                }
            }
            if (list.isEmpty()) {
                throw noData("getElderMeasureHistory", DSMN_ELDER_MEASURE_HISTORY);
            }
            return list;
        });
    }

    //****************************************************************************************
    // Notifications: one row per push shown on the timeline. Types are grouped by
    // PushCmds.getGroupOfCmd, so a high and a low reading of one measure share a timeline row.
    // notification_status is 0 while unread and 1 once a carer has read it.
    //****************************************************************************************

    private static final String NOTIFICATION_UNREAD_OF_GROUP = "(SELECT COUNT(*) FROM " + DSMN_ELDER_NOTIFICATION
            + " u WHERE u.elder_user_id = n.elder_user_id AND u.notification_type_group = n.notification_type_group"
            + " AND u.notification_status = 0) AS total_unread";

    /**
     * total_unread and elder_name are read only when the query produced them, so one reader serves
     * both the plain queries and the joined ones.
     */
    private static DsmnElderNotification readNotification(Cursor cursor) {
        DsmnElderNotification notification = new DsmnElderNotification();
        notification.setNotificationId(str(cursor, DSMN_ELDER_NOTIFICATION_COL_NOTIFICATION_ID));
        notification.setNotificationType(num(cursor, DSMN_ELDER_NOTIFICATION_COL_NOTIFICATION_TYPE));
        notification.setSenderAppType(str(cursor, DSMN_ELDER_NOTIFICATION_COL_SENDER_APP_TYPE));
        notification.setSenderDeviceType(str(cursor, DSMN_ELDER_NOTIFICATION_COL_SENDER_DEVICE_TYPE));
        notification.setSenderUserId(str(cursor, DSMN_ELDER_NOTIFICATION_COL_SENDER_USER_ID));
        notification.setSenderUserName(str(cursor, DSMN_ELDER_NOTIFICATION_COL_SENDER_USER_NAME));
        notification.setSenderUserType(num(cursor, DSMN_ELDER_NOTIFICATION_COL_SENDER_USER_TYPE));
        notification.setSendDt(str(cursor, DSMN_ELDER_NOTIFICATION_COL_SEND_DT));
        notification.setElderUserId(str(cursor, DSMN_ELDER_NOTIFICATION_COL_ELDER_USER_ID));
        notification.setNotificationDetail(str(cursor, DSMN_ELDER_NOTIFICATION_COL_NOTIFICATION_DETAIL));
        notification.setNotificationStatus(num(cursor, DSMN_ELDER_NOTIFICATION_COL_NOTIFICATION_STATUS));
        notification.setFirstReaderDeviceType(str(cursor, DSMN_ELDER_NOTIFICATION_COL_FIRST_READER_DEVICE_TYPE));
        notification.setFirstReaderUserId(str(cursor, DSMN_ELDER_NOTIFICATION_COL_FIRST_READER_USER_ID));
        notification.setFirstReaderUserName(str(cursor, DSMN_ELDER_NOTIFICATION_COL_FIRST_READER_USER_NAME));
        notification.setFirstReadDt(str(cursor, DSMN_ELDER_NOTIFICATION_COL_FIRST_READ_DT));
        // getColumnIndex returns -1 for a missing column, unlike the getColumnIndexOrThrow used by
        // str and num.
        if (cursor.getColumnIndex("total_unread") >= 0) {
            notification.setTotalUnread(num(cursor, "total_unread"));
        }
        if (cursor.getColumnIndex("elder_name") >= 0) {
            notification.setElderUserName(str(cursor, "elder_name"));
            // elder_profile_image_path comes from the same join as elder_name, so its presence is
            // not checked separately.
            notification.setElderProfileImagePath(str(cursor, "elder_profile_image_path"));
        }
        return notification;
    }

    private static List<DsmnElderNotification> readNotifications(SQLiteDatabase db, String sql, String[] sqlArgs) {
        List<DsmnElderNotification> list = new ArrayList<>();
        // rawQuery runs SQL built as a string. Only the values travel as ? arguments; the table
        // names are constants joined into the text.
        try (Cursor cursor = db.rawQuery(sql, sqlArgs)) {
            while (cursor.moveToNext()) {
                list.add(readNotification(cursor));
            }
        }
        return list;
    }

    /**
     * Stores a notification of the elder, unread, under the push command cmd, and keeps the
     * newest MAX_NOTIFICIATION_PER_ELDER of the elder. Returns 1 when stored, 0 when a
     * notification of that id was stored already.
     */
    public static int addElderNotification(Context context, String elderUserId, int cmd, DsmnElderNotification notification) throws DsmnException {
        // The insert and the trim commit together.
        return write(context, "addElderNotification", db -> {
            ContentValues values = new ContentValues();
            values.put(DSMN_ELDER_NOTIFICATION_COL_NOTIFICATION_ID, notification.getNotificationId());
            values.put(DSMN_ELDER_NOTIFICATION_COL_NOTIFICATION_TYPE, cmd);
            // Timelines and unread counts group on this type group, not on the command. Two
            // commands of the same measure get the same group.
            values.put(DSMN_ELDER_NOTIFICATION_COL_NOTIFICATION_TYPE_GROUP, PushCmds.getGroupOfCmd(cmd));
            values.put(DSMN_ELDER_NOTIFICATION_COL_SENDER_APP_TYPE, notification.getSenderAppType());
            values.put(DSMN_ELDER_NOTIFICATION_COL_SENDER_DEVICE_TYPE, notification.getSenderDeviceType());
            values.put(DSMN_ELDER_NOTIFICATION_COL_SENDER_USER_ID, notification.getSenderUserId());
            values.put(DSMN_ELDER_NOTIFICATION_COL_SENDER_USER_NAME, notification.getSenderUserName());
            values.put(DSMN_ELDER_NOTIFICATION_COL_SENDER_USER_TYPE, notification.getSenderUserType());
            values.put(DSMN_ELDER_NOTIFICATION_COL_SEND_DT, notification.getSendDt());
            values.put(DSMN_ELDER_NOTIFICATION_COL_ELDER_USER_ID, elderUserId);
            values.put(DSMN_ELDER_NOTIFICATION_COL_NOTIFICATION_DETAIL, notification.getNotificationDetail());
            values.put(DSMN_ELDER_NOTIFICATION_COL_NOTIFICATION_STATUS, 0);
            // CONFLICT_IGNORE inserts nothing and returns -1 when the row clashes, for example
            // when the same notification id arrives twice. Then 0 is returned and the trim is
            // skipped.
            if (db.insertWithOnConflict(DSMN_ELDER_NOTIFICATION, null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                return 0;
            }
            // Keeps the elder's newest MAX_NOTIFICIATION_PER_ELDER rows by send_dt, with the later
            // rowid winning ties, and deletes the rest. If the limit were 3 and a fourth row
            // arrived, the oldest row would go. A new row older than all kept rows is deleted at
            // once, yet 1 is still returned.
            db.delete(DSMN_ELDER_NOTIFICATION, "elder_user_id = ? AND notification_id NOT IN (SELECT notification_id FROM "
                    + DSMN_ELDER_NOTIFICATION + " WHERE elder_user_id = ? ORDER BY send_dt DESC, rowid DESC LIMIT "
                    + DbEntityDsmnElderNotification.MAX_NOTIFICIATION_PER_ELDER + ")", args(elderUserId, elderUserId));
            return 1;
        });
    }

    /**
     * For each elder, the newest notification with the elder's name and picture and the count of
     * the elder's unread notifications; newest first. DSMNI0005 when there is none.
     */
    public static List<DsmnElderNotification> getLatestElderNotification(Context context) throws DsmnException {
        return query(context, "getLatestElderNotification", db -> {
            // For each row n, the correlated subquery picks the rowid of its elder's newest row
            // (by send_dt, then rowid), so exactly one row per elder survives. The join drops
            // notifications of elders not stored in dsmn_elder. total_unread here counts the
            // elder's unread rows across all groups.
            List<DsmnElderNotification> list = readNotifications(db, "SELECT n.*, e.name AS elder_name,"
                    + " e.profile_image_path AS elder_profile_image_path, (SELECT COUNT(*) FROM " + DSMN_ELDER_NOTIFICATION
                    + " u WHERE u.elder_user_id = n.elder_user_id AND u.notification_status = 0) AS total_unread"
                    + " FROM " + DSMN_ELDER_NOTIFICATION + " n JOIN " + DSMN_ELDER + " e ON e.elder_user_id = n.elder_user_id"
                    + " WHERE n.rowid = (SELECT m.rowid FROM " + DSMN_ELDER_NOTIFICATION + " m WHERE m.elder_user_id = n.elder_user_id"
                    + " ORDER BY m.send_dt DESC, m.rowid DESC LIMIT 1) ORDER BY n.send_dt DESC", null);
            if (list.isEmpty()) {
                throw noData("getLatestElderNotification", DSMN_ELDER_NOTIFICATION);
            }
            return list;
        });
    }

    /**
     * The elder's timeline: for "" the newest notification of each type group with the group's
     * unread count, newest first; else the one notification of that id. DSMNI0005 when there is
     * none.
     */
    public static List<DsmnElderNotification> getElderNotification(Context context, String elderUserId, String notificationId) throws DsmnException {
        return query(context, "getElderNotification", db -> {
            List<DsmnElderNotification> list;
            if (notificationId.isEmpty()) {
                // The same newest-per-key pattern, keyed on elder and type group. total_unread
                // comes from NOTIFICATION_UNREAD_OF_GROUP and counts only that group. For example,
                // two unread high readings and one read low reading of the same measure give one
                // timeline row with total_unread 2.
                list = readNotifications(db, "SELECT n.*, " + NOTIFICATION_UNREAD_OF_GROUP + " FROM " + DSMN_ELDER_NOTIFICATION
                        + " n WHERE n.elder_user_id = ? AND n.rowid = (SELECT m.rowid FROM " + DSMN_ELDER_NOTIFICATION
                        + " m WHERE m.elder_user_id = n.elder_user_id AND m.notification_type_group = n.notification_type_group"
                        + " ORDER BY m.send_dt DESC, m.rowid DESC LIMIT 1) ORDER BY n.send_dt DESC", args(elderUserId));
            } else {
                // This branch has no total_unread or elder_name column, so readNotification leaves
                // those fields unset.
                list = readNotifications(db, "SELECT * FROM " + DSMN_ELDER_NOTIFICATION
                        + " WHERE elder_user_id = ? AND notification_id = ?", args(elderUserId, notificationId));
            }
            if (list.isEmpty()) {
                throw noData("getElderNotification", DSMN_ELDER_NOTIFICATION);
            }
            return list;
        });
    }

    /**
     * All notifications of the elder in the type group of notificationType, newest first; an
     * empty list when there is none.
     */
    public static List<DsmnElderNotification> getElderNotificationByType(Context context, String elderUserId, int notificationType) throws DsmnException {
        // Matches the group of notificationType, not the type itself, so asking for a low reading
        // also returns the high readings of the same measure.
        return query(context, "getElderNotificationByType", db -> readNotifications(db, "SELECT * FROM " + DSMN_ELDER_NOTIFICATION
                        + " WHERE elder_user_id = ? AND notification_type_group = ? ORDER BY send_dt DESC, rowid DESC",
                args(elderUserId, String.valueOf(PushCmds.getGroupOfCmd(notificationType)))));
    }

    /**
     * Unread notifications of the elder, or of all elders for "".
     */
    public static int getTotalUnreadNotification(Context context, String elderUserId) throws DsmnException {
        // queryNumEntries returns a long, cast to int here. An empty id counts the unread rows of
        // every elder_user_id in the table.
        return query(context, "getTotalUnreadNotification", db -> (int) (elderUserId.isEmpty()
                ? DatabaseUtils.queryNumEntries(db, DSMN_ELDER_NOTIFICATION, "notification_status = 0")
                : DatabaseUtils.queryNumEntries(db, DSMN_ELDER_NOTIFICATION, "notification_status = 0 AND elder_user_id = ?",
                args(elderUserId))));
    }

    public static void deleteNotification(Context context, String elderUserId, String notificationId) throws DsmnException {
        write(context, "deleteNotification", db -> {
            // Read marks are deleted first, through the notification they belong to; once the
            // notification is gone there is nothing left to match them by.
            db.delete(DSMN_ELDER_NOTIFICATION_READ, "notification_id IN (SELECT notification_id FROM " + DSMN_ELDER_NOTIFICATION
                    + " WHERE elder_user_id = ? AND notification_id = ?)", args(elderUserId, notificationId));
            return db.delete(DSMN_ELDER_NOTIFICATION, "elder_user_id = ? AND notification_id = ?", args(elderUserId, notificationId));
        });
    }

    /**
     * Deletes every notification of the elder in the type group of cmd.
     */
    public static void deleteNotificationByCmd(Context context, String elderUserId, int cmd) throws DsmnException {
        // The arguments are built once and shared by both deletes, which match the same elder and
        // group.
        String[] groupArgs = args(elderUserId, String.valueOf(PushCmds.getGroupOfCmd(cmd)));
        write(context, "deleteNotificationByCmd", db -> {
            db.delete(DSMN_ELDER_NOTIFICATION_READ, "notification_id IN (SELECT notification_id FROM " + DSMN_ELDER_NOTIFICATION
                    + " WHERE elder_user_id = ? AND notification_type_group = ?)", groupArgs);
            return db.delete(DSMN_ELDER_NOTIFICATION, "elder_user_id = ? AND notification_type_group = ?", groupArgs);
        });
    }

    /**
     * Marks the notifications read, with this reader as the first one where none read them before,
     * and records the reader's read of each.
     */
    private static void markRead(SQLiteDatabase db, List<String> notificationIds, String deviceType, String readDt,
                                 String userId, String userName) {
        // For each id, first tries to move the notification from unread to read, with this reader
        // as first reader. The status = 0 condition makes that step change nothing for a
        // notification that is already read, so the first reader is never overwritten. A read mark
        // is then added for every reader, first or not.
        for (String notificationId : notificationIds) {
            ContentValues first = new ContentValues();
            first.put(DSMN_ELDER_NOTIFICATION_COL_NOTIFICATION_STATUS, 1);
            first.put(DSMN_ELDER_NOTIFICATION_COL_FIRST_READER_DEVICE_TYPE, deviceType);
            first.put(DSMN_ELDER_NOTIFICATION_COL_FIRST_READER_USER_ID, userId);
            first.put(DSMN_ELDER_NOTIFICATION_COL_FIRST_READER_USER_NAME, userName);
            first.put(DSMN_ELDER_NOTIFICATION_COL_FIRST_READ_DT, readDt);
            db.update(DSMN_ELDER_NOTIFICATION, first, "notification_id = ? AND notification_status = 0", args(notificationId));

            ContentValues read = new ContentValues();
            read.put(DSMN_ELDER_NOTIFICATION_READ_COL_NOTIFICATION_ID, notificationId);
            read.put(DSMN_ELDER_NOTIFICATION_READ_COL_READER_DEVICE_TYPE, deviceType);
            read.put(DSMN_ELDER_NOTIFICATION_READ_COL_READER_USER_ID, userId);
            read.put(DSMN_ELDER_NOTIFICATION_READ_COL_READ_DT, readDt);
            // IGNORE keeps a clashing read mark as stored instead of failing the transaction.
            db.insertWithOnConflict(DSMN_ELDER_NOTIFICATION_READ, null, read, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * The signed-in user reads the elder's unread notifications of the type group of
     * notificationType (on opening that list). Screens showing them hear of it as an UPDATE of
     * dsmn_elder_notification for the elder and type.
     */
    public static void automaticReadNotification(Context context, int notificationType, String elderUserId,
                                                 String deviceType, String readDt) throws DsmnException {
        write(context, "automaticReadNotification", db -> {
            // The signed-in user is the reader. With no stored user, the reads are recorded with
            // an empty id and name.
            DsmnUser user = readUser(db);
            List<String> unread = new ArrayList<>();
            // The ids are collected and the cursor closed before markRead changes the same table.
            try (Cursor cursor = db.query(DSMN_ELDER_NOTIFICATION, new String[]{DSMN_ELDER_NOTIFICATION_COL_NOTIFICATION_ID},
                    "elder_user_id = ? AND notification_type_group = ? AND notification_status = 0",
                    args(elderUserId, String.valueOf(PushCmds.getGroupOfCmd(notificationType))), null, null, null)) {
                while (cursor.moveToNext()) {
                    unread.add(cursor.getString(0));
                }
            }
            markRead(db, unread, deviceType, readDt, user == null ? "" : user.getUserId(),
                    user == null ? "" : user.getUserDetail().getName());
            return null;
        });
        // Posted only after write returns, so listeners query committed data. It is posted even
        // when nothing was unread, and not at all when the write threw.
        EventBus.getDefault().post(DbEntityDsmnElderNotification.createEntityDataChanged(
                EntityChangedType.UPDATE, elderUserId, notificationType));
    }

    /**
     * The notifications pushIds of the elder were read by userId on a device of deviceType at
     * sendDt (a read reported by another device).
     */
    public static void notificationAreVerified(Context context, String elderUserId, String[] pushIds, String deviceType,
                                               String sendDt, String userId, String userName) throws DsmnException {
        write(context, "notificationAreVerified", db -> {
            List<String> ids = new ArrayList<>();
            for (String pushId : pushIds) {
                // Only ids stored for this elder are marked. Ids of other elders, or ones already
                // trimmed away, are skipped without error.
                if (DatabaseUtils.queryNumEntries(db, DSMN_ELDER_NOTIFICATION, "notification_id = ? AND elder_user_id = ?",
                        args(pushId, elderUserId)) > 0) {
                    ids.add(pushId);
                }
            }
            // sendDt becomes the read time of the marks and, where this is the first read, the
            // first-read time.
            markRead(db, ids, deviceType, sendDt, userId, userName);
            return null;
        });
    }

    //****************************************************************************************
    // Remote pushes: kept from arrival (or sync with the service) until processed.
    //****************************************************************************************

    private static ContentValues pushValues(DsmnUserRemotePush push) {
        // Flattens a remote push into dsmn_push columns: the sender fields, the data as JSON text,
        // and three ids from the data in columns of their own, so rows can be found by elder.
        ContentValues values = new ContentValues();
        values.put(DSMN_PUSH_COL_PUSH_ID, push.getPushId());
        values.put(DSMN_PUSH_COL_CMD, push.getCmd());
        values.put(DSMN_PUSH_COL_SENDER_DEVICE, push.getSender().getDeviceType());
        values.put(DSMN_PUSH_COL_SENDER_USER_ID, push.getSender().getUserId());
        values.put(DSMN_PUSH_COL_SENDER_USER_NAME, push.getSender().getUserName());
        values.put(DSMN_PUSH_COL_SENDER_USER_PROFILE_IMAGE_URL, push.getSender().getProfileImageUrl());
        values.put(DSMN_PUSH_COL_SENDER_SENT_DT, push.getSender().getSendDt());
        values.put(DSMN_PUSH_COL_DATA, push.dataJsonString());
        values.put(DSMN_PUSH_COL_DATA_ELDER_USER_ID, push.getElderUserId());
        values.put(DSMN_PUSH_COL_DATA_USER_ID, push.getUserId());
        values.put(DSMN_PUSH_COL_DATA_ROBOT_SERIAL_NO, push.getRobotSerialNo());
        return values;
    }

    /**
     * Stores a push that arrived, not processed. Returns 1 when stored, 0 when this push (id and
     * command) was stored already.
     */
    public static int addRemotePush(Context context, DsmnUserRemotePush push) throws DsmnException {
        // IGNORE on a clash with the stored push of the same id and command makes
        // insertWithOnConflict return -1, mapped here to 0. On a new row, processed and synced
        // keep their column defaults.
        return write(context, "addRemotePush", db ->
                db.insertWithOnConflict(DSMN_PUSH, null, pushValues(push), SQLiteDatabase.CONFLICT_IGNORE) == -1 ? 0 : 1);
    }

    /**
     * Rebuilds the stored push (id and command) as its push object, with its processed flag and
     * time; null when the command has no push object. Throws DSMNI0005 when it is not stored.
     */
    public static Push getRemotePush(Context context, String pushId, int cmd) throws DsmnException {
        return query(context, "getRemotePush", db -> {
            try (Cursor cursor = db.query(DSMN_PUSH, null, "push_id = ? AND cmd = ?",
                    args(pushId, String.valueOf(cmd)), null, null, null)) {
                if (!cursor.moveToFirst()) {
                    throw noData("getRemotePush", DSMN_PUSH);
                }
                PushSender sender = new PushSender();
                sender.setDeviceType(str(cursor, DSMN_PUSH_COL_SENDER_DEVICE));
                sender.setUserId(str(cursor, DSMN_PUSH_COL_SENDER_USER_ID));
                sender.setUserName(str(cursor, DSMN_PUSH_COL_SENDER_USER_NAME));
                sender.setProfileImageUrl(str(cursor, DSMN_PUSH_COL_SENDER_USER_PROFILE_IMAGE_URL));
                sender.setSendDt(str(cursor, DSMN_PUSH_COL_SENDER_SENT_DT));
                String data = str(cursor, DSMN_PUSH_COL_DATA);
                // Stored data of "" is read as an empty JSON object. Any other text that is not
                // JSON throws a JSONException, which execute reports as DSMNI0006.
                Push push = PushUtils.createPushObject(cmd, sender, new JSONObject(data.isEmpty() ? "{}" : data), pushId,
                        str(cursor, DSMN_PUSH_COL_DATA_ROBOT_SERIAL_NO), str(cursor, DSMN_PUSH_COL_DATA_ELDER_USER_ID),
                        str(cursor, DSMN_PUSH_COL_DATA_USER_ID));
                // createPushObject can return null for a command it does not map; the processed
                // state is then not attached, and null is returned.
                if (push != null) {
                    push.setProcessed(num(cursor, DSMN_PUSH_COL_PROCESSED));
                    push.setProcessedDt(str(cursor, DSMN_PUSH_COL_PROCESSED_DT));
                }
                return push;
            }
        });
    }

    /**
     * Marks the push processed, so a sync does not hand it out again.
     */
    public static void processRemotePush(Context context, String pushId, int cmd) throws DsmnException {
        write(context, "processRemotePush", db -> {
            ContentValues values = new ContentValues();
            values.put(DSMN_PUSH_COL_PROCESSED, 1);
            // Stamps the processed time in UTC through nowUtc. An unknown push changes no row and
            // raises nothing.
            values.put(DSMN_PUSH_COL_PROCESSED_DT, nowUtc());
            return db.update(DSMN_PUSH, values, "push_id = ? AND cmd = ?", args(pushId, String.valueOf(cmd)));
        });
    }

    /**
     * Stores the pushes the service holds for the user (alert and silent), marks them synced and
     * records the sync. Returns those not processed yet, their data as JSON in dataJson.
     */
    public static List<DsmnUserRemotePush> syncRemotePush(Context context, DsmnUserPush pushNotifications) throws DsmnException {
        return write(context, "syncRemotePush", db -> {
            // One timestamp for the whole sync, shared by every row and by the dsmn_push_sync
            // record.
            String now = nowUtc();
            // Alert pushes are handled before silent ones, and the returned list keeps that order.
            List<DsmnUserRemotePush> all = new ArrayList<>(pushNotifications.getAlert());
            all.addAll(pushNotifications.getSilence());
            List<DsmnUserRemotePush> notProcessed = new ArrayList<>();
            for (DsmnUserRemotePush push : all) {
                String[] key = args(push.getPushId(), String.valueOf(push.getCmd()));
                ContentValues synced = new ContentValues();
                synced.put(DSMN_PUSH_COL_SYNCED, 1);
                synced.put(DSMN_PUSH_COL_SYNCED_DT, now);
                // Update first: a push already stored keeps its processed flag and data and only
                // gains the synced mark. A push not yet stored is inserted whole, with synced set.
                if (db.update(DSMN_PUSH, synced, "push_id = ? AND cmd = ?", key) == 0) {
                    ContentValues values = pushValues(push);
                    values.putAll(synced);
                    db.insertOrThrow(DSMN_PUSH, null, values);
                }
                // Decided after the upsert from the stored processed flag, so a push processed
                // earlier on this device is not handed out again, whatever the service sends. A
                // new row passes only when its processed column holds 0, because this insert does
                // not set it.
                if (DatabaseUtils.queryNumEntries(db, DSMN_PUSH, "push_id = ? AND cmd = ? AND processed = 0", key) > 0) {
                    // dataJson is filled on the caller's own objects, and those same objects are
                    // what is returned.
                    push.setDataJson(push.dataJsonString());
                    notProcessed.add(push);
                }
            }
            ContentValues sync = new ContentValues();
            sync.put(DSMN_PUSH_SYNC_COL_SYNCED_DT, now);
            // checkNeedToSyncPushDataWithServer looks for a row in dsmn_push_sync.
            // clearDataBeforeLogin empties that table, so the next login syncs again.
            db.insertOrThrow(DSMN_PUSH_SYNC, null, sync);
            return notProcessed;
        });
    }

    /**
     * True until the pushes were synced with the service once since login.
     */
    public static boolean checkNeedToSyncPushDataWithServer(Context context) throws DsmnException {
        // True while dsmn_push_sync has no row, whatever dsmn_push holds.
        return query(context, "checkNeedToSyncPushDataWithServer", db -> DatabaseUtils.queryNumEntries(db, DSMN_PUSH_SYNC) == 0);
    }

    public static void deleteRemotePushByElderUserId(Context context, String elderUserId) throws DsmnException {
        // Matches the elder id that pushValues copied out of each push's data.
        write(context, "deleteRemotePushByElderUserId", db -> db.delete(DSMN_PUSH, "data_elder_user_id = ?", args(elderUserId)));
    }

    //****************************************************************************************
    // App settings
    //****************************************************************************************

    /**
     * The app's notification settings; until set, notifications, alerts and sound are on and
     * vibration off.
     */
    public static DsmnAppSettings getAppSettings(Context context) throws DsmnException {
        return query(context, "getAppSettings", db -> {
            DsmnAppSettings settings = new DsmnAppSettings();
            // Only the first row is read; updateAppNotificationSettings keeps a single row.
            try (Cursor cursor = db.query(DSMN_APP_SETTING, null, null, null, null, null, null, "1")) {
                // With no stored row, short-circuiting keeps num off the empty cursor: !stored
                // makes the first three settings true, and stored && makes vibration false.
                boolean stored = cursor.moveToFirst();
                // A stored value counts as enabled only when it is exactly 1; any other stored
                // number reads as off.
                settings.setNotificationEnabled(!stored || num(cursor, DSMN_APP_SETTING_COL_NOTIFICATION_ENABLE) == 1);
                settings.setNotificationInAppAlertsEnabled(!stored || num(cursor, DSMN_APP_SETTING_COL_NOTIFICATION_IN_APP_ALERTS) == 1);
                settings.setNotificationInAppSoundEnabled(!stored || num(cursor, DSMN_APP_SETTING_COL_NOTIFICATION_IN_APP_SOUND) == 1);
                settings.setNotificationInAppVibrationEnabled(stored && num(cursor, DSMN_APP_SETTING_COL_NOTIFICATION_IN_APP_VIBRATION) == 1);
            }
            return settings;
        });
    }

    public static void updateAppNotificationSettings(Context context, boolean notificationEnabled, boolean inAppAlerts,
                                                     boolean inAppSound, boolean inAppVibration) throws DsmnException {
        write(context, "updateAppNotificationSettings", db -> {
            // Delete then insert, in one transaction, keeps the table at one row. Each boolean is
            // stored as 1 or 0.
            db.delete(DSMN_APP_SETTING, null, null);
            ContentValues values = new ContentValues();
            values.put(DSMN_APP_SETTING_COL_NOTIFICATION_ENABLE, notificationEnabled ? 1 : 0);
            values.put(DSMN_APP_SETTING_COL_NOTIFICATION_IN_APP_ALERTS, inAppAlerts ? 1 : 0);
            values.put(DSMN_APP_SETTING_COL_NOTIFICATION_IN_APP_SOUND, inAppSound ? 1 : 0);
            values.put(DSMN_APP_SETTING_COL_NOTIFICATION_IN_APP_VIBRATION, inAppVibration ? 1 : 0);
            return db.insertOrThrow(DSMN_APP_SETTING, null, values);
        });
    }

    //****************************************************************************************
    // Contacts
    //****************************************************************************************

    private static ContentValues contactValues(String elderUserId, DsmnContact contact) {
        ContentValues values = new ContentValues();
        values.put(DSMN_CONTACT_COL_ELDER_USER_ID, elderUserId);
        values.put(DSMN_CONTACT_COL_CONTACT_ID, contact.getContactId());
        values.put(DSMN_CONTACT_COL_CONTACT_NAME, contact.getContactName());
        values.put(DSMN_CONTACT_COL_PROFILE_IMAGE_PATH, contact.getProfileImagePath());
        values.put(DSMN_CONTACT_COL_TELEPHONE, contact.getTelephone());
        values.put(DSMN_CONTACT_COL_SEQ, contact.getSeq());
        return values;
    }

    /**
     * The elder's contacts in their order (seq), or the one of contactId. DSMNI0005 when there is
     * none.
     */
    public static DsmnContactList getContact(Context context, String elderUserId, String contactId) throws DsmnException {
        return query(context, "getContact", db -> {
            DsmnContactList list = new DsmnContactList();
            list.setElderUserId(elderUserId);
            // Both branches fill the same list, so a single contact found by id still comes back
            // as a one-entry list.
            try (Cursor cursor = contactId.isEmpty()
                    ? db.query(DSMN_CONTACT, null, "elder_user_id = ?", args(elderUserId), null, null, DSMN_CONTACT_COL_SEQ)
                    : db.query(DSMN_CONTACT, null, "elder_user_id = ? AND contact_id = ?", args(elderUserId, contactId), null, null, null)) {
                while (cursor.moveToNext()) {
                    DsmnContact contact = new DsmnContact();
                    contact.setContactId(str(cursor, DSMN_CONTACT_COL_CONTACT_ID));
                    contact.setContactName(str(cursor, DSMN_CONTACT_COL_CONTACT_NAME));
                    contact.setProfileImagePath(str(cursor, DSMN_CONTACT_COL_PROFILE_IMAGE_PATH));
                    contact.setTelephone(str(cursor, DSMN_CONTACT_COL_TELEPHONE));
                    contact.setSeq(num(cursor, DSMN_CONTACT_COL_SEQ));
                    list.getContactList().add(contact);
                }
            }
            if (list.getContactList().isEmpty()) {
                throw noData("getContact", DSMN_CONTACT);
            }
            return list;
        });
    }

    /**
     * Replaces the elder's contacts with the list.
     */
    public static void addContact(Context context, String elderUserId, DsmnContactList contactList) throws DsmnException {
        write(context, "addContact", db -> {
            // The delete and the inserts share one transaction, so a failed insert keeps the old
            // contacts. An empty list leaves the elder with no contacts.
            db.delete(DSMN_CONTACT, "elder_user_id = ?", args(elderUserId));
            for (DsmnContact contact : contactList.getContactList()) {
                db.insertOrThrow(DSMN_CONTACT, null, contactValues(elderUserId, contact));
            }
            return null;
        });
    }

    /**
     * Stores one contact of the elder, new or changed.
     */
    public static void addNewContact(Context context, String elderUserId, DsmnContact contact) throws DsmnException {
        // REPLACE swaps out any stored row that clashes with this one on a unique key; otherwise
        // the contact is added.
        write(context, "addNewContact", db -> db.insertWithOnConflict(DSMN_CONTACT, null, contactValues(elderUserId, contact),
                SQLiteDatabase.CONFLICT_REPLACE));
    }

    /**
     * Deletes the contact and returns it in brief, with the picture path it had.
     */
    public static DsmnContactBriefData deleteContact(Context context, String elderUserId, String contactId) throws DsmnException {
        return write(context, "deleteContact", db -> {
            DsmnContactBriefData brief = new DsmnContactBriefData();
            brief.setElderUserId(elderUserId);
            brief.setContactId(contactId);
            String[] key = args(elderUserId, contactId);
            // The picture path is read before the delete, since afterwards the row is gone. When
            // no such contact exists, the brief keeps the path the new object started with.
            try (Cursor cursor = db.query(DSMN_CONTACT, null, "elder_user_id = ? AND contact_id = ?", key, null, null, null)) {
                if (cursor.moveToFirst()) {
                    brief.setProfileImagePath(str(cursor, DSMN_CONTACT_COL_PROFILE_IMAGE_PATH));
                }
            }
            // Deleting a contact that does not exist is not an error; the brief still comes back
            // with the two ids.
            db.delete(DSMN_CONTACT, "elder_user_id = ? AND contact_id = ?", key);
            return brief;
        });
    }

    //****************************************************************************************
    // Drugs: the elder's meal slots live in dsmn_elder (drug_* columns), the drugs in
    // dsmn_elder_drug, the preset units in dsmn_drug_unit.
    //****************************************************************************************

    private static ContentValues drugValues(String elderUserId, DsmnDrug drug) {
        ContentValues values = new ContentValues();
        values.put(DSMN_ELDER_DRUG_COL_ELDER_USER_ID, elderUserId);
        values.put(DSMN_ELDER_DRUG_COL_DRUG_ID, drug.getDrugId());
        values.put(DSMN_ELDER_DRUG_COL_DRUG_NAME, drug.getDrugName());
        values.put(DSMN_ELDER_DRUG_COL_DRUG_IMAGE_PATH, drug.getDrugImagePath());
        values.put(DSMN_ELDER_DRUG_COL_TOTAL_QUANTITY, drug.getTotalQuantity());
        values.put(DSMN_ELDER_DRUG_COL_TAKE_QUANTITY, drug.getTakeQuantity());
        values.put(DSMN_ELDER_DRUG_COL_START_TAKE_DT, drug.getTakeStartDate());
        values.put(DSMN_ELDER_DRUG_COL_START_TAKE_MEAL, drug.getTakeStartMeal());
        values.put(DSMN_ELDER_DRUG_COL_DRUG_UNIT_ID, drug.getDrugUnitId());
        values.put(DSMN_ELDER_DRUG_COL_MEAL_USAGE, drug.getMealUsage());
        values.put(DSMN_ELDER_DRUG_COL_BREAKFAST, drug.getBreakfast());
        values.put(DSMN_ELDER_DRUG_COL_LUNCH, drug.getLunch());
        values.put(DSMN_ELDER_DRUG_COL_DINNER, drug.getDinner());
        values.put(DSMN_ELDER_DRUG_COL_BEFORE_SLEEP, drug.getBeforeSleep());
        values.put(DSMN_ELDER_DRUG_COL_EVERY_4HOURS, drug.getEvery4Hours());
        values.put(DSMN_ELDER_DRUG_COL_EVERY_6HOURS, drug.getEvery6Hours());
        return values;
    }

    private static DsmnDrug readDrug(Cursor cursor) {
        DsmnDrug drug = new DsmnDrug();
        drug.setDrugId(str(cursor, DSMN_ELDER_DRUG_COL_DRUG_ID));
        drug.setDrugName(str(cursor, DSMN_ELDER_DRUG_COL_DRUG_NAME));
        drug.setDrugImagePath(str(cursor, DSMN_ELDER_DRUG_COL_DRUG_IMAGE_PATH));
        // Quantities are read as float, so a dose such as 0.5 survives the round trip; the meal
        // flags are int.
        drug.setTotalQuantity(flt(cursor, DSMN_ELDER_DRUG_COL_TOTAL_QUANTITY));
        drug.setTakeQuantity(flt(cursor, DSMN_ELDER_DRUG_COL_TAKE_QUANTITY));
        drug.setTakeStartDate(str(cursor, DSMN_ELDER_DRUG_COL_START_TAKE_DT));
        drug.setTakeStartMeal(num(cursor, DSMN_ELDER_DRUG_COL_START_TAKE_MEAL));
        drug.setDrugUnitId(str(cursor, DSMN_ELDER_DRUG_COL_DRUG_UNIT_ID));
        drug.setMealUsage(num(cursor, DSMN_ELDER_DRUG_COL_MEAL_USAGE));
        drug.setBreakfast(num(cursor, DSMN_ELDER_DRUG_COL_BREAKFAST));
        drug.setLunch(num(cursor, DSMN_ELDER_DRUG_COL_LUNCH));
        drug.setDinner(num(cursor, DSMN_ELDER_DRUG_COL_DINNER));
        drug.setBeforeSleep(num(cursor, DSMN_ELDER_DRUG_COL_BEFORE_SLEEP));
        drug.setEvery4Hours(num(cursor, DSMN_ELDER_DRUG_COL_EVERY_4HOURS));
        drug.setEvery6Hours(num(cursor, DSMN_ELDER_DRUG_COL_EVERY_6HOURS));
        return drug;
    }

    /**
     * The elder's drug. DSMNI0005 when it is not stored.
     */
    public static DsmnDrug getDrug(Context context, String elderUserId, String drugId) throws DsmnException {
        return query(context, "getDrug", db -> {
            try (Cursor cursor = db.query(DSMN_ELDER_DRUG, null, "elder_user_id = ? AND drug_id = ?",
                    args(elderUserId, drugId), null, null, null)) {
                if (!cursor.moveToFirst()) {
                    throw noData("getDrug", DSMN_ELDER_DRUG);
                }
                return readDrug(cursor);
            }
        });
    }

    /**
     * Stores one drug of the elder, new or changed.
     */
    public static void addDrug(Context context, String elderUserId, DsmnDrug drug) throws DsmnException {
        // REPLACE swaps out a clashing stored drug for this one. The elder's meal slots in
        // dsmn_elder are not touched.
        write(context, "addDrug", db -> db.insertWithOnConflict(DSMN_ELDER_DRUG, null, drugValues(elderUserId, drug),
                SQLiteDatabase.CONFLICT_REPLACE));
    }

    /**
     * Deletes the drug and returns it in brief, with the image path it had.
     */
    public static DsmnDrugBriefData deleteDrug(Context context, String elderUserId, String drugId) throws DsmnException {
        return write(context, "deleteDrug", db -> {
            DsmnDrugBriefData brief = new DsmnDrugBriefData();
            brief.setElderUserId(elderUserId);
            brief.setDrugId(drugId);
            String[] key = args(elderUserId, drugId);
            // The image path is read before the delete, so the caller can remove the file once the
            // row is gone.
            try (Cursor cursor = db.query(DSMN_ELDER_DRUG, null, "elder_user_id = ? AND drug_id = ?", key, null, null, null)) {
                if (cursor.moveToFirst()) {
                    brief.setDrugImagePath(str(cursor, DSMN_ELDER_DRUG_COL_DRUG_IMAGE_PATH));
                }
            }
            db.delete(DSMN_ELDER_DRUG, "elder_user_id = ? AND drug_id = ?", key);
            return brief;
        });
    }

    public static void updateDrugImagePath(Context context, String elderUserId, String drugId, String drugImagePath) throws DsmnException {
        write(context, "updateDrugImagePath", db -> {
            ContentValues values = new ContentValues();
            values.put(DSMN_ELDER_DRUG_COL_DRUG_IMAGE_PATH, drugImagePath);
            return db.update(DSMN_ELDER_DRUG, values, "elder_user_id = ? AND drug_id = ?", args(elderUserId, drugId));
        });
    }

    /**
     * The elder's meal slots with the drugs (possibly none). DSMNI0005 when the elder is not stored.
     */
    public static DsmnDrugUsage getDrugUsage(Context context, String elderUserId) throws DsmnException {
        return query(context, "getDrugUsage", db -> {
            DsmnDrugUsage usage = new DsmnDrugUsage();
            // The slots come from the elder's row, so an unknown elder gives DSMNI0005 even when
            // drugs are stored under the id.
            try (Cursor cursor = db.query(DSMN_ELDER, null, "elder_user_id = ?", args(elderUserId), null, null, null)) {
                if (!cursor.moveToFirst()) {
                    throw noData("getDrugUsage", DSMN_ELDER);
                }
                usage.setBreakfastEnabled(num(cursor, DSMN_ELDER_COL_DRUG_BREAKFAST_ENABLED));
                usage.setBreakfastTime(str(cursor, DSMN_ELDER_COL_DRUG_BREAKFAST_TIME));
                usage.setLunchEnabled(num(cursor, DSMN_ELDER_COL_DRUG_LUNCH_ENABLED));
                usage.setLunchTime(str(cursor, DSMN_ELDER_COL_DRUG_LUNCH_TIME));
                usage.setDinnerEnabled(num(cursor, DSMN_ELDER_COL_DRUG_DINNER_ENABLED));
                usage.setDinnerTime(str(cursor, DSMN_ELDER_COL_DRUG_DINNER_TIME));
                usage.setBeforeSleepEnabled(num(cursor, DSMN_ELDER_COL_DRUG_BEFORE_SLEEP_ENABLED));
                usage.setBeforeSleepTime(str(cursor, DSMN_ELDER_COL_DRUG_BEFORE_SLEEP_TIME));
                usage.setEvery4HoursEnabled(num(cursor, DSMN_ELDER_COL_DRUG_EVERY_4HOURS_ENABLED));
                usage.setEvery4HoursTime(str(cursor, DSMN_ELDER_COL_DRUG_EVERY_4HOURS_TIME));
                usage.setEvery6HoursEnabled(num(cursor, DSMN_ELDER_COL_DRUG_EVERY_6HOURS_ENABLED));
                usage.setEvery6HoursTime(str(cursor, DSMN_ELDER_COL_DRUG_EVERY_6HOURS_TIME));
            }
            // Drugs come back in rowid order. An elder with no drugs gets an empty list, not
            // DSMNI0005.
            try (Cursor cursor = db.query(DSMN_ELDER_DRUG, null, "elder_user_id = ?", args(elderUserId), null, null, "rowid")) {
                while (cursor.moveToNext()) {
                    usage.getDrugList().add(readDrug(cursor));
                }
            }
            return usage;
        });
    }

    /**
     * Stores the elder's meal slots and replaces the elder's drugs with the usage's list.
     */
    public static void addDrugUsage(Context context, DsmnElderDrugUsage elderDrugUsage) throws DsmnException {
        String elderUserId = elderDrugUsage.getElderUserId();
        DsmnDrugUsage usage = elderDrugUsage.getDrugUsage();
        write(context, "addDrugUsage", db -> {
            ContentValues values = new ContentValues();
            values.put(DSMN_ELDER_COL_DRUG_BREAKFAST_ENABLED, usage.getBreakfastEnabled());
            values.put(DSMN_ELDER_COL_DRUG_BREAKFAST_TIME, usage.getBreakfastTime());
            values.put(DSMN_ELDER_COL_DRUG_LUNCH_ENABLED, usage.getLunchEnabled());
            values.put(DSMN_ELDER_COL_DRUG_LUNCH_TIME, usage.getLunchTime());
            values.put(DSMN_ELDER_COL_DRUG_DINNER_ENABLED, usage.getDinnerEnabled());
            values.put(DSMN_ELDER_COL_DRUG_DINNER_TIME, usage.getDinnerTime());
            values.put(DSMN_ELDER_COL_DRUG_BEFORE_SLEEP_ENABLED, usage.getBeforeSleepEnabled());
            values.put(DSMN_ELDER_COL_DRUG_BEFORE_SLEEP_TIME, usage.getBeforeSleepTime());
            values.put(DSMN_ELDER_COL_DRUG_EVERY_4HOURS_ENABLED, usage.getEvery4HoursEnabled());
            values.put(DSMN_ELDER_COL_DRUG_EVERY_4HOURS_TIME, usage.getEvery4HoursTime());
            values.put(DSMN_ELDER_COL_DRUG_EVERY_6HOURS_ENABLED, usage.getEvery6HoursEnabled());
            values.put(DSMN_ELDER_COL_DRUG_EVERY_6HOURS_TIME, usage.getEvery6HoursTime());
            // An unknown elder matches no row here, yet the drugs below are still written.
            db.update(DSMN_ELDER, values, "elder_user_id = ?", args(elderUserId));
            // All of the elder's drugs are replaced in list order. The update, the delete and the
            // inserts commit together.
            db.delete(DSMN_ELDER_DRUG, "elder_user_id = ?", args(elderUserId));
            for (DsmnDrug drug : usage.getDrugList()) {
                db.insertOrThrow(DSMN_ELDER_DRUG, null, drugValues(elderUserId, drug));
            }
            return null;
        });
    }

    /**
     * Stores one meal slot setting, named as by the service (breakfast_enabled, lunch_time, ...).
     */
    public static void updateDrugUsage(Context context, String elderUserId, String fieldName, String value) throws DsmnException {
        // The field name is checked before the database is opened. An unknown name, such as
        // brunch_time, throws DSMNI0006 without touching any row, so only the twelve columns in
        // the map can ever be written.
        String column = DRUG_USAGE_COLUMNS.get(fieldName);
        if (column == null) {
            throw new DsmnException(String.format("unknown drug usage field %s.", fieldName),
                    DsmnConstant.RET_CODE_DATABASE_OPERATION_FAIL,
                    DsmnUtility.createFunctionName(CLASSNAME, "updateDrugUsage"), "");
        }
        write(context, "updateDrugUsage", db -> {
            ContentValues values = new ContentValues();
            values.put(column, value);
            // The value is written as text; the column's SQLite affinity decides how it is kept.
            return db.update(DSMN_ELDER, values, "elder_user_id = ?", args(elderUserId));
        });
    }

    /**
     * Replaces the stored drug units with the preset ones.
     */
    public static void addDrugUnit(Context context, DsmnPresettingDrugUnit drugUnit) throws DsmnException {
        write(context, "addDrugUnit", db -> {
            // All units are replaced in one transaction.
            db.delete(DSMN_DRUG_UNIT, null, null);
            for (DsmnDrugUnit unit : drugUnit.getUnitList()) {
                // One row per unit and language, so a unit with names in two languages gives two
                // rows with the same unit_id.
                for (DsmnDrugUnitName name : unit.getUnitNameList()) {
                    ContentValues values = new ContentValues();
                    values.put(DSMN_DRUG_UNIT_COL_UNIT_ID, unit.getUnitId());
                    values.put(DSMN_DRUG_UNIT_COL_LANG, name.getLang());
                    values.put(DSMN_DRUG_UNIT_COL_UNIT_NAME, name.getSingleName());
                    values.put(DSMN_DRUG_UNIT_COL_PLURAL_UNIT_NAME, name.getPluralName());
                    // The default flag is repeated on every language row of the default unit.
                    values.put(DSMN_DRUG_UNIT_COL_DEFAULT_UNIT, unit.getUnitId().equals(drugUnit.getDefaultUnitId()) ? 1 : 0);
                    // REPLACE settles a clash with a row written earlier in this loop by keeping
                    // the later one.
                    db.insertWithOnConflict(DSMN_DRUG_UNIT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            return null;
        });
    }

    /**
     * The stored drug units in their stored order, each with its names in every language, the
     * name in lang (of any case) first. DSMNI0005 when none is stored.
     */
    public static DsmnPresettingDrugUnit getDrugUnit(Context context, String lang) throws DsmnException {
        return query(context, "getDrugUnit", db -> {
            DsmnPresettingDrugUnit presetting = new DsmnPresettingDrugUnit();
            // Rows are grouped by unit_id through the map, while the list keeps the order in which
            // each unit was first seen by rowid. Units therefore come back in the order
            // addDrugUnit stored them.
            Map<String, DsmnDrugUnit> units = new HashMap<>();
            try (Cursor cursor = db.query(DSMN_DRUG_UNIT, null, null, null, null, null, "rowid")) {
                while (cursor.moveToNext()) {
                    String unitId = str(cursor, DSMN_DRUG_UNIT_COL_UNIT_ID);
                    DsmnDrugUnit unit = units.get(unitId);
                    if (unit == null) {
                        unit = new DsmnDrugUnit();
                        unit.setUnitId(unitId);
                        units.put(unitId, unit);
                        presetting.getUnitList().add(unit);
                    }
                    // Any row carrying the flag sets the default. If several units carried it, the
                    // last one read would win.
                    if (num(cursor, DSMN_DRUG_UNIT_COL_DEFAULT_UNIT) == 1) {
                        presetting.setDefaultUnitId(unitId);
                    }
                    DsmnDrugUnitName name = new DsmnDrugUnitName();
                    name.setLang(str(cursor, DSMN_DRUG_UNIT_COL_LANG));
                    name.setSingleName(str(cursor, DSMN_DRUG_UNIT_COL_UNIT_NAME));
                    name.setPluralName(str(cursor, DSMN_DRUG_UNIT_COL_PLURAL_UNIT_NAME));
                    // With lang "en", a unit stored as th then en comes back as en, th. If several
                    // names match, each one moves to the front, so the last one read ends up
                    // first.
                    if (name.getLang().equalsIgnoreCase(lang)) {
                        unit.getUnitNameList().add(0, name);
                    } else {
                        unit.getUnitNameList().add(name);
                    }
                }
            }
            if (presetting.getUnitList().isEmpty()) {
                throw noData("getDrugUnit", DSMN_DRUG_UNIT);
            }
            return presetting;
        });
    }

    //****************************************************************************************
    // General reminders
    //****************************************************************************************

    private static ContentValues reminderValues(DsmnGeneralReminder reminder) {
        // All reminder columns except the elder and reminder ids, so updateReminder uses it as it
        // is and addReminder adds the two keys.
        DsmnReminderRepeat repeat = reminder.getRepeat();
        ContentValues values = new ContentValues();
        values.put(DSMN_ELDER_REMINDER_COL_REMINDER_TIME, reminder.getReminderTime());
        values.put(DSMN_ELDER_REMINDER_COL_REMINDER_DT, reminder.getReminderDt());
        values.put(DSMN_ELDER_REMINDER_COL_IS_ENABLED, reminder.getIsEnabled());
        values.put(DSMN_ELDER_REMINDER_COL_REMINDER_LABEL, reminder.getReminderText());
        values.put(DSMN_ELDER_REMINDER_COL_REPEAT_SUN, repeat.getSun());
        values.put(DSMN_ELDER_REMINDER_COL_REPEAT_MON, repeat.getMon());
        values.put(DSMN_ELDER_REMINDER_COL_REPEAT_TUE, repeat.getTue());
        values.put(DSMN_ELDER_REMINDER_COL_REPEAT_WED, repeat.getWed());
        values.put(DSMN_ELDER_REMINDER_COL_REPEAT_THU, repeat.getThu());
        values.put(DSMN_ELDER_REMINDER_COL_REPEAT_FRI, repeat.getFri());
        values.put(DSMN_ELDER_REMINDER_COL_REPEAT_SAT, repeat.getSat());
        values.put(DSMN_ELDER_REMINDER_COL_SOUND_ID, reminder.getSound());
        values.put(DSMN_ELDER_REMINDER_COL_SNOOZE, reminder.getSnooze());
        values.put(DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_TYPE, reminder.getAlertMediaType());
        values.put(DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_FILENAME, reminder.getAlertMediaFilename());
        values.put(DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_THUMBNAIL_FILENAME, reminder.getAlertMediaThumbnailFilename());
        values.put(DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_FILESIZE, reminder.getAlertMediaFileSize());
        values.put(DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_FILE_TYPE, reminder.getAlertMediaFileType());
        values.put(DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_FILE_DURATION, reminder.getAlertMediaFileDuration());
        values.put(DSMN_ELDER_REMINDER_COL_UPLOADED_CATEGORY_ID, reminder.getUploadedCategoryId());
        values.put(DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_ID, reminder.getUploadedFileId());
        values.put(DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_FULLSIZE_FILENAME, reminder.getUploadedFileFullsizeFilename());
        values.put(DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_THUMBNAIL_FILENAME, reminder.getUploadedFileThumbnailFilename());
        values.put(DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_DESC, reminder.getUploadedFileDesc());
        values.put(DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_UPLOADED_DT, reminder.getUploadedFileUploadedDt());
        values.put(DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_TYPE, reminder.getUploadedFileType());
        values.put(DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_SIZE, reminder.getUploadedFileSize());
        values.put(DSMN_ELDER_REMINDER_COL_IS_IMPORTANCE, reminder.getIsImportance());
        return values;
    }

    private static DsmnGeneralReminder readReminder(Cursor cursor) {
        DsmnGeneralReminder reminder = new DsmnGeneralReminder();
        DsmnReminderRepeat repeat = reminder.getRepeat();
        reminder.setReminderId(str(cursor, DSMN_ELDER_REMINDER_COL_REMINDER_ID));
        reminder.setReminderTime(str(cursor, DSMN_ELDER_REMINDER_COL_REMINDER_TIME));
        reminder.setReminderDt(str(cursor, DSMN_ELDER_REMINDER_COL_REMINDER_DT));
        reminder.setIsEnabled(num(cursor, DSMN_ELDER_REMINDER_COL_IS_ENABLED));
        reminder.setReminderText(str(cursor, DSMN_ELDER_REMINDER_COL_REMINDER_LABEL));
        repeat.setSun(num(cursor, DSMN_ELDER_REMINDER_COL_REPEAT_SUN));
        repeat.setMon(num(cursor, DSMN_ELDER_REMINDER_COL_REPEAT_MON));
        repeat.setTue(num(cursor, DSMN_ELDER_REMINDER_COL_REPEAT_TUE));
        repeat.setWed(num(cursor, DSMN_ELDER_REMINDER_COL_REPEAT_WED));
        repeat.setThu(num(cursor, DSMN_ELDER_REMINDER_COL_REPEAT_THU));
        repeat.setFri(num(cursor, DSMN_ELDER_REMINDER_COL_REPEAT_FRI));
        repeat.setSat(num(cursor, DSMN_ELDER_REMINDER_COL_REPEAT_SAT));
        reminder.setSound(str(cursor, DSMN_ELDER_REMINDER_COL_SOUND_ID));
        reminder.setSnooze(num(cursor, DSMN_ELDER_REMINDER_COL_SNOOZE));
        reminder.setAlertMediaType(num(cursor, DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_TYPE));
        reminder.setAlertMediaFilename(str(cursor, DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_FILENAME));
        reminder.setAlertMediaThumbnailFilename(str(cursor, DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_THUMBNAIL_FILENAME));
        // File sizes are read as long; the media duration as int.
        reminder.setAlertMediaFileSize(lng(cursor, DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_FILESIZE));
        reminder.setAlertMediaFileType(str(cursor, DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_FILE_TYPE));
        reminder.setAlertMediaFileDuration(num(cursor, DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_FILE_DURATION));
        reminder.setUploadedCategoryId(str(cursor, DSMN_ELDER_REMINDER_COL_UPLOADED_CATEGORY_ID));
        reminder.setUploadedFileId(str(cursor, DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_ID));
        reminder.setUploadedFileFullsizeFilename(str(cursor, DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_FULLSIZE_FILENAME));
        reminder.setUploadedFileThumbnailFilename(str(cursor, DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_THUMBNAIL_FILENAME));
        reminder.setUploadedFileDesc(str(cursor, DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_DESC));
        reminder.setUploadedFileUploadedDt(str(cursor, DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_UPLOADED_DT));
        reminder.setUploadedFileType(str(cursor, DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_TYPE));
        reminder.setUploadedFileSize(lng(cursor, DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_SIZE));
        reminder.setIsImportance(num(cursor, DSMN_ELDER_REMINDER_COL_IS_IMPORTANCE));
        return reminder;
    }

    /**
     * The elder's reminders by time, or the one of reminderId. A reminder that repeats on no day
     * and whose time (UTC, yyyy-MM-dd'T'HH:mm:ss.SSS'Z') is before now comes back disabled.
     * DSMNI0005 when there is none.
     */
    public static List<DsmnGeneralReminder> getElderReminder(Context context, String elderUserId, String reminderId, Date now) throws DsmnException {
        return query(context, "getElderReminder", db -> {
            // A new formatter is made per call. It parses the same UTC form that nowUtc writes.
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            List<DsmnGeneralReminder> list = new ArrayList<>();
            // All reminders are sorted by reminder_time as text, which is chronological only while
            // every time has one fixed-width form, such as the one parsed below.
            try (Cursor cursor = reminderId.isEmpty()
                    ? db.query(DSMN_ELDER_REMINDER, null, "elder_user_id = ?", args(elderUserId), null, null, DSMN_ELDER_REMINDER_COL_REMINDER_TIME)
                    : db.query(DSMN_ELDER_REMINDER, null, "elder_user_id = ? AND reminder_id = ?", args(elderUserId, reminderId), null, null, null)) {
                while (cursor.moveToNext()) {
                    DsmnGeneralReminder reminder = readReminder(cursor);
                    DsmnReminderRepeat repeat = reminder.getRepeat();
                    // The seven day flags are summed, and any positive total means the reminder
                    // repeats. With flags of 0 or 1, the total is the number of repeat days.
                    boolean repeats = repeat.getSun() + repeat.getMon() + repeat.getTue() + repeat.getWed()
                            + repeat.getThu() + repeat.getFri() + repeat.getSat() > 0;
                    try {
                        // Only the returned object is disabled; the stored row keeps its
                        // is_enabled. A one-off reminder set for 08:00Z and read at 09:00Z the
                        // same day comes back with isEnabled 0, while a weekly one at that time
                        // stays as stored.
                        if (!repeats && utc.parse(reminder.getReminderTime()).before(now)) {
                            reminder.setIsEnabled(0);
                        }
                    } catch (ParseException ex) {
                        // a time of another form keeps its stored state
                    }
                    list.add(reminder);
                }
            }
            if (list.isEmpty()) {
                throw noData("getElderReminder", DSMN_ELDER_REMINDER);
            }
            return list;
        });
    }

    /**
     * Stores a reminder of the elder, new or changed.
     */
    public static void addReminder(Context context, String elderUserId, DsmnGeneralReminder reminder) throws DsmnException {
        write(context, "addReminder", db -> {
            ContentValues values = reminderValues(reminder);
            values.put(DSMN_ELDER_REMINDER_COL_ELDER_USER_ID, elderUserId);
            values.put(DSMN_ELDER_REMINDER_COL_REMINDER_ID, reminder.getReminderId());
            // REPLACE swaps out a clashing stored reminder for the whole new row.
            return db.insertWithOnConflict(DSMN_ELDER_REMINDER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        });
    }

    /**
     * Stores the changes of a stored reminder.
     */
    public static void updateReminder(Context context, String elderUserId, DsmnGeneralReminder reminder) throws DsmnException {
        // Changes only an existing row; an unknown reminder id changes nothing and raises no
        // error.
        write(context, "updateReminder", db -> db.update(DSMN_ELDER_REMINDER, reminderValues(reminder),
                "elder_user_id = ? AND reminder_id = ?", args(elderUserId, reminder.getReminderId())));
    }

    public static void updateReminderEnable(Context context, String elderUserId, String reminderId, int isEnabled,
                                            String reminderTime, String reminderDt) throws DsmnException {
        write(context, "updateReminderEnable", db -> {
            ContentValues values = new ContentValues();
            // The enable state, time and date change in one write, so re-enabling a one-off
            // reminder can also move it to a later time.
            values.put(DSMN_ELDER_REMINDER_COL_IS_ENABLED, isEnabled);
            values.put(DSMN_ELDER_REMINDER_COL_REMINDER_TIME, reminderTime);
            values.put(DSMN_ELDER_REMINDER_COL_REMINDER_DT, reminderDt);
            return db.update(DSMN_ELDER_REMINDER, values, "elder_user_id = ? AND reminder_id = ?", args(elderUserId, reminderId));
        });
    }

    public static void deleteReminder(Context context, String elderUserId, String reminderId) throws DsmnException {
        write(context, "deleteReminder", db -> db.delete(DSMN_ELDER_REMINDER, "elder_user_id = ? AND reminder_id = ?",
                args(elderUserId, reminderId)));
    }

    /**
     * The elder's downloaded content fileId was deleted: the reminders alerting with it lose their
     * media and content and fall back to the plain alert. Returns those reminders as they were, so
     * their files can be removed.
     */
    public static List<DsmnGeneralReminder> elderDownloadedContentDeleted(Context context, String elderUserId, String fileId) throws DsmnException {
        return write(context, "elderDownloadedContentDeleted", db -> {
            String[] key = args(elderUserId, fileId);
            List<DsmnGeneralReminder> list = new ArrayList<>();
            // The reminders are read before the update, so the returned copies still hold the file
            // names the caller needs.
            try (Cursor cursor = db.query(DSMN_ELDER_REMINDER, null, "elder_user_id = ? AND uploaded_file_id = ?", key, null, null, null)) {
                while (cursor.moveToNext()) {
                    list.add(readReminder(cursor));
                }
            }
            ContentValues values = new ContentValues();
            // Media type 0 is written as the fall-back value.
            values.put(DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_TYPE, 0);
            for (String column : Arrays.asList(DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_FILENAME,
                    DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_THUMBNAIL_FILENAME, DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_FILE_TYPE,
                    DSMN_ELDER_REMINDER_COL_UPLOADED_CATEGORY_ID, DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_ID,
                    DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_FULLSIZE_FILENAME, DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_THUMBNAIL_FILENAME,
                    DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_DESC, DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_UPLOADED_DT,
                    DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_TYPE)) {
                // The text columns become SQL NULL, which str reads back as "".
                values.putNull(column);
            }
            for (String column : Arrays.asList(DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_FILESIZE,
                    DSMN_ELDER_REMINDER_COL_ALERT_MEDIA_FILE_DURATION, DSMN_ELDER_REMINDER_COL_UPLOADED_FILE_SIZE)) {
                // Sizes and duration are numeric, so they are set to 0 instead of NULL.
                values.put(column, 0);
            }
            // Uses the same key as the read above, inside one transaction, so the returned list
            // matches exactly the rows changed.
            db.update(DSMN_ELDER_REMINDER, values, "elder_user_id = ? AND uploaded_file_id = ?", key);
            return list;
        });
    }

    //****************************************************************************************
    // Guess game
    //****************************************************************************************

    private static DsmnElderGuessGameQuestion readQuestion(Cursor cursor) {
        DsmnElderGuessGameQuestion question = new DsmnElderGuessGameQuestion();
        question.setQuestionId(str(cursor, DSMN_ELDER_GUESS_GAME_COL_QUESTION_ID));
        question.setQuestionText(str(cursor, DSMN_ELDER_GUESS_GAME_COL_QUESTION_TEXT));
        question.setQuestionImage(str(cursor, DSMN_ELDER_GUESS_GAME_COL_QUESTION_IMAGE));
        question.setCorrectChoiceIndex(num(cursor, DSMN_ELDER_GUESS_GAME_COL_CORRECT_CHOICE_INDEX));
        // Always adds three choices, in column order. A NULL choice reads as "", so the list never
        // holds fewer than three.
        question.getChoiceList().add(str(cursor, DSMN_ELDER_GUESS_GAME_COL_CHOICE1_TEXT));
        question.getChoiceList().add(str(cursor, DSMN_ELDER_GUESS_GAME_COL_CHOICE2_TEXT));
        question.getChoiceList().add(str(cursor, DSMN_ELDER_GUESS_GAME_COL_CHOICE3_TEXT));
        return question;
    }

    /**
     * The elder's question. DSMNI0005 when it is not stored.
     */
    public static DsmnElderGuessGameQuestion getGuessGameQuestion(Context context, String elderUserId, String questionId) throws DsmnException {
        return query(context, "getGuessGameQuestion", db -> {
            try (Cursor cursor = db.query(DSMN_ELDER_GUESS_GAME, null, "elder_user_id = ? AND question_id = ?",
                    args(elderUserId, questionId), null, null, null)) {
                if (!cursor.moveToFirst()) {
                    throw noData("getGuessGameQuestion", DSMN_ELDER_GUESS_GAME);
                }
                return readQuestion(cursor);
            }
        });
    }

    /**
     * The elder's questions in the order stored. DSMNI0005 when there is none.
     */
    public static List<DsmnElderGuessGameQuestion> getGuessGameQuestions(Context context, String elderUserId) throws DsmnException {
        return query(context, "getGuessGameQuestions", db -> {
            List<DsmnElderGuessGameQuestion> list = new ArrayList<>();
            // rowid order is insertion order. addGuessGameQuestion updates in place, so an edited
            // question keeps its place.
            try (Cursor cursor = db.query(DSMN_ELDER_GUESS_GAME, null, "elder_user_id = ?", args(elderUserId), null, null, "rowid")) {
                while (cursor.moveToNext()) {
                    list.add(readQuestion(cursor));
                }
            }
            if (list.isEmpty()) {
                throw noData("getGuessGameQuestions", DSMN_ELDER_GUESS_GAME);
            }
            return list;
        });
    }

    /**
     * Stores a question of the elder, new or changed; a changed one keeps its place.
     */
    public static void addGuessGameQuestion(Context context, String elderUserId, DsmnElderGuessGameQuestion question) throws DsmnException {
        write(context, "addGuessGameQuestion", db -> {
            ContentValues values = new ContentValues();
            values.put(DSMN_ELDER_GUESS_GAME_COL_QUESTION_TEXT, question.getQuestionText());
            values.put(DSMN_ELDER_GUESS_GAME_COL_QUESTION_IMAGE, question.getQuestionImage());
            values.put(DSMN_ELDER_GUESS_GAME_COL_CORRECT_CHOICE_INDEX, question.getCorrectChoiceIndex());
            String[] choiceColumns = {DSMN_ELDER_GUESS_GAME_COL_CHOICE1_TEXT, DSMN_ELDER_GUESS_GAME_COL_CHOICE2_TEXT,
                    DSMN_ELDER_GUESS_GAME_COL_CHOICE3_TEXT};
            // Takes at most three choices. With fewer, the missing choice columns are left out: an
            // update keeps their old text and an insert leaves them to the defaults. Two choices,
            // for example, change only choice1 and choice2.
            for (int i = 0; i < choiceColumns.length && i < question.getChoiceList().size(); i++) {
                values.put(choiceColumns[i], question.getChoiceList().get(i));
            }
            String[] key = args(elderUserId, question.getQuestionId());
            // Update first and insert only when no row matched, so the rowid, and with it the
            // question's place, survives an edit. REPLACE would delete the row and add it again
            // with a new rowid.
            if (db.update(DSMN_ELDER_GUESS_GAME, values, "elder_user_id = ? AND question_id = ?", key) == 0) {
                values.put(DSMN_ELDER_GUESS_GAME_COL_ELDER_USER_ID, elderUserId);
                values.put(DSMN_ELDER_GUESS_GAME_COL_QUESTION_ID, question.getQuestionId());
                db.insertOrThrow(DSMN_ELDER_GUESS_GAME, null, values);
            }
            return null;
        });
    }

    public static void deleteGuessGameQuestion(Context context, String elderUserId, String questionId) throws DsmnException {
        write(context, "deleteGuessGameQuestion", db -> db.delete(DSMN_ELDER_GUESS_GAME, "elder_user_id = ? AND question_id = ?",
                args(elderUserId, questionId)));
    }

    public static void updateGuessGameQuestionImage(Context context, String elderUserId, String questionId, String questionImage) throws DsmnException {
        write(context, "updateGuessGameQuestionImage", db -> {
            ContentValues values = new ContentValues();
            values.put(DSMN_ELDER_GUESS_GAME_COL_QUESTION_IMAGE, questionImage);
            return db.update(DSMN_ELDER_GUESS_GAME, values, "elder_user_id = ? AND question_id = ?", args(elderUserId, questionId));
        });
    }
}
