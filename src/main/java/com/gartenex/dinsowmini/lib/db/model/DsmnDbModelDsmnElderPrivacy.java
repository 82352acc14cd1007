/*
 * Manages the dsmn_elder_privacy SQLite table, which maps an elder user id to an optional
 * passcode. Each data method gets the DsmnDbHelper instance, creates the table first if DsmnDbUtil
 * reports it missing, then reads, upserts or deletes. As it goes, each method records a step and
 * sub-step name. It catches any exception and rethrows a DsmnException with code DSMNI0006, whose
 * trace names the last step reached, so callers see one exception type for every failure.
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

/*
dsmn_elder_privacy

Column                  Type                        Description
-----------------------------------------------------------------------------------------------
elder_user_id           text (non null)             user id (primary key)
passcode                text (can be null)          passcode for elder privacy

 */


public class DsmnDbModelDsmnElderPrivacy {

    private static final String CLASSNAME = "DsmnDbModelDsmnUserPrivacy";

    public static final String TABLE_NAME = "dsmn_elder_privacy";
    public static final String COL_ELDER_USER_ID = "elder_user_id";
    public static final String COL_PASSCODE = "passcode";


    /**
     * The primary key on elder_user_id allows at most one passcode row per elder, and passcode may
     * be NULL. The plain CREATE TABLE fails if the table already exists, and any failure is
     * rethrown as DsmnException. For that reason the data methods call this only after
     * isTableExist returns false.
     */
    public static void createTable(final SQLiteDatabase db) throws DsmnException {
        try {
            final String sql = "CREATE TABLE " + DsmnDbModelDsmnElderPrivacy.TABLE_NAME + " ("
                    + DsmnDbModelDsmnElderPrivacy.COL_ELDER_USER_ID + " TEXT NOT NULL PRIMARY KEY, "
                    + DsmnDbModelDsmnElderPrivacy.COL_PASSCODE + " TEXT NULL DEFAULT NULL"
                    + ");";

            db.execSQL(sql);
        }
        catch(Exception ex) {
            final String errorMessage = "create table "+DsmnDbModelDsmnElderPrivacy.TABLE_NAME+" fail, error: " + ex.getMessage();
            final String errorCode = "DSMNI0006";
            final String functionName = DsmnDbModelDsmnElderPrivacy.CLASSNAME+"::createTable";
            DsmnException exception = new DsmnException(errorMessage, errorCode, functionName, "");
            throw exception;
        }
    }

    /**
     * IF EXISTS makes dropping a missing table succeed quietly; other SQL errors become a
     * DsmnException with the same code as createTable.
     */
    public static void dropTable(SQLiteDatabase db) throws DsmnException {
        final String sql = "DROP TABLE IF EXISTS " + DsmnDbModelDsmnElderPrivacy.TABLE_NAME;
        try {
            db.execSQL(sql);
        }
        catch(Exception ex) {
            final String errorMessage = "drop table "+DsmnDbModelDsmnElderPrivacy.TABLE_NAME+" fail, error: "+ex.getMessage();
            final String errorCode = "DSMNI0006";
            final String functionName = DsmnDbModelDsmnElderPrivacy.CLASSNAME+"::dropTable";
            DsmnException exception = new DsmnException(errorMessage, errorCode, functionName, "");
            throw exception;
        }
    }


    /**
     * Returns the passcode stored for elderUserId, or an empty string when no row matches. If the
     * row's passcode column is NULL, Cursor.getString returns null, so the result can be null as
     * well as empty.
     */
    public static String getElderPrivacyPasscode(final Context context, final String elderUserId) throws DsmnException {

        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "getElderPrivacyPasscode");

        boolean isFailed = false;
        String errorMessage = "";
        String errorCode = "";

        SQLiteDatabase db;
        Cursor cursor = null;

        String stepName = "";
        String subStepName = "";
        String funcStackDetails;
        String passcode = "";


        try {

            // create helper object
            stepName = "create helper object";
            final DsmnDbHelper dbHelper = DsmnDbHelper.getInstance(context);
            // A writable handle is taken first because createTable may need to run before the
            // query.
            db = dbHelper.getWritableDatabase();

            // if the table do not exist, try to create it
            if(!DsmnDbUtil.isTableExist(db, DsmnDbModelDsmnElderPrivacy.TABLE_NAME)) {
                // A DsmnException thrown here is caught by the catch below and rewrapped with this
                // method's step names.
                DsmnDbModelDsmnElderPrivacy.createTable(db);
            }

            // query data
            stepName = "query data";
            subStepName = "get readable database";
            db = dbHelper.getReadableDatabase();

            // create columns
            subStepName = "create column list";
            final String[] columnList = {DsmnDbModelDsmnElderPrivacy.COL_PASSCODE };

            // create where conditions
            final String selection = DsmnDbModelDsmnElderPrivacy.COL_ELDER_USER_ID + " = ?";
            // String.valueOf turns a null id into the text "null", so a null id queries for that
            // literal instead of throwing.
            final String[] selectionArgs = {String.valueOf(elderUserId)};

            // query data
            subStepName = "call query() method";
            cursor = db.query(
                    DsmnDbModelDsmnElderPrivacy.TABLE_NAME, columnList, selection, selectionArgs,
                    null, null, null, null
            );

            subStepName = "read data from cursor";

            // get data
            while (cursor.moveToNext()) {
                passcode = cursor.getString(cursor.getColumnIndex(DsmnDbModelDsmnElderPrivacy.COL_PASSCODE));
            }

            // close cursor
            subStepName = "close cursor";
            cursor.close();

        }
        catch (Exception ex) {
            isFailed = true;
            errorMessage = "query data from "+DsmnDbModelDsmnElderPrivacy.TABLE_NAME+" fail ("+ex.getMessage()+").";
            errorCode = "DSMNI0006";
            try {
                // If the failure came before the query assigned cursor, cursor is still null here,
                // and the empty catch swallows the resulting exception so only the original error
                // is reported.
                cursor.close();
            }
            catch (Exception excursorClose) {
            }
        }

        // The exception is built after the try/catch so its trace carries the step and sub-step
        // reached when the failure happened.
        if(isFailed) {
            funcStackDetails = DsmnUtility.createTraceMessage(stepName, subStepName);
            DsmnException exception = new DsmnException(errorMessage, errorCode, functionName, funcStackDetails);
            throw exception;
        }

        return passcode;
    }


    /**
     * Upserts the passcode: it checks whether a row exists for elderUserId, then either inserts a
     * new row or updates only the passcode of the existing one. A null passcode is stored as SQL
     * NULL, which the column allows.
     */
    public static void updateElderPrivacyPasscode(final Context context, final String elderUserId, final String passcode) throws DsmnException {

        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "updateElderPrivacyPasscode");

        boolean isFailed = false;
        String errorMessage = "";
        String errorCode = "";

        SQLiteDatabase db;
        Cursor cursor = null;

        String stepName = null;
        String subStepName = "";
        boolean isDataExist;
        String funcStackDetails;


        try {

            // create helper object
            stepName = "create helper object";
            final DsmnDbHelper dbHelper = DsmnDbHelper.getInstance(context);
            db = dbHelper.getWritableDatabase();

            // if the table do not exist, try to create it
            if(!DsmnDbUtil.isTableExist(db, DsmnDbModelDsmnElderPrivacy.TABLE_NAME)) {
                DsmnDbModelDsmnElderPrivacy.createTable(db);
            }

            // query data
            stepName = "query data";
            subStepName = "get readable database";
            db = dbHelper.getReadableDatabase();

            isDataExist = false;

            // create where conditions
            final String selection = DsmnDbModelDsmnElderPrivacy.COL_ELDER_USER_ID + " = ?";
            final String[] selectionArgs = {String.valueOf(elderUserId)};

            // create columns
            subStepName = "create column list";
            final String[] columnList = {DsmnDbModelDsmnElderPrivacy.COL_PASSCODE };

            // query data
            subStepName = "call query() method";
            cursor = db.query(
                    DsmnDbModelDsmnElderPrivacy.TABLE_NAME, columnList, selection, selectionArgs,
                    null, null, null, null
            );

            subStepName = "read data from cursor";

            // get data
            while (cursor.moveToNext()) {
                isDataExist = true;
            }

            // close cursor
            subStepName = "close cursor";
            cursor.close();

            // write data
            stepName = "write data";
            subStepName = "get writable database";
            db = dbHelper.getWritableDatabase();

            // The existence check decides the branch, so the insert is attempted only when no row
            // with this primary key was found.
            if(!isDataExist) {
                // create new user data
                final ContentValues row = new ContentValues();
                row.put(DsmnDbModelDsmnElderPrivacy.COL_ELDER_USER_ID, elderUserId);
                row.put(DsmnDbModelDsmnElderPrivacy.COL_PASSCODE, passcode);

                subStepName = "insert data";
                // SQLiteDatabase.insert signals a rejected row by returning -1 instead of
                // throwing, so such a case does not reach the catch block below.
                db.insert(DsmnDbModelDsmnElderPrivacy.TABLE_NAME, null, row);

            }
            else {
                // update existing user data
                final ContentValues row = new ContentValues();
                row.put(DsmnDbModelDsmnElderPrivacy.COL_PASSCODE, passcode);

                subStepName = "update data";
                // Reuses the selection and arguments of the existence query, so the row that was
                // found is the one changed.
                db.update(DsmnDbModelDsmnElderPrivacy.TABLE_NAME, row, selection, selectionArgs);
            }

        }
        catch (Exception ex) {
            isFailed = true;
            errorMessage = "write data to "+DsmnDbModelDsmnElderPrivacy.TABLE_NAME+" fail ("+ex.getMessage()+").";
            errorCode = "DSMNI0006";
            try {
                // As in the read method, a null cursor here is ignored by the empty catch.
                cursor.close();
            }
            catch (Exception excursorClose) {
            }
        }

        if(isFailed) {
            funcStackDetails = DsmnUtility.createTraceMessage(stepName, subStepName);
            DsmnException exception = new DsmnException(errorMessage, errorCode, functionName, funcStackDetails);
            throw exception;
        }

    }


    /**
     * Deletes the passcode row for one elder. A null elderUserId fails at isEmpty with
     * NullPointerException, which is rethrown as DsmnException like any other failure.
     */
    public static void deleteElderPrivacyPasscode(final Context context, final String elderUserId) throws DsmnException {

        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "deleteElderPrivacyPasscode");

        boolean isFailed = false;
        String errorMessage = "";
        String errorCode = "";

        SQLiteDatabase db;

        String stepName = null;
        String funcStackDetails;


        try {

            // create helper object
            stepName = "create helper object";
            final DsmnDbHelper dbHelper = DsmnDbHelper.getInstance(context);
            db = dbHelper.getWritableDatabase();

            // if the table do not exist, try to create it
            if(!DsmnDbUtil.isTableExist(db, DsmnDbModelDsmnElderPrivacy.TABLE_NAME)) {
                DsmnDbModelDsmnElderPrivacy.createTable(db);
            }

            stepName = "delete data";

            String whereStr = "";
            String[] whereArgs = null;

            // an empty user id deletes all rows
            if (!elderUserId.isEmpty()) {
                whereStr = DsmnDbModelDsmnElderPrivacy.COL_ELDER_USER_ID + " = ?";
                whereArgs = new String[]{elderUserId};
            }
            else {
                whereStr = "";
            }

            // Deleting zero rows is not an error and the returned count is discarded, so an id
            // with no row completes without an exception.
            db.delete(DsmnDbModelDsmnElderPrivacy.TABLE_NAME, whereStr, whereArgs);

        }
        catch (Exception ex) {
            isFailed = true;
            errorMessage = "write data to "+DsmnDbModelDsmnElderPrivacy.TABLE_NAME+" fail ("+ex.getMessage()+").";
            errorCode = "DSMNI0006";
        }

        if(isFailed) {
            // No sub-step names are tracked in this method, so the trace carries only the step
            // name.
            funcStackDetails = DsmnUtility.createTraceMessage(stepName, "");
            DsmnException exception = new DsmnException(errorMessage, errorCode, functionName, funcStackDetails);
            throw exception;
        }

    }

}
