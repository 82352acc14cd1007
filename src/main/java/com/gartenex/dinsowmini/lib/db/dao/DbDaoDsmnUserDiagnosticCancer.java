/*
 * Keeps per-cancer-code scores for a diagnostic event in a SQLite table keyed by user ID, diag ID
 * and cancer code, with a row index that sets the order in which rows are read back. Each method
 * that takes a Context gets the shared DsmnDbHelper and creates the table first if it is missing.
 * add is a plain insert with no lookup, so a row whose three key values are already stored is not
 * replaced. Refreshing a diagnostic's scores therefore means calling deleteDataByUserIdAndDiagId
 * and then add for each code. Failures are rethrown as DsmnException with code DSMNI0006.
 */
package com.gartenex.dinsowmini.lib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.lib.db.DsmnDbHelper;
import com.gartenex.dinsowmini.lib.db.DsmnDbUtil;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnUserDiagnosticCancer;
import com.gartenex.dinsowmini.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 Data access object
 */
public class DbDaoDsmnUserDiagnosticCancer {
    private static final String CLASSNAME = "DbDaoDsmnUserDiagnostic";
    public static final String TABLE_NAME = "dsmn_user_diagnostic_cancer";
    /**
     * user_id, diag_id and cancer_code together form the primary key, so each cancer code has at
     * most one score per diagnostic.
     */
    public static final String COL_USER_ID = "user_id";
    public static final String COL_DIAG_ID = "diag_id";
    public static final String COL_CANCER_CODE = "cancer_code";
    public static final String COL_SCORE = "score";
    public static final String COL_ROW_INDEX = "row_index";

    /**
     * Score defaults to 0.0 and row index to 0 when an insert omits them. There is no IF NOT
     * EXISTS, so callers check DsmnDbUtil.isTableExist before calling this.
     */
    public static void createTable(SQLiteDatabase db) throws DsmnException {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(TABLE_NAME);
        sql.append(" (")
                .append(COL_USER_ID).append(" TEXT NOT NULL, ")
                .append(COL_DIAG_ID).append(" TEXT NOT NULL, ")
                .append(COL_CANCER_CODE).append(" TEXT NOT NULL,")
                .append(COL_SCORE).append(" REAL NULL DEFAULT 0.0,")
                .append(COL_ROW_INDEX).append(" INTEGER NULL DEFAULT 0,")
                .append("PRIMARY KEY(")
                .append(COL_USER_ID).append(",")
                .append(COL_DIAG_ID).append(",")
                .append(COL_CANCER_CODE).append(")")
                .append(");");
        try {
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

    public static void dropTable(SQLiteDatabase db) throws DsmnException {
        StringBuilder sql = new StringBuilder();
        // IF EXISTS makes dropping a missing table a no-op.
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
     * Removes every cancer-code row of one diagnostic. For example, if user "u1" has three codes
     * stored under diag "d1", all three go, while u1's rows under other diag IDs stay.
     */
    public static void deleteDataByUserIdAndDiagId(Context context, String userId, String diagId) throws DsmnException {
        String who = LogUtils.Companion.formatLogKey(CLASSNAME, "add");
        try {
            DsmnDbHelper dsmnDbHelper = DsmnDbHelper.getInstance(context);
            SQLiteDatabase db = dsmnDbHelper.getWritableDatabase();
            // Creating the table first lets a delete on a fresh database succeed with nothing
            // removed.
            if (!DsmnDbUtil.isTableExist(db, TABLE_NAME)) {
                createTable(db);
            }
            String conditionClause = String.format(
                    "%s = ? and %s = ?",
                    COL_USER_ID, COL_DIAG_ID
            );
            db.delete(TABLE_NAME, conditionClause, new String[]{String.valueOf(userId), String.valueOf(diagId)});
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
     * Inserts one score row per call; the caller adds one row for each cancer code of a
     * diagnostic.
     */
    public static void add(Context context, DbEntityDsmnUserDiagnosticCancer data) throws DsmnException {
        String who = LogUtils.Companion.formatLogKey(CLASSNAME, "add");
        try {
            DsmnDbHelper dsmnDbHelper = DsmnDbHelper.getInstance(context);
            SQLiteDatabase db = dsmnDbHelper.getWritableDatabase();
            if (!DsmnDbUtil.isTableExist(db, TABLE_NAME)) {
                createTable(db);
            }
            ContentValues cv = new ContentValues();
            cv.put(COL_USER_ID, data.getUserId());
            cv.put(COL_DIAG_ID, data.getDiagId());
            cv.put(COL_CANCER_CODE, data.getCancerCode());
            cv.put(COL_SCORE, data.getScore());
            cv.put(COL_ROW_INDEX, data.getRowIndex());
            // SQLiteDatabase.insert reports a constraint failure, such as a repeated key triple,
            // by returning -1 instead of throwing. In that case the stored row is kept and no
            // DsmnException is raised.
            db.insert(TABLE_NAME, null, cv);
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
     * Returns the scores of one diagnostic, or an empty list when none are stored.
     */
    public static List<DbEntityDsmnUserDiagnosticCancer> getDataByUserIdAndDiagId(Context context, String userId, String diagId) throws DsmnException {
        String who = LogUtils.Companion.formatLogKey(CLASSNAME, "getDataByUserIdAndDiagId");
        List<DbEntityDsmnUserDiagnosticCancer> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            DsmnDbHelper dsmnDbHelper = DsmnDbHelper.getInstance(context);
            SQLiteDatabase db = dsmnDbHelper.getWritableDatabase();
            if (!DsmnDbUtil.isTableExist(db, TABLE_NAME)) {
                createTable(db);
            }
            db = dsmnDbHelper.getReadableDatabase();
            String conditionClause = String.format("%s = ? and %s = ?", COL_USER_ID, COL_DIAG_ID);
            // Ascending row index returns rows added with indexes 2, 0 and 1 in the order 0, 1, 2.
            // Rows that share an index come back in no defined order.
            String orderByClause = String.format("%s ASC", COL_ROW_INDEX);
            cursor = db.query(
                    TABLE_NAME,
                    new String[]{
                            COL_USER_ID,
                            COL_DIAG_ID,
                            COL_CANCER_CODE,
                            COL_SCORE,
                            COL_ROW_INDEX
                    },
                    conditionClause,
                    new String[]{String.valueOf(userId), String.valueOf(diagId)},
                    null,
                    null,
                    orderByClause,
                    null
            );
            while (cursor.moveToNext()) {
                DbEntityDsmnUserDiagnosticCancer data = new DbEntityDsmnUserDiagnosticCancer();
                data.setUserId(cursor.getString(cursor.getColumnIndex(COL_USER_ID)));
                data.setDiagId(cursor.getString(cursor.getColumnIndex(COL_DIAG_ID)));
                data.setCancerCode(cursor.getString(cursor.getColumnIndex(COL_CANCER_CODE)));
                // Score is read back as a double, matching the REAL column.
                data.setScore(cursor.getDouble(cursor.getColumnIndex(COL_SCORE)));
                data.setRowIndex(cursor.getInt(cursor.getColumnIndex(COL_ROW_INDEX)));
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

    public static void deleteAll(Context context) throws DsmnException {
        String who = LogUtils.Companion.formatLogKey(CLASSNAME, "deleteAll");
        try {
            DsmnDbHelper dsmnDbHelper = DsmnDbHelper.getInstance(context);
            SQLiteDatabase db = dsmnDbHelper.getWritableDatabase();
            if (!DsmnDbUtil.isTableExist(db, TABLE_NAME)) {
                createTable(db);
            }
            // A null where clause removes all rows for every user while keeping the table.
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
}
