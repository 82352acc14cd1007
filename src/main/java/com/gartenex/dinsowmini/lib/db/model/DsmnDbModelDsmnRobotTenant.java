/*
 * Keeps a mapping from a robot serial number to a tenant code in one SQLite table whose primary
 * key is the serial number, so each serial has at most one row. The read, upsert and delete
 * methods each get a DsmnDbHelper from DsmnDbHelper.getInstance and create the table on first use
 * when DsmnDbUtil reports it missing, so callers never call createTable themselves. Each method
 * then runs a parameterised statement and records the stage it has reached in trace strings. It
 * catches any exception, closes a cursor left open, and after the try block throws one
 * DsmnException carrying the message, the error code and that stage.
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

public class DsmnDbModelDsmnRobotTenant {

    private static final String CLASSNAME                   = "DsmnDbModelDsmnRobotTenant";

    public static final String  TABLE_NAME                  = "dsmn_robot_tenant";
    public static final String  COL_ROBOT_SERIAL_NO         = "robot_serial_no";
    public static final String  COL_TENANT_CODE             = "tenant_code";

    public static final String  DEFAULT_TENANT_CODE         = "ctasia-robotics";

    /**
     * Uses plain CREATE TABLE without IF NOT EXISTS, so calling it on an existing table fails and
     * is rethrown as a DsmnException; the data methods below avoid this by checking
     * DsmnDbUtil.isTableExist first. The serial may not be NULL, while tenant_code may be.
     */
    public static void createTable(SQLiteDatabase db) throws DsmnException {
        final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + COL_ROBOT_SERIAL_NO + " TEXT NOT NULL PRIMARY KEY, "
                        + COL_TENANT_CODE + " TEXT NULL DEFAULT NULL"
                        + ");";

        try {
            db.execSQL(CREATE_TABLE);
        }
        catch (Exception ex) {
            throw new DsmnException(
                    "create table " + TABLE_NAME + " fail"
                            + ", error: " + ex.getMessage(),
                    "DSMNI0006",
                    CLASSNAME + "::" + "createTable",
                    ""
            );
        }
    }

    /**
     * IF EXISTS turns dropping a table that was never created into a no-op instead of an error.
     */
    public static void dropTable(SQLiteDatabase db) throws DsmnException {
        final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        try {
            db.execSQL(DROP_TABLE);
        }
        catch (Exception ex) {
            throw new DsmnException(
                    "drop table " + TABLE_NAME + " fail"
                            + ", error: " + ex.getMessage(),
                    "DSMNI0006",
                    CLASSNAME + "::" + "dropTable",
                    ""
            );
        }
    }

    /**
     * Returns the tenant code stored for the serial, or the empty string when no row matches,
     * because tempResult starts as "" and is only assigned inside the cursor loop. Any failure,
     * including a failed table creation, surfaces as a DsmnException whose trace names the stage
     * reached.
     */
    public static String getRobotTenantCode(Context context, String robotSerialNo) throws DsmnException {

        String              errorMessage    = "";
        String              errorCode       = "";
        String              errorTrace      = "";
        String              errorSubTrace   = "";

        String              funcName        = DsmnUtility.createFunctionName(CLASSNAME, "getRobotTenantCode");

        boolean             err             = false;
        // True only between the query returning a cursor and that cursor being closed, so the
        // catch block closes it only when it is still open.
        boolean             isCursorOpened  = false;

        DsmnDbHelper        dsmnDbHelper;
        SQLiteDatabase      readDb;
        SQLiteDatabase      writeDb;
        Cursor              cursor          = null;

        String              tempResult      = "";

        try {

            errorTrace = "create helper object";

            dsmnDbHelper = DsmnDbHelper.getInstance(context);

            writeDb = dsmnDbHelper.getWritableDatabase();

            // On a fresh database the table is missing; creating it here lets the SELECT return
            // zero rows instead of failing. A DsmnException from createTable is caught below and
            // rewrapped, e.g. as "query data from dsmn_robot_tenant fail (create table
            // dsmn_robot_tenant fail, error: ...)".
            if (!DsmnDbUtil.isTableExist(writeDb, TABLE_NAME))  {
                createTable(writeDb);
            }

            errorTrace = "query data";

            errorSubTrace = "get readable database";

            readDb = dsmnDbHelper.getReadableDatabase();

            errorSubTrace = "create column list";

            String[] columns = new String[] { COL_TENANT_CODE };
            String selection = String.format("(%s = ?)", COL_ROBOT_SERIAL_NO);
            // String.valueOf keeps null out of the argument array: a null serial becomes the
            // four-character text "null" and is looked up as that literal key.
            String[] selectionArgs = new String[] { String.valueOf(robotSerialNo) };

            errorSubTrace = "call query() method";

            cursor = readDb.query(
                    TABLE_NAME,     // set the table
                    columns,        // select the columns
                    selection,      // the columns for the where clause
                    selectionArgs,  // the values for the the where clause
                    null,           // don't group the rows
                    null,           // don't filter by row group
                    null,           // the sort order
                    null            // do not limit rows
            );
            isCursorOpened = true;

            errorSubTrace = "read data from cursor";

            // Because the serial is the primary key, this loop runs at most once.
            while(cursor.moveToNext()) {
                tempResult = cursor.getString(cursor.getColumnIndex(COL_TENANT_CODE));
            }

            errorSubTrace = "close cursor";

            // Closed before the flag is cleared; if close itself throws, the flag is still true
            // and the catch block tries once more, ignoring any second failure.
            cursor.close();
            isCursorOpened = false;

            err = false;
            errorMessage = "";
            errorCode = "";

        }
        catch (Exception ex) {
            err = true;

            errorMessage = "query data from " + TABLE_NAME + " fail"
                    + " (" + ex.getMessage() + ").";
            errorCode = "DSMNI0006";

            if (isCursorOpened) {
                try {
                    cursor.close();
                }
                catch (Exception ignored) { }
            }
        }

        // The exception is built after the try/catch so that the catch (Exception) above cannot
        // intercept and rewrap it.
        if (err) {
            throw new DsmnException(
                    errorMessage,
                    errorCode,
                    funcName,
                    DsmnUtility.createTraceMessage(errorTrace, errorSubTrace)
            );
        }

        return tempResult;
    }

    /**
     * Upserts in two steps: a SELECT on the serial decides whether a row exists, then either an
     * INSERT of both columns or an UPDATE of tenant_code only. The UPDATE reuses the same WHERE
     * clause and arguments, so it hits exactly the row the SELECT found. For example, calling this
     * with serial S and tenant A, then with S and B, leaves one row S→B.
     */
    public static void addOrUpdateRobotTenantCode(
            Context context, String robotSerialNo, String tenantCode
    ) throws DsmnException {

        String              errorMessage    = "";
        String              errorCode       = "";
        String              errorTrace      = "";
        String              errorSubTrace   = "";

        String              funcName        = DsmnUtility.createFunctionName(CLASSNAME, "addOrUpdateRobotTenantCode");

        boolean             err             = false;
        boolean             isCursorOpened  = false;

        DsmnDbHelper        dsmnDbHelper    = null;
        SQLiteDatabase      readDb          = null;
        SQLiteDatabase      writeDb         = null;
        Cursor              cursor          = null;

        boolean             isDataExist;

        try {

            errorTrace = "create helper object";

            dsmnDbHelper = DsmnDbHelper.getInstance(context);

            writeDb = dsmnDbHelper.getWritableDatabase();

            if (!DsmnDbUtil.isTableExist(writeDb, TABLE_NAME))  {
                createTable(writeDb);
            }

            isDataExist = false;

            errorTrace = "query data";

            errorSubTrace = "get readable database";

            readDb = dsmnDbHelper.getReadableDatabase();

            errorSubTrace = "create column list";

            String[] columns = new String[] { COL_TENANT_CODE, };
            String selection = String.format("(%s = ?)", COL_ROBOT_SERIAL_NO);
            String[] selectionArgs = new String[] { String.valueOf(robotSerialNo) };

            errorSubTrace = "call query() method";

            cursor = readDb.query(
                    TABLE_NAME,     // set the table
                    columns,        // select the columns
                    selection,      // the columns for the where clause
                    selectionArgs,  // the values for the the where clause
                    null,           // don't group the rows
                    null,           // don't filter by row group
                    null,           // the sort order
                    null            // do not limit rows
            );
            isCursorOpened = true;

            errorSubTrace = "read data from cursor";

            // Only whether any row comes back matters; the values in the cursor are never read.
            while(cursor.moveToNext()) {
                isDataExist = true;
            }

            errorSubTrace = "close cursor";

            cursor.close();
            isCursorOpened = false;

            // The trace switches here so that a failing insert or update reports "write data" with
            // "insert data" or "update data", not a query stage.
            errorTrace = "write data";

            errorSubTrace = "get writable database";

            writeDb = dsmnDbHelper.getWritableDatabase();

            if (!isDataExist) {
                // insert data
                ContentValues values = new ContentValues();
                values.put(COL_ROBOT_SERIAL_NO, robotSerialNo);
                values.put(COL_TENANT_CODE, tenantCode);

                errorSubTrace = "insert data";

                writeDb.insert(TABLE_NAME, null, values);
            }
            else {
                ContentValues values = new ContentValues();
                values.put(COL_TENANT_CODE, tenantCode);

                errorSubTrace = "update data";

                writeDb.update(TABLE_NAME, values, selection, selectionArgs);
            }

            err = false;
            errorMessage = "";
            errorCode = "";
        }
        catch (Exception ex) {
            err = true;

            errorMessage = "write data to " + TABLE_NAME + " fail"
                    + " (" + ex.getMessage() + ").";
            errorCode = "DSMNI0006";

            if (isCursorOpened) {
                try {
                    cursor.close();
                }
                catch (Exception ignored) { }
            }
        }

        if (err) {
            throw new DsmnException(
                    errorMessage,
                    errorCode,
                    funcName,
                    DsmnUtility.createTraceMessage(errorTrace, errorSubTrace)
            );
        }
    }

    /**
     * Deletes the row for the serial; a serial with no row deletes nothing and raises no error.
     * The table is created first so a delete on a fresh database does not fail on a missing table.
     * No cursor is involved, so the sub-trace passed to createTraceMessage is empty.
     */
    public static void deleteRobotTenant(Context context, String robotSerialNo) throws DsmnException {

        String              errorMessage    = "";
        String              errorCode       = "";
        String              errorTrace      = "";

        String              funcName        = DsmnUtility.createFunctionName(CLASSNAME, "deleteRobotTenant");

        boolean             err             = false;

        DsmnDbHelper        dsmnDbHelper    = null;
        SQLiteDatabase      writeDb         = null;

        try {

            errorTrace = "create helper object";
            dsmnDbHelper = DsmnDbHelper.getInstance(context);

            writeDb = dsmnDbHelper.getWritableDatabase();

            if (!DsmnDbUtil.isTableExist(writeDb, TABLE_NAME))  {
                createTable(writeDb);
            }

            errorTrace = "delete data";
            writeDb.delete(TABLE_NAME, String.format("%s = ?", COL_ROBOT_SERIAL_NO),
                    new String[] { String.valueOf(robotSerialNo) });

            err = false;
            errorMessage = "";
            errorCode = "";
        }
        catch (Exception ex) {
            err = true;

            errorMessage = "write data to " + TABLE_NAME + " fail (" + ex.getMessage() + ").";
            errorCode = "DSMNI0006";
        }

        if (err) {
            throw new DsmnException(
                    errorMessage,
                    errorCode,
                    funcName,
                    DsmnUtility.createTraceMessage(errorTrace, "")
            );
        }
    }

}
