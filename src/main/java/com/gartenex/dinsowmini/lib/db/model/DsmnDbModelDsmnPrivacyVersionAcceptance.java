/*
 * Records which privacy policy versions each user has accepted, one row per user and version, and
 * returns the version that sorts highest for a user. As in the other model classes, each data
 * method creates the table on first use, then queries or writes through the DsmnDbHelper
 * singleton. Any exception is rethrown as a DsmnException with code DSMNI0006, together with the
 * last step that was recorded. An accepted version is never overwritten; it can only be removed by
 * clearing a user's rows.
 */
package com.gartenex.dinsowmini.lib.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.lib.db.DsmnDbHelper;
import com.gartenex.dinsowmini.lib.db.DsmnDbUtil;

import java.util.Date;

public class DsmnDbModelDsmnPrivacyVersionAcceptance {
    // <editor-fold desc="property name">
    public static final String TABLE_NAME = "dsmn_privacy_version_acceptance";

    /**
     * version and user_id together form the primary key, so each user can accept a given version
     * only once.
     */
    public static final String COL_VERSION = "version";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_ACCEPTED_DT = "accepted_dt";
    // </editor-fold>

    private static final String CLASSNAME = "DsmnDbModelDsmnPrivacyVersionAcceptance";

    // <editor-fold desc="table operation methods">
    public static void createTable(SQLiteDatabase writeDB) throws DsmnException {
        // Has no IF NOT EXISTS, so callers check first that the table is missing.
        try {
            StringBuilder query = new StringBuilder();
            query.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
                    .append(COL_VERSION).append(" TEXT NOT NULL, ")
                    .append(COL_USER_ID).append(" TEXT NOT NULL, ")
                    .append(COL_ACCEPTED_DT).append(" TEXT NULL DEFAULT NULL,")
                    .append("CONSTRAINT pk_privacy_ver_acceptance PRIMARY KEY(")
                    .append(COL_VERSION).append(",").append(COL_USER_ID)
                    .append(")")
                    .append(");");

            writeDB.execSQL(query.toString());
        } catch (Exception e) {
            throw new DsmnException("create table " + TABLE_NAME + " fail, error: " + e.getMessage(), "DSMNI0006",
                    CLASSNAME + "::createTable", "");
        }
    } //createTable

    /**
     * IF EXISTS means a missing table raises no error.
     */
    public static void dropTable(SQLiteDatabase writeDB) throws DsmnException {
        StringBuilder query = new StringBuilder();
        query.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);
        try {
            writeDB.execSQL(query.toString());
        } catch (Exception e) {
            throw new DsmnException("drop table " + TABLE_NAME + " fail, error: " + e.getMessage(), "DSMNI0006",
                    CLASSNAME + "::dropTable", "");
        }

    } //dropTable
    // </editor-fold>

    // <editor-fold desc="fetch methods">
    public static String getLatestVersionAccepted(Context context, String userId) throws DsmnException {
        // Returns "" when the user has no rows, and otherwise the single version picked by the
        // descending sort and LIMIT 1.
        boolean errorOccur = true;
        String message = "";

        String result = "";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "getLatestVersionAccepted");

        String SQLFunc = "";
        String methodDesc = "";

        DsmnDbHelper dbHelper = null;

        Cursor cursor = null;

        try {
            SQLFunc = "create helper object";

            dbHelper = DsmnDbHelper.getInstance(context);

            SQLiteDatabase writeDB = dbHelper.getWritableDatabase();
            if (!DsmnDbUtil.isTableExist(writeDB, TABLE_NAME)) {
                //table not exists
                //create table
                DsmnDbModelDsmnPrivacyVersionAcceptance.createTable(writeDB);
            }

            //init method desc
            methodDesc = "get readable database";

            SQLFunc = "query data";

            SQLiteDatabase readDB = dbHelper.getReadableDatabase();

            methodDesc = "create column list";

            //=== 建置欲回傳的欄位 ===
            String[] columnList = {
                    COL_VERSION,
                    COL_USER_ID,
                    COL_ACCEPTED_DT
            };

            //=== 建置查詢條件 ===
            String whereClause = String.format("%s = ?",
                    COL_USER_ID);
            // A null userId becomes the text "null" and matches only that literal id.
            String[] whereArgs = {String.valueOf(userId)};

            //=== 建置order by ===
            String orderBy = String.format("%s DESC",
                    COL_VERSION);

            //=== 查詢資料 ===
            methodDesc = "call query() method";
            // The "1" limit caps the cursor at one row, so the loop runs at most once.
            cursor = readDB.query(
                    //來源資料表名稱
                    TABLE_NAME,
                    //欄位名稱清單
                    columnList,
                    //where 條件
                    whereClause,
                    //where 條件內的?號參數取代值
                    whereArgs,
                    //group by
                    null,
                    //having
                    null,
                    //order by
                    orderBy,
                    //limit
                    "1"
            );

            methodDesc = "read data from cursor";
            while (cursor.moveToNext()) {
                // version is NOT NULL, so the value read here is never null.
                if (result.isEmpty()) {
                    //再次確認結果是空的,才寫入讀取到的資料
                    int columnIndex = 0;

                    //version
                    columnIndex = cursor.getColumnIndex(COL_VERSION);
                    String value_version = cursor.getString(columnIndex);
                    result = value_version;
                }
            } //while

            methodDesc = "close cursor";
            cursor.close();

            message = "";
            errorOccur = false;
        } catch (Exception e) {
            errorOccur = true;
            // The cursor is closed on failure as well, and any error while closing it is ignored.
            message = "query data from " + TABLE_NAME + " fail (" + e.getMessage() + ").";
            try {
                if (cursor != null) {
                cursor.close();
                }

                cursor = null;
            } catch (Exception closeE) {
            }
        }

        if (errorOccur) {
            throw new DsmnException(message, "DSMNI0006", functionName,
                    DsmnUtility.createTraceMessage(SQLFunc, methodDesc));
        }

        return result;
    } //getLatestVersionAccepted
    // </editor-fold>

    // <editor-fold desc="modify methods">
    public static void addAcceptedVersion(Context context, String version, String userId) throws DsmnException {
        // Inserts the user and version pair only if it is not stored yet. A version that was
        // already accepted keeps its first accepted_dt.
        boolean errorOccur = true;
        String message = "";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "addAcceptedVersion");

        String SQLFunc = "";
        String methodDesc = "";

        DsmnDbHelper dbHelper = null;

        Cursor cursor = null;

        try {
            SQLFunc = "create helper object";

            dbHelper = DsmnDbHelper.getInstance(context);

            SQLiteDatabase writeDB = dbHelper.getWritableDatabase();
            if (!DsmnDbUtil.isTableExist(writeDB, TABLE_NAME)) {
                //table not exists
                //create table
                DsmnDbModelDsmnPrivacyVersionAcceptance.createTable(writeDB);
            }

            SQLFunc = "query data";

            //init method desc
            methodDesc = "get readable database";

            SQLiteDatabase readDB = dbHelper.getReadableDatabase();

            methodDesc = "create column list";

            //=== 建置欲回傳的欄位 ===
            String[] columnList = {
                    COL_VERSION,
                    COL_USER_ID,
                    COL_ACCEPTED_DT
            };

            //=== 建置查詢條件 ===
            String whereClause = String.format("(%s = ?) and (%s = ?)",
                    COL_USER_ID,
                    COL_VERSION);
            // The argument order follows the placeholders in whereClause: user_id first, then
            // version.
            String[] whereArgs = {String.valueOf(userId), String.valueOf(version)};

            //=== 查詢資料 ===
            methodDesc = "call query() method";
            cursor = readDB.query(
                    //來源資料表名稱
                    TABLE_NAME,
                    //欄位名稱清單
                    columnList,
                    //where 條件
                    whereClause,
                    //where 條件內的?號參數取代值
                    whereArgs,
                    //group by
                    null,
                    //having
                    null,
                    //order by
                    null,
                    //limit
                    null
            );

            methodDesc = "read data from cursor";
            boolean dataExist = false;
            // Only whether a row exists matters, so no columns are read.
            while (cursor.moveToNext()) {
                dataExist = true;
            }

            methodDesc = "close cursor";
            //關閉cursor
            cursor.close();

            SQLFunc = "write data";
            methodDesc = "get writable database";
            SQLiteDatabase writeDS = dbHelper.getWritableDatabase();

            if (!dataExist) {
                //在該user_id中,尚未有相同的version,準備新增該version
                ContentValues values = new ContentValues();
                values.put(COL_VERSION, version);
                values.put(COL_USER_ID, userId);
                // The time saved is the current moment, as text from
                // DsmnUtility.formatDateAsISO8601, not a value passed in by the caller.
                values.put(COL_ACCEPTED_DT, DsmnUtility.formatDateAsISO8601(new Date()));

                methodDesc = "insert data";
                // Unlike insertOrThrow, insert returns -1 on failure and does not throw; the
                // return value is not read here.
                writeDS.insert(TABLE_NAME, null, values);
            }


            message = "";
            errorOccur = false;
        } catch (Exception e) {
            errorOccur = true;
            message = "write data to " + TABLE_NAME + " fail (" + e.getMessage() + ").";
            try {
                if (cursor != null) {
                    cursor.close();
                }

                cursor = null;
            } catch (Exception closeE) {
            }
        }

        if (errorOccur) {
            throw new DsmnException(message, "DSMNI0006", functionName,
                    DsmnUtility.createTraceMessage(SQLFunc, methodDesc));
        }
    } //addAcceptedVersion

    /**
     * Deletes one user's accepted versions. An empty userId instead removes the rows of every
     * user.
     */
    public static void clearAllAcceptedVersion(Context context, String userId) throws DsmnException {
        boolean errorOccur = true;
        String message = "";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "clearAllAcceptedVersion");

        String methodDesc = null;

        DsmnDbHelper dbHelper = null;

        try {
            methodDesc = "create helper object";

            dbHelper = DsmnDbHelper.getInstance(context);

            SQLiteDatabase writeDB = dbHelper.getWritableDatabase();
            if (!DsmnDbUtil.isTableExist(writeDB, TABLE_NAME)) {
                //table not exists
                //create table
                DsmnDbModelDsmnPrivacyVersionAcceptance.createTable(writeDB);
            }

            methodDesc = "delete data";
            //=== 刪除資料 ===
            String whereClause = "";
            String[] whereArgs = null;
            // A null userId throws here; the catch turns that into a DsmnException, and nothing is
            // deleted.
            if (!userId.isEmpty()) {
                whereClause = String.format("%s = ?",
                        COL_USER_ID);
                whereArgs = new String[]{userId};
            }
            //注意:whereClause = "";空字串時,會刪除所有資料
            writeDB.delete(TABLE_NAME, whereClause, whereArgs);

            message = "";
            errorOccur = false;
        } catch (Exception e) {
            errorOccur = true;
            // The trace passes methodDesc, so it shows whether the failure came before or during
            // the delete.
            message = "write data to " + TABLE_NAME + " fail (" + e.getMessage() + ").";
        }

        if (errorOccur) {
            throw new DsmnException(message, "DSMNI0006", functionName,
                    DsmnUtility.createTraceMessage(methodDesc, ""));
        }

    } //clearAllAcceptedVersion
    // </editor-fold>

} //class
