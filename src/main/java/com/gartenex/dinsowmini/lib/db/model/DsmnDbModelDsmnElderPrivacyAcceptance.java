/*
 * Stores, per user and elder user pair, which privacy version was accepted, on which robot and
 * when, in a local SQLite table. Every public data method first makes sure the table exists, since
 * createTable has no IF NOT EXISTS, then reads or writes through the shared DsmnDbHelper instance.
 * The insert method works as an upsert: it queries by the composite key and then either inserts a
 * new row or updates the non-key columns. Each data method records the step it has reached in
 * SQLFunc or methodDesc, so any failure is rethrown as a DsmnException with code DSMNI0006 that
 * carries that step.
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
import com.gartenex.dinsowmini.lib.db.entity.DsmnElderPrivacyAcceptanceEntity;

import java.util.ArrayList;
import java.util.List;

public class DsmnDbModelDsmnElderPrivacyAcceptance {
    // <editor-fold desc="property name">
    public static final String TABLE_NAME = "dsmn_elder_privacy_acceptance";
    /**
     * user_id and elder_user_id together form the primary key, so each pair has at most one row;
     * the other three columns are nullable text.
     */
    public static final String COL_USER_ID = "user_id";
    public static final String COL_ELDER_USER_ID = "elder_user_id";
    public static final String COL_ROBOT_SERIAL_NO = "robot_serial_no";
    public static final String COL_VERSION = "version";
    public static final String COL_ACCEPTED_DT = "accepted_dt";
    // </editor-fold>

    private static final String CLASSNAME = "DsmnDbModelDsmnUserPrivacy";

    // <editor-fold desc="table operation methods">
    public static void createTable(SQLiteDatabase writeDB) throws DsmnException {
        // Plain CREATE TABLE fails if the table already exists, which is why every caller checks
        // DsmnDbUtil.isTableExist before calling this.
        try {
            StringBuilder query = new StringBuilder();
            query.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
                    .append(COL_USER_ID).append(" TEXT NOT NULL, ")
                    .append(COL_ELDER_USER_ID).append(" TEXT NOT NULL, ")
                    .append(COL_ROBOT_SERIAL_NO).append(" TEXT NULL DEFAULT NULL, ")
                    .append(COL_VERSION).append(" TEXT NULL DEFAULT NULL, ")
                    .append(COL_ACCEPTED_DT).append(" TEXT NULL DEFAULT NULL, ")
                    .append("CONSTRAINT pk_elder_privacy_acceptance PRIMARY KEY (").append(COL_USER_ID).append(",").append(COL_ELDER_USER_ID).append(")")
                    .append(");");

            writeDB.execSQL(query.toString());
        } catch (Exception e) {
            // Only the message of the original exception is kept; it is rethrown as a
            // DsmnException with code DSMNI0006.
            throw new DsmnException("create table " + TABLE_NAME + " fail, error: " + e.getMessage(), "DSMNI0006",
                    CLASSNAME + "::createTable", "");
        }

    } //createTable

    public static void dropTable(SQLiteDatabase writeDB) throws DsmnException {
        StringBuilder query = new StringBuilder();
        // IF EXISTS makes dropping a missing table a no-op rather than an error.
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
    public static List<DsmnElderPrivacyAcceptanceEntity> getElderPrivacyAcceptance(Context context, String userId, String elderUserId) throws DsmnException {
        // Starts as true and is cleared only as the last step of the try block, so any exception
        // thrown earlier leaves it set and causes the throw after the catch.
        boolean errorOccur = true;
        String message = "";

        List<DsmnElderPrivacyAcceptanceEntity> result = new ArrayList<DsmnElderPrivacyAcceptanceEntity>();

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "getElderPrivacyAcceptance");

        // SQLFunc and methodDesc are overwritten as each step begins, so the trace on failure
        // names the last step reached.
        String SQLFunc = "";
        String methodDesc = "";

        DsmnDbHelper dbHelper = null;

        Cursor cursor = null;

        try {
            SQLFunc = "create helper object";

            dbHelper = DsmnDbHelper.getInstance(context);

            SQLiteDatabase writeDB = dbHelper.getWritableDatabase();
            // The table is created lazily here. A DsmnException from createTable is caught by the
            // catch below and wrapped again with this method's function name.
            if (!DsmnDbUtil.isTableExist(writeDB, TABLE_NAME)) {
                //table not exists
                //create table
                DsmnDbModelDsmnElderPrivacyAcceptance.createTable(writeDB);
            }

            //init method desc
            methodDesc = "get readable database";

            SQLFunc = "query data";

            SQLiteDatabase readDB = dbHelper.getReadableDatabase();

            methodDesc = "create column list";

            //=== 建置欲回傳的欄位 ===
            String[] columnList = {
                    COL_USER_ID,
                    COL_ELDER_USER_ID,
                    COL_ROBOT_SERIAL_NO,
                    COL_VERSION,
                    COL_ACCEPTED_DT
            };

            //=== 建置查詢條件 ===
            String whereClause = String.format("(%s = ?) and (%s = ?)",
                    COL_USER_ID,
                    COL_ELDER_USER_ID);
            // String.valueOf turns a null id into the text "null", so a null argument matches only
            // a stored id that is literally "null".
            String[] whereArgs = {String.valueOf(userId), String.valueOf(elderUserId)};

            //=== 查詢資料 ===
            methodDesc = "call query() method";
            // The filter covers the whole primary key, so the cursor holds zero or one row, and no
            // ordering or limit is needed.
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
            DsmnElderPrivacyAcceptanceEntity temp;
            // The column index is looked up by name for each row, so the order of columnList does
            // not matter when reading values.
            while (cursor.moveToNext()) {
                temp = new DsmnElderPrivacyAcceptanceEntity();

                int columnIndex = 0;

                //user_id
                columnIndex = cursor.getColumnIndex(COL_USER_ID);
                String value_user_id = cursor.getString(columnIndex);
                temp.setUserId(value_user_id);

                //elder_user_id
                columnIndex = cursor.getColumnIndex(COL_ELDER_USER_ID);
                String value_elder_user_id = cursor.getString(columnIndex);
                temp.setElderUserId(value_elder_user_id);

                //robot_serial_no
                columnIndex = cursor.getColumnIndex(COL_ROBOT_SERIAL_NO);
                String value_robot_serial_no = cursor.getString(columnIndex);
                temp.setRobotSerialNo(value_robot_serial_no);

                //version
                columnIndex = cursor.getColumnIndex(COL_VERSION);
                String value_version = cursor.getString(columnIndex);
                temp.setVersion(value_version);

                //accepted_dt
                columnIndex = cursor.getColumnIndex(COL_ACCEPTED_DT);
                String value_accepted_dt = cursor.getString(columnIndex);
                temp.setAcceptedDt(value_accepted_dt);

                // For a row where only the key columns were written, robot_serial_no, version and
                // accepted_dt come back as null on the entity.
                result.add(temp);
            } //while

            methodDesc = "close cursor";
            // On success the cursor is closed here; on failure the catch block closes it instead.
            cursor.close();

            message = "";
            errorOccur = false;
        } catch (Exception e) {
            errorOccur = true;
            message = "query data from " + TABLE_NAME + " fail (" + e.getMessage() + ").";
            // A failure while closing the cursor is swallowed so that the first error is the one
            // reported.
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


        // With no matching row the list is empty, not null.
        return result;
    } //getElderPrivacyAcceptance
    // </editor-fold>

    // <editor-fold desc="modify methods">
    public static void insertElderPrivacyAcceptance(Context context, String userId, String elderUserId, String robotSerialNo, String version, String acceptedDt) throws DsmnException {
        // Existence is checked with the same key filter as the fetch method, and that decides
        // between insert and update. The query and the write are two separate calls, not one
        // transaction.
        boolean errorOccur = true;
        String message = "";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "insertElderPrivacyAcceptance");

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
                DsmnDbModelDsmnElderPrivacyAcceptance.createTable(writeDB);
            }

            //init method desc
            methodDesc = "get readable database";

            SQLFunc = "query data";

            SQLiteDatabase readDB = dbHelper.getReadableDatabase();

            methodDesc = "create column list";

            //=== 建置欲回傳的欄位 ===
            String[] columnList = {
                    COL_USER_ID,
                    COL_ELDER_USER_ID,
                    COL_ROBOT_SERIAL_NO,
                    COL_VERSION,
                    COL_ACCEPTED_DT
            };

            //=== 建置查詢條件 ===
            String whereClause = String.format("(%s = ?) and (%s = ?)",
                    COL_USER_ID,
                    COL_ELDER_USER_ID);
            // These arguments are used again for the update below, so the update targets exactly
            // the row this query found.
            String[] whereArgs = {String.valueOf(userId), String.valueOf(elderUserId)};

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
            // The loop only detects whether any row matched; no values are read.
            while (cursor.moveToNext()) {
                dataExist = true;
            }

            methodDesc = "close cursor";
            cursor.close();

            SQLFunc = "write data";
            methodDesc = "get writable database";
            SQLiteDatabase writeDS = dbHelper.getWritableDatabase();
            if (!dataExist) {
                //data not exist
                //insert

                ContentValues values = new ContentValues();
                values.put(COL_USER_ID, userId);
                values.put(COL_ELDER_USER_ID, elderUserId);
                values.put(COL_ROBOT_SERIAL_NO, robotSerialNo);
                values.put(COL_VERSION, version);
                values.put(COL_ACCEPTED_DT, acceptedDt);

                methodDesc = "insert data";
                // insertOrThrow raises SQLException on a constraint failure. For example, a null
                // userId makes the lookup use "null", finds nothing, and then violates NOT NULL
                // here, which the catch turns into a DsmnException.
                writeDS.insertOrThrow(TABLE_NAME, null, values);
            } else {
                //data exist
                //update

                ContentValues values = new ContentValues();
                // Only the three non-key columns are changed; user_id and elder_user_id stay as
                // they are.
                values.put(COL_ROBOT_SERIAL_NO, robotSerialNo);
                values.put(COL_VERSION, version);
                values.put(COL_ACCEPTED_DT, acceptedDt);

                methodDesc = "update data";
                writeDS.update(TABLE_NAME, values, whereClause, whereArgs);
            }

            message = "";
            errorOccur = false;
        } catch (Exception e) {
            errorOccur = true;
            // The message says "write" even when the query step failed; SQLFunc and methodDesc in
            // the trace tell which step it was.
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


    } //insertElderPrivacyAcceptance

    /**
     * Deletes the single row for the user and elder pair. Deleting when no row matches is not an
     * error.
     */
    public static void deleteElderPrivacyAcceptance(Context context, String userId, String elderUserId) throws DsmnException {
        boolean errorOccur = true;
        String message = "";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "deleteElderPrivacyAcceptance");

        String methodDesc = null;

        DsmnDbHelper dbHelper = null;

        try {
            methodDesc = "create helper object";

            dbHelper = DsmnDbHelper.getInstance(context);

            SQLiteDatabase writeDB = dbHelper.getWritableDatabase();
            if (!DsmnDbUtil.isTableExist(writeDB, TABLE_NAME)) {
                //table not exists
                //create table
                DsmnDbModelDsmnElderPrivacyAcceptance.createTable(writeDB);
            }

            methodDesc = "delete data";
            //=== 刪除資料 ===
            String whereClause = String.format("(%s = ?) and (%s = ?)",
                    COL_USER_ID,
                    COL_ELDER_USER_ID);
            // A null id becomes the text "null" here, so no real row is removed for it.
            String[] whereArgs = {String.valueOf(userId), String.valueOf(elderUserId)};
            writeDB.delete(TABLE_NAME, whereClause, whereArgs);

            message = "";
            errorOccur = false;
        } catch (Exception e) {
            errorOccur = true;
            message = "write data to " + TABLE_NAME + " fail (" + e.getMessage() + ").";
        }

        if (errorOccur) {
            // This method tracks only methodDesc, so it goes into the first trace slot and the
            // second is left empty.
            throw new DsmnException(message, "DSMNI0006", functionName,
                    DsmnUtility.createTraceMessage(methodDesc, ""));
        }

    } //deleteElderPrivacyAcceptance

    /**
     * Removes every elder row stored under the given user, whatever the elder id.
     */
    public static void deleteElderPrivacyAcceptanceByUser(Context context, String userId) throws DsmnException {
        boolean errorOccur = true;
        String message = "";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "deleteElderPrivacyAcceptance");

        String methodDesc = null;

        DsmnDbHelper dbHelper = null;

        try {
            methodDesc = "create helper object";

            dbHelper = DsmnDbHelper.getInstance(context);

            SQLiteDatabase writeDB = dbHelper.getWritableDatabase();
            if (!DsmnDbUtil.isTableExist(writeDB, TABLE_NAME)) {
                //table not exists
                //create table
                DsmnDbModelDsmnElderPrivacyAcceptance.createTable(writeDB);
            }

            methodDesc = "delete data";
            //=== 刪除資料 ===
            String whereClause = String.format("(%s = ?)",
                    COL_USER_ID);
            // The filter uses user_id alone, so all rows for that user match.
            String[] whereArgs = {String.valueOf(userId)};
            writeDB.delete(TABLE_NAME, whereClause, whereArgs);

            message = "";
            errorOccur = false;
        } catch (Exception e) {
            errorOccur = true;
            message = "write data to " + TABLE_NAME + " fail (" + e.getMessage() + ").";
        }

        if (errorOccur) {
            throw new DsmnException(message, "DSMNI0006", functionName,
                    DsmnUtility.createTraceMessage(methodDesc, ""));
        }

    } //deleteElderPrivacyAcceptanceByUser
    // </editor-fold>

} //class
