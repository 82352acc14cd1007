/*
 * Keeps one record per user and diagnostic event in a SQLite table keyed by user ID plus diag ID,
 * holding the diagnosis time, robot serial number and the e-nose prediction status and its start
 * and finish times. Each method that takes a Context gets the shared DsmnDbHelper, opens a
 * writable database and creates the table on the spot if DsmnDbUtil reports it missing, so callers
 * need no separate setup call before reading or writing. add works as an upsert: it looks the key
 * up first and then inserts or updates. The two readers turn cursor rows into entity objects,
 * newest diagnosis time first, and blank both e-nose times when the status says no prediction was
 * made. Failures, including a failed table creation, are rethrown as DsmnException with code
 * DSMNI0006 and a key naming the method.
 */
package com.gartenex.dinsowmini.lib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.lib.db.DsmnDbHelper;
import com.gartenex.dinsowmini.lib.db.DsmnDbUtil;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnUserDiagnostic;
import com.gartenex.dinsowmini.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DbDaoDsmnUserDiagnostic {
    /**
     * Source name put into the error keys of createTable and dropTable.
     */
    private static final String CLASSNAME = "DbDaoDsmnUserDiagnostic";
    public static final String TABLE_NAME = "dsmn_user_diagnostic";
    /**
     * Public column names; COL_USER_ID and COL_DIAG_ID together form the primary key built in
     * createTable, so a user has at most one row per diag ID.
     */
    public static final String COL_USER_ID = "user_id";
    public static final String COL_DIAG_ID = "diag_id";
    public static final String COL_DIAG_DT = "diag_dt";
    public static final String COL_ENOSE_START_PREDICT_DT = "enose_start_predict_dt";
    public static final String COL_ENOSE_PREDICT_STATUS = "enose_predict_status";
    public static final String COL_ENOSE_FINISH_PREDICT_DT = "enose_finish_predict_dt";
    public static final String COL_ROBOT_SERIAL_NO = "robot_serial_no";

    /**
     * create table
     * @param db SQLiteDatabase
     * @throws DsmnException DsmnException
     */
    public static void createTable(SQLiteDatabase db) throws DsmnException {
        // The statement has no IF NOT EXISTS, so running it against an existing table fails; every
        // caller in this class checks DsmnDbUtil.isTableExist first. The e-nose status column
        // defaults to 0 when an insert leaves it out.
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(TABLE_NAME);
        sql.append(" (")
                .append(COL_USER_ID).append(" TEXT NOT NULL, ")
                .append(COL_DIAG_ID).append(" TEXT NOT NULL, ")
                .append(COL_DIAG_DT).append(" TEXT NULL,")
                .append(COL_ROBOT_SERIAL_NO).append(" TEXT NULL,")
                .append(COL_ENOSE_PREDICT_STATUS).append(" INTEGER NULL DEFAULT 0,")
                .append(COL_ENOSE_START_PREDICT_DT).append(" TEXT NULL,")
                .append(COL_ENOSE_FINISH_PREDICT_DT).append(" TEXT NULL,")
                .append("PRIMARY KEY(")
                .append(COL_USER_ID).append(",")
                .append(COL_DIAG_ID).append(")")
                .append(");");
        try {
            // Any SQLite error is rethrown as DsmnException carrying the table name and the
            // cause's message, with the key CLASSNAME::createTable.
            db.execSQL(sql.toString());
        } catch (Exception e) {
            throw new DsmnException(
                    "create table " + TABLE_NAME + " fail, error: " + e.getMessage(),
                    "DSMNI0006",
                    CLASSNAME + "::" + "createTable",
                    ""
            );
        }
    }

    /**
     * drop table
     * @param db SQLiteDatabase
     * @throws DsmnException DsmnException
     */
    public static void dropTable(SQLiteDatabase db) throws DsmnException {
        StringBuilder sql = new StringBuilder();
        // IF EXISTS makes dropping a table that is not there a no-op instead of an error.
        sql.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);
        try {
            db.execSQL(sql.toString());
        } catch (Exception e) {
            throw new DsmnException(
                    "drop table " + TABLE_NAME + " fail, error: " + e.getMessage(),
                    "DSMNI0006",
                    CLASSNAME + "::" + "dropTable",
                    ""
            );
        }
    }

    /**
     * add row, or update it when a row with the same user ID and diag ID exists
     * @param context Context
     * @param data DbEntityDsmnUserDiagnostic
     * @throws DsmnException DsmnException
     */
    public static void add(Context context, DbEntityDsmnUserDiagnostic data) throws DsmnException {
        // Log key passed into any DsmnException thrown by this method.
        String who = LogUtils.Companion.formatLogKey(CLASSNAME, "add");
        // Set to true below if the key lookup returns a row; it decides between insert and update.
        Boolean isDataExist = false;
        Cursor cursor = null;
        try {
            DsmnDbHelper dsmnDbHelper = DsmnDbHelper.getInstance(context);
            SQLiteDatabase db = dsmnDbHelper.getWritableDatabase();
            // The table must exist before the lookup, otherwise the query fails with a
            // missing-table error and nothing is stored.
            if (!DsmnDbUtil.isTableExist(db, TABLE_NAME)) {
                createTable(db);
            }
            db = dsmnDbHelper.getReadableDatabase();
            // Placeholders bind the two key values as arguments. The same clause and arguments are
            // reused by the update below, so the update hits exactly the row this lookup found.
            String conditionClause = String.format(
                    "%s = ? and %s = ?",
                    COL_USER_ID,
                    COL_DIAG_ID
            );
            String[] conditionArgs = new String[]{
                    String.valueOf(data.getUserId()),
                    String.valueOf(data.getDiagId())
            };
            // All columns are selected, but only whether a row comes back is used.
            cursor = db.query(
                    TABLE_NAME,
                    new String[]{
                            COL_USER_ID,
                            COL_DIAG_ID,
                            COL_DIAG_DT,
                            COL_ROBOT_SERIAL_NO,
                            COL_ENOSE_PREDICT_STATUS,
                            COL_ENOSE_START_PREDICT_DT,
                            COL_ENOSE_FINISH_PREDICT_DT
                    },
                    conditionClause,
                    conditionArgs,
                    null,
                    null,
                    null,
                    null
            );
            // Because user_id and diag_id form the primary key, at most one row can match, so this
            // loop runs at most once.
            while (cursor.moveToNext()) {
                isDataExist = true;
            }
            // The cursor is closed before writing. The catch block closes it as well when a
            // failure happens before this point.
            cursor.close();
            // For example, the first add for user "u1" and diag "d1" takes this branch and inserts
            // all seven columns. A second add with the same pair takes the update branch and
            // overwrites the other fields in place, leaving one row.
            if (!isDataExist) {
                ContentValues cv = new ContentValues();
                cv.put(COL_USER_ID, data.getUserId());
                cv.put(COL_DIAG_ID, data.getDiagId());
                cv.put(COL_DIAG_DT, data.getDiagDt());
                cv.put(COL_ROBOT_SERIAL_NO, data.getRobotSerialNo());
                cv.put(COL_ENOSE_PREDICT_STATUS, data.getEnosePredictStatus());
                cv.put(COL_ENOSE_START_PREDICT_DT, data.getEnoseStartPredictDt());
                cv.put(COL_ENOSE_FINISH_PREDICT_DT, data.getEnoseFinishPredictDt());
                db = dsmnDbHelper.getWritableDatabase();
                db.insert(TABLE_NAME, null, cv);
            } else {
                // The update leaves the key columns alone and rewrites only the five non-key
                // fields with the entity's values.
                ContentValues cv = new ContentValues();
                cv.put(COL_DIAG_DT, data.getDiagDt());
                cv.put(COL_ROBOT_SERIAL_NO, data.getRobotSerialNo());
                cv.put(COL_ENOSE_PREDICT_STATUS, data.getEnosePredictStatus());
                cv.put(COL_ENOSE_START_PREDICT_DT, data.getEnoseStartPredictDt());
                cv.put(COL_ENOSE_FINISH_PREDICT_DT, data.getEnoseFinishPredictDt());
                db = dsmnDbHelper.getWritableDatabase();
                db.update(TABLE_NAME, cv, conditionClause, conditionArgs);
            }
        } catch (Exception e) {
            // Closes a cursor that may still be open. Any error from closing is ignored, so the
            // exception reported is the original one.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ig) {}
            }
            // Only the cause's message is kept in the DsmnException.
            throw new DsmnException(
                    e.getMessage(),
                    "DSMNI0006",
                    who,
                    ""
            );
        }
    }

    /**
     * delete rows by user ID
     * @param context Context
     * @param userId User ID
     * @throws DsmnException DsmnException
     */
    public static void deleteByUserId(Context context, String userId) throws DsmnException {
        String who = LogUtils.Companion.formatLogKey(CLASSNAME, "deleteByUserId");
        try {
            DsmnDbHelper dsmnDbHelper = DsmnDbHelper.getInstance(context);
            SQLiteDatabase db = dsmnDbHelper.getWritableDatabase();
            // Creating the table first means a delete against a fresh database succeeds and
            // removes nothing instead of failing.
            if (!DsmnDbUtil.isTableExist(db, TABLE_NAME)) {
                createTable(db);
            }
            String conditionClause = String.format("%s = ?", COL_USER_ID);
            // Removes every diagnostic row of the user, across all diag IDs.
            db.delete(TABLE_NAME, conditionClause, new String[]{String.valueOf(userId)});
        } catch (Exception e) {
            throw new DsmnException(
                    e.getMessage(),
                    "DSMNI0006",
                    who,
                    ""
            );
        }
    }

    /**
     * delete all rows
     * @param context Context
     * @throws DsmnException DsmnException
     */
    public static void deleteAll(Context context) throws DsmnException {
        String who = LogUtils.Companion.formatLogKey(CLASSNAME, "deleteAll");
        try {
            DsmnDbHelper dsmnDbHelper = DsmnDbHelper.getInstance(context);
            SQLiteDatabase db = dsmnDbHelper.getWritableDatabase();
            if (!DsmnDbUtil.isTableExist(db, TABLE_NAME)) {
                createTable(db);
            }
            // A null where clause deletes all rows; the table itself stays.
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            throw new DsmnException(
                    e.getMessage(),
                    "DSMNI0006",
                    who,
                    ""
            );
        }
    }

    /**
     * get diagnostic data by user ID
     * @param context Context
     * @param userId User ID
     * @return List of DbEntityDsmnUserDiagnostic
     * @throws DsmnException DsmnException
     */
    public static List<DbEntityDsmnUserDiagnostic> getDiagnosticDataByUserId(Context context, String userId) throws DsmnException {
        String who = LogUtils.Companion.formatLogKey(CLASSNAME, "getDiagnosticDataByUserId");
        // Stays empty when the user has no rows.
        List<DbEntityDsmnUserDiagnostic> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            DsmnDbHelper dsmnDbHelper = DsmnDbHelper.getInstance(context);
            SQLiteDatabase db = dsmnDbHelper.getWritableDatabase();
            if (!DsmnDbUtil.isTableExist(db, TABLE_NAME)) {
                createTable(db);
            }
            db = dsmnDbHelper.getReadableDatabase();
            String conditionClause = String.format("%s = ?", COL_USER_ID);
            // diag_dt is TEXT, so this is a string ordering. Times sort chronologically only if
            // they are stored in a fixed-width form such as yyyy-MM-dd HH:mm:ss. SQLite places
            // NULL dates last under DESC.
            String orderByClause = String.format("%s DESC", COL_DIAG_DT);
            cursor = db.query(
                    TABLE_NAME,
                    new String[]{
                            COL_USER_ID,
                            COL_DIAG_ID,
                            COL_DIAG_DT,
                            COL_ROBOT_SERIAL_NO,
                            COL_ENOSE_PREDICT_STATUS,
                            COL_ENOSE_START_PREDICT_DT,
                            COL_ENOSE_FINISH_PREDICT_DT
                    },
                    conditionClause,
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    orderByClause,
                    null
            );
            while (cursor.moveToNext()) {
                DbEntityDsmnUserDiagnostic data = new DbEntityDsmnUserDiagnostic();
                // Column indexes are looked up by name for each row. All of them exist because the
                // projection above lists every column.
                data.setUserId(cursor.getString(cursor.getColumnIndex(COL_USER_ID)));
                data.setDiagId(cursor.getString(cursor.getColumnIndex(COL_DIAG_ID)));
                data.setDiagDt(cursor.getString(cursor.getColumnIndex(COL_DIAG_DT)));
                data.setRobotSerialNo(cursor.getString(cursor.getColumnIndex(COL_ROBOT_SERIAL_NO)));
                data.setEnosePredictStatus(cursor.getInt(cursor.getColumnIndex(COL_ENOSE_PREDICT_STATUS)));
                // For the not-predicted status, both e-nose times are replaced with empty strings
                // whatever the table holds. For any other status, the stored values pass through
                // unchanged, including NULL.
                if (data.getEnosePredictStatus() == DbEntityDsmnUserDiagnostic.ENOSE_PREDICT_STATUS_NOT_PREDICT) {
                    data.setEnoseStartPredictDt("");
                    data.setEnoseFinishPredictDt("");
                } else {
                    data.setEnoseStartPredictDt(cursor.getString(cursor.getColumnIndex(COL_ENOSE_START_PREDICT_DT)));
                    data.setEnoseFinishPredictDt(cursor.getString(cursor.getColumnIndex(COL_ENOSE_FINISH_PREDICT_DT)));
                }
                list.add(data);
            }
            // Closes the cursor on the success path. The catch block covers failures before this
            // point.
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ig) {}
            }
            throw new DsmnException(
                    e.getMessage(),
                    "DSMNI0006",
                    who,
                    ""
            );
        }
        return list;
    }

    /**
     * get diagnostic data by user ID and diag ID
     * @param context Context
     * @param userId User ID
     * @param diagId Diagnostic event ID
     * @return List of DbEntityDsmnUserDiagnostic
     * @throws DsmnException DsmnException
     */
    public static List<DbEntityDsmnUserDiagnostic> getDiagnosticDataByUserIdAndDiagId(Context context, String userId, String diagId) throws DsmnException {
        String who = LogUtils.Companion.formatLogKey(CLASSNAME, "getDiagnosticDataByUserIdAndDiagId");
        // Both key columns are matched, so this list holds at most one element. An empty list
        // means no such diagnostic is stored.
        List<DbEntityDsmnUserDiagnostic> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            DsmnDbHelper dsmnDbHelper = DsmnDbHelper.getInstance(context);
            SQLiteDatabase db = dsmnDbHelper.getWritableDatabase();
            if (!DsmnDbUtil.isTableExist(db, TABLE_NAME)) {
                createTable(db);
            }
            db = dsmnDbHelper.getReadableDatabase();
            // Same condition as in add, with extra parentheses; the values are bound in the order
            // user ID, then diag ID.
            String conditionClause = String.format(
                    "(%s = ?) and (%s = ?)",
                    COL_USER_ID, COL_DIAG_ID
            );
            String orderByClause = String.format("%s DESC", COL_DIAG_DT);
            cursor = db.query(
                    TABLE_NAME,
                    new String[]{
                            COL_USER_ID,
                            COL_DIAG_ID,
                            COL_DIAG_DT,
                            COL_ROBOT_SERIAL_NO,
                            COL_ENOSE_PREDICT_STATUS,
                            COL_ENOSE_START_PREDICT_DT,
                            COL_ENOSE_FINISH_PREDICT_DT
                    },
                    conditionClause,
                    new String[]{String.valueOf(userId), String.valueOf(diagId)},
                    null,
                    null,
                    orderByClause,
                    null
            );
            while (cursor.moveToNext()) {
                DbEntityDsmnUserDiagnostic data = new DbEntityDsmnUserDiagnostic();
                data.setUserId(cursor.getString(cursor.getColumnIndex(COL_USER_ID)));
                data.setDiagId(cursor.getString(cursor.getColumnIndex(COL_DIAG_ID)));
                data.setDiagDt(cursor.getString(cursor.getColumnIndex(COL_DIAG_DT)));
                data.setRobotSerialNo(cursor.getString(cursor.getColumnIndex(COL_ROBOT_SERIAL_NO)));
                data.setEnosePredictStatus(cursor.getInt(cursor.getColumnIndex(COL_ENOSE_PREDICT_STATUS)));
                // Same blanking rule as getDiagnosticDataByUserId: not-predicted rows report empty
                // e-nose times.
                if (data.getEnosePredictStatus() == DbEntityDsmnUserDiagnostic.ENOSE_PREDICT_STATUS_NOT_PREDICT) {
                    data.setEnoseStartPredictDt("");
                    data.setEnoseFinishPredictDt("");
                } else {
                    data.setEnoseStartPredictDt(cursor.getString(cursor.getColumnIndex(COL_ENOSE_START_PREDICT_DT)));
                    data.setEnoseFinishPredictDt(cursor.getString(cursor.getColumnIndex(COL_ENOSE_FINISH_PREDICT_DT)));
                }
                list.add(data);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ig) {}
            }
            throw new DsmnException(
                    e.getMessage(),
                    "DSMNI0006",
                    who,
                    ""
            );
        }
        return list;
    }
}
