/*
 * Keeps one passcode value in a single-column SQLite table and creates that table on demand before
 * each read or write. createTable and dropTable build the DDL text and turn any SQL failure into a
 * DsmnException with code DSMNI0006. The getter reads every row and keeps the last value,
 * returning "" when the table is empty. The updater first checks whether any row exists, then
 * inserts one row or overwrites all rows. Both accessors record their current stage in two trace
 * strings, so the thrown exception names the step that failed, and they close the cursor
 * themselves on failure.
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

public class DsmnDbModelDsmnUserPrivacy {
    private static final String CLASSNAME = "DsmnDbModelDsmnUserPrivacy";

    // Table name
    public static final String TABLE_NAME = "dsmn_user_privacy";
    // Table columns name
    public static final String COL_PASSCODE = "passcode";

    // Create table script
    public static void createTable(SQLiteDatabase db) throws DsmnException {
        StringBuilder sbTable = new StringBuilder();
        sbTable.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // The column has no NOT NULL constraint, so a null passcode can be stored.
        sbTable.append(COL_PASSCODE).append(" TEXT NULL DEFAULT NULL");
        sbTable.append(");");

        try {
            db.execSQL(sbTable.toString());
        }catch(Exception ex){
            // Every failure is rethrown with code DSMNI0006, including running this on a table
            // that already exists, which is why callers check for the table first; the cause
            // survives only as its message text.
            throw new DsmnException(String.format("create table %s fail, error: %s", TABLE_NAME, ex.getMessage()),
                    "DSMNI0006",
                    CLASSNAME + "::" + "createTable",
                    "");
        }
    }

    // Drop table script
    public static void dropTable(SQLiteDatabase db) throws DsmnException {
        StringBuilder sbTable = new StringBuilder();
        // IF EXISTS makes dropping a missing table a no-op instead of an error.
        sbTable.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);

        try {
            db.execSQL(sbTable.toString());
        }catch(Exception ex){
            throw new DsmnException(String.format("drop table %s fail, error: %s", TABLE_NAME, ex.getMessage()),
                    "DSMNI0006",
                    CLASSNAME + "::" + "dropTable",
                    "");
        }
    }

    /**
     * Because the table is created here when missing, a fresh database returns "" instead of
     * failing on the query.
     */
    public static String getUserPrivacyPasscode(Context context) throws DsmnException {
        // Stays "" when the table has no rows.
        String strPasscode = "";

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "getUserPrivacyPasscode");
        boolean hasException = false;
        String errorMessage = "";
        String errorCode = "";
        // item1 names the stage and item2 the step within it; both are set before each call that
        // can throw, so on failure they describe the last step reached.
        String traceMessageItem1 = "";
        String traceMessageItem2 = "";
        String traceMessage = "";

        DsmnDbHelper dbHelper;
        SQLiteDatabase roDb;
        SQLiteDatabase rwDb;
        Cursor dbCursor = null;
        boolean isCursorOpened = false;

        try {
            traceMessageItem1 = "create helper object";
            dbHelper = DsmnDbHelper.getInstance(context);

            rwDb = dbHelper.getWritableDatabase();
            // The table must exist before the read handle queries it, otherwise query() throws.
            if(!DsmnDbUtil.isTableExist(rwDb, TABLE_NAME)){
                // create dsmn_user_privacy table
                createTable(rwDb);
            }

            traceMessageItem1 = "query data";

            traceMessageItem2 = "get readable database";
            roDb = dbHelper.getReadableDatabase();

            traceMessageItem2 = "create column list";
            String[] projection = {
                    COL_PASSCODE
            };

            traceMessageItem2 = "call query() method";
            // No selection, grouping, order or limit is given, so every row comes back in whatever
            // order SQLite returns.
            dbCursor = roDb.query(
                    TABLE_NAME,                               // The table to query
                    projection,                               // The array of columns to return (pass null to get all)
                    null,                                     // The columns for the WHERE clause
                    null,                                     // The values for the WHERE clause
                    null,                                     // don't group the rows
                    null,                                     // don't filter by row groups
                    null,                               // The sort order
                    null
            );
            isCursorOpened = true;

            // read data
            traceMessageItem2 = "read data from cursor";
            // Each row overwrites the previous value, so with several rows the last row wins; with
            // no rows the "" default is kept.
            while (dbCursor.moveToNext()) {
                strPasscode = dbCursor.getString(dbCursor.getColumnIndex(DsmnDbModelDsmnUserPrivacy.COL_PASSCODE));
            }

            traceMessageItem2 = "close cursor";
            // Closing here and clearing the flag stops the finally block from closing the cursor a
            // second time.
            dbCursor.close();
            isCursorOpened = false;
        }catch(Exception ex){
            hasException = true;
            errorMessage = String.format("query data from %s fail (%s).", TABLE_NAME, ex.getMessage());
            errorCode = "DSMNI0006";
        }finally{
            // Close errors are swallowed so they cannot hide the original failure.
            if(hasException && isCursorOpened){
                try {
                    dbCursor.close();
                }catch(Exception ex){}
            }

            // Thrown from finally, after cleanup, with the stage trace attached.
            if(hasException){
                traceMessage = DsmnUtility.createTraceMessage(traceMessageItem1, traceMessageItem2);
                throw new DsmnException(errorMessage,
                        errorCode,
                        functionName,
                        traceMessage);
            }
        }

        return strPasscode;
    }

    /**
     * Keeps the table at a single logical value: the first call inserts a row, and later calls
     * rewrite the passcode column in every existing row.
     */
    public static void updatePrivacyPasscode(Context context, String privacyPasscode) throws DsmnException {
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "updatePrivacyPasscode");
        boolean hasException = false;
        String errorMessage = "";
        String errorCode = "";
        String traceMessageItem1 = "";
        String traceMessageItem2 = "";
        String traceMessage = "";

        DsmnDbHelper dbHelper;
        SQLiteDatabase roDb;
        SQLiteDatabase rwDb;
        Cursor dbCursor = null;
        boolean isCursorOpened = false;
        boolean hasData = false;

        try {
            traceMessageItem1 = "create helper object";
            dbHelper = DsmnDbHelper.getInstance(context);

            rwDb = dbHelper.getWritableDatabase();
            if(!DsmnDbUtil.isTableExist(rwDb, TABLE_NAME)){
                // create dsmn_user_privacy table
                createTable(rwDb);
            }

            traceMessageItem1 = "query data";

            traceMessageItem2 = "get readable database";
            roDb = dbHelper.getReadableDatabase();

            traceMessageItem2 = "create column list";
            String[] projection = {
                    COL_PASSCODE
            };

            traceMessageItem2 = "call query() method";
            dbCursor = roDb.query(
                    TABLE_NAME,                               // The table to query
                    projection,                               // The array of columns to return (pass null to get all)
                    null,                                     // The columns for the WHERE clause
                    null,                                     // The values for the WHERE clause
                    null,                                     // don't group the rows
                    null,                                     // don't filter by row groups
                    null,                               // The sort order
                    null
            );
            isCursorOpened = true;

            // read data
            traceMessageItem2 = "read data from cursor";
            // Only whether at least one row exists matters here, not the row contents.
            while (dbCursor.moveToNext()) {
                hasData = true;
            }

            traceMessageItem2 = "close cursor";
            dbCursor.close();
            isCursorOpened = false;

            traceMessageItem1 = "write data";

            traceMessageItem2 = "get writable database";
            // Same table-exists check as the getter, then a write handle for the insert or update.
            rwDb = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(DsmnDbModelDsmnUserPrivacy.COL_PASSCODE, privacyPasscode);

            // Example: on an empty table hasData is false, so one row is inserted; on the next
            // call hasData is true, and update with a null WHERE clause changes every row, so the
            // row count stays at one.
            if(!hasData){
                traceMessageItem2 = "insert data";
                rwDb.insert(DsmnDbModelDsmnUserPrivacy.TABLE_NAME, null, values);
            }else{
                traceMessageItem2 = "update data";
                rwDb.update(DsmnDbModelDsmnUserPrivacy.TABLE_NAME, values, null, null);
            }
        }catch(Exception ex){
            hasException = true;
            // The message says "write data" even when the failure came from the query stage; the
            // trace items tell the stages apart.
            errorMessage = String.format("write data to %s fail (%s).", TABLE_NAME, ex.getMessage());
            errorCode = "DSMNI0006";
        }finally{
            if(hasException && isCursorOpened){
                try {
                    dbCursor.close();
                }catch(Exception ex){}
            }

            if(hasException){
                traceMessage = DsmnUtility.createTraceMessage(traceMessageItem1, traceMessageItem2);
                throw new DsmnException(errorMessage,
                        errorCode,
                        functionName,
                        traceMessage);
            }
        }
    }
}
