/*
 * Stores the names and file names of each elder pronoun, per language, in a local SQLite table and
 * reads them back as entity lists. Each method that touches rows gets the shared DsmnDbHelper
 * instance and first creates the table if it is missing, so callers need no separate setup call.
 * addPronounList replaces all rows of one language with the names from a list of ElderPronoun
 * objects. getAllByLang and getByIdAndLang read rows back, and deleteAllData empties the table.
 * Exceptions raised inside these methods are rethrown as DsmnException with code DSMNI0006, and
 * the three list methods add a trace naming the step that was running.
 */
package com.gartenex.dinsowmini.lib.db.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.service.configurations.res.ElderPronoun;
import com.gartenex.dinsowmini.core.service.configurations.res.ElderPronounName;
import com.gartenex.dinsowmini.lib.db.DsmnDbHelper;
import com.gartenex.dinsowmini.lib.db.DsmnDbUtil;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnElderPronoun;

import java.util.ArrayList;
import java.util.List;

public class DbDaoDsmnElderPronoun {
    private static final String CLASSNAME = "DbDaoDsmnElderPronoun";
    public static final String TABLE_NAME = "dsmn_elder_pronoun";

    public static final String COL_LANG = "user_id";
    public static final String COL_PRONOUN_ID = "version";
    public static final String COL_NAME = "name";
    public static final String COL_FILENAME = "filename";

    /**
     * One row per name of a pronoun in a language, enforced by the primary key over the pronoun
     * id, the language and the name.
     */
    public static void createTable(SQLiteDatabase db) throws DsmnException {
        // Name may be NULL although it is part of the primary key; SQLite treats NULLs in such a
        // key as distinct, so rows with a null name are never rejected as duplicates.
        String sql =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        COL_PRONOUN_ID + " TEXT NOT NULL, " +
                        COL_LANG + " TEXT NOT NULL, " +
                        COL_NAME + " TEXT NULL DEFAULT NULL," +
                        COL_FILENAME + " TEXT NULL DEFAULT NULL," +

                        "CONSTRAINT " + "pk_privacy_ver_acceptance PRIMARY KEY(" +
                        COL_PRONOUN_ID + "," +
                        COL_LANG + "," +
                        COL_NAME + ")" +

                        ");";
        // There is no IF NOT EXISTS, so calling this on an existing table fails; the other methods
        // check isTableExist before calling it. Any failure is rethrown as a DsmnException so
        // callers see one exception type.
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            String name = CLASSNAME + "::createTable";
            throw new DsmnException("create table " + TABLE_NAME + " fail, error: " + e.getMessage(), "DSMNI0006", name, "");
        }
    }

    public static void dropTable(SQLiteDatabase db) throws DsmnException {
        // IF EXISTS makes dropping an absent table a no-op rather than an error.
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            String name = CLASSNAME + "::" + "dropTable";
            throw new DsmnException("drop table " + TABLE_NAME + " fail, error: " + e.getMessage(), "DSMNI0006", name, "");
        }
    }

    /**
     * Range is suppressed because getColumnIndex can in general return -1, but every column read
     * below is in the requested column list, so each index is found.
     */
    @SuppressLint("Range")
    public static List<DbEntityDsmnElderPronoun> getAllByLang(Context context, String lang) throws DsmnException {
        String errCode = "";
        String errMsg = "";
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getAllByLang");

        // isExcept, processing and subProcessing are updated before each step, so if an exception
        // occurs the trace passed to DsmnException names the last step reached.
        boolean isExcept = false;
        String processing = null;
        String subProcessing = "";
        List<DbEntityDsmnElderPronoun> entityList = new ArrayList<>();

        String sqlWhere = "";
        Cursor cr = null;
        try {
            processing = "create helper object";
            DsmnDbHelper helper = DsmnDbHelper.getInstance(context);
            // The writable handle is taken first because creating a missing table needs write
            // access; the query itself then runs on the readable handle.
            SQLiteDatabase db = helper.getWritableDatabase();
            if (!DsmnDbUtil.isTableExist(db, TABLE_NAME)) {
                createTable(db);
            }

            subProcessing = "get readable database";
            processing = "query data";
            SQLiteDatabase dbReadable = helper.getReadableDatabase();

            subProcessing = "create column list";
            String[] columnList = new String[]{
                    COL_PRONOUN_ID,
                    COL_LANG,
                    COL_NAME,
                    COL_FILENAME,
            };

            sqlWhere = String.format("%s = ?", COL_LANG);
            // The argument is lowercased before matching, so only rows whose stored language text
            // is all lowercase match; a null lang throws here and ends in a DsmnException.
            String[] sqlWhereArgs = new String[]{lang.toLowerCase()};

            String sqlGroupBy = null;
            String sqlHaving = null;

            String sqlOrder = String.format("%s ASC", COL_LANG);

            subProcessing = "call query() method";
            cr = dbReadable.query(TABLE_NAME,
                    columnList,
                    sqlWhere,
                    sqlWhereArgs,
                    sqlGroupBy,
                    sqlHaving,
                    sqlOrder,
                    null);
            subProcessing = "read data from cursor";
            // Each row becomes one entity, so a pronoun with several names yields several entities
            // that share its id.
            while (cr.moveToNext()) {
                DbEntityDsmnElderPronoun entity = new DbEntityDsmnElderPronoun();
                entity.setPronounId(cr.getString(cr.getColumnIndex(COL_PRONOUN_ID)));
                entity.setLang(cr.getString(cr.getColumnIndex(COL_LANG)));
                entity.setName(cr.getString(cr.getColumnIndex(COL_NAME)));
                entity.setFilename(cr.getString(cr.getColumnIndex(COL_FILENAME)));

                entityList.add(entity);
            }

            subProcessing = "close cursor";
            cr.close();
        } catch (Exception e) {
            isExcept = true;
            errCode = "DSMNI0006";
            errMsg = "query data from " + TABLE_NAME + " fail (" + e.getMessage() + ").";
            try {
                // Closes the cursor if the failure came after the query ran; errors from closing
                // are ignored so that the original error message is kept.
                if (cr != null) {
                    cr.close();
                }
            } catch (Exception ex) {
            }
        }

        // The exception is thrown only after the try block, once the cursor has already been
        // closed.
        if (isExcept) {
            throw new DsmnException(errMsg, errCode, funcName, DsmnUtility.createTraceMessage(processing, subProcessing));
        }
        // A placeholder entry with the no-setting caption is put first only when real rows exist,
        // and its pronoun id and filename are not set. For example, two stored names give a list
        // of three with the placeholder at index 0, while no stored rows give an empty list.
        if (entityList.size() > 0) {
            DbEntityDsmnElderPronoun noSetting = new DbEntityDsmnElderPronoun();
            noSetting.setName(context.getString(R.string.caption_user_profile_no_setting_data));
            noSetting.setLang(lang);
            entityList.add(0, noSetting);
        }

        return entityList;
    }

    @SuppressLint("Range")
    public static List<DbEntityDsmnElderPronoun> getByIdAndLang(Context context, String pronounId, String lang) throws DsmnException {
        String errCode = "";
        String errMsg = "";
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getById");

        boolean isExcept = false;
        String processing = null;
        String subProcessing = "";
        List<DbEntityDsmnElderPronoun> entityList = new ArrayList<>();

        String sqlWhere = "";
        Cursor cr = null;
        try {
            processing = "create helper object";
            DsmnDbHelper helper = DsmnDbHelper.getInstance(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            if (!DsmnDbUtil.isTableExist(db, TABLE_NAME)) {
                createTable(db);
            }

            subProcessing = "get readable database";
            processing = "query data";
            SQLiteDatabase dbReadable = helper.getReadableDatabase();

            subProcessing = "create column list";
            String[] columnList = new String[]{
                    COL_PRONOUN_ID,
                    COL_LANG,
                    COL_NAME,
                    COL_FILENAME,
            };

            // Both values are matched exactly; String.valueOf turns a null argument into the text
            // "null", which is matched as that text rather than throwing.
            sqlWhere = String.format("(%s = ?) and (%s = ?)", COL_PRONOUN_ID, COL_LANG);
            String[] sqlWhereArgs = new String[]{String.valueOf(pronounId), String.valueOf(lang)};
            String sqlGroupBy = null;
            String sqlHaving = null;
            // No order is given, so several names of one pronoun come back in whatever order
            // SQLite returns them.
            String sqlOrder = null;

            subProcessing = "call query() method";
            cr = dbReadable.query(TABLE_NAME,
                    columnList,
                    sqlWhere,
                    sqlWhereArgs,
                    sqlGroupBy,
                    sqlHaving,
                    sqlOrder,
                    null
            );
            subProcessing = "read data from cursor";
            while (cr.moveToNext()) {
                DbEntityDsmnElderPronoun entity = new DbEntityDsmnElderPronoun();
                entity.setPronounId(cr.getString(cr.getColumnIndex(COL_PRONOUN_ID)));
                entity.setLang(cr.getString(cr.getColumnIndex(COL_LANG)));
                entity.setName(cr.getString(cr.getColumnIndex(COL_NAME)));
                entity.setFilename(cr.getString(cr.getColumnIndex(COL_FILENAME)));

                entityList.add(entity);
            }

            subProcessing = "close cursor";
            cr.close();
        } catch (Exception e) {
            isExcept = true;
            errCode = "DSMNI0006";
            errMsg = "query data from " + TABLE_NAME + " fail (" + e.getMessage() + ").";
            try {
                if (cr != null) {
                    cr.close();
                }
            } catch (Exception ex) {
            }
        }

        if (isExcept) {
            throw new DsmnException(errMsg, errCode, funcName, DsmnUtility.createTraceMessage(processing, subProcessing));
        }
        // Returns an empty list when nothing matches; unlike getAllByLang, no placeholder entry is
        // added.
        return entityList;
    }

    /**
     * Replaces every stored row for lang with one row per name of each pronoun in the list, and
     * tags all of them with the given lang.
     */
    @SuppressLint("Range")
    public static void addPronounList(Context context, List<ElderPronoun> pronounList, String lang) throws DsmnException {
        String errCode = "";
        String errMsg = "";
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "addPronounList");

        boolean isExcept = false;
        String processing = null;
        String subProcessing = "";

        String sqlWhere = "";
        Cursor cr = null;
        try {
            processing = "create helper object";
            DsmnDbHelper helper = DsmnDbHelper.getInstance(context);
            SQLiteDatabase dbWriteable = helper.getWritableDatabase();
            if (!DsmnDbUtil.isTableExist(dbWriteable, TABLE_NAME)) {
                createTable(dbWriteable);
            }

            processing = "query data";
            subProcessing = "get readable database";
            SQLiteDatabase dbReadable = helper.getReadableDatabase();

            subProcessing = "create column list";
            String[] columnList = new String[]{
                    COL_PRONOUN_ID,
                    COL_LANG,
                    COL_NAME,
                    COL_FILENAME,
            };

            sqlWhere = String.format("(%s = ?)", COL_LANG);
            // The same where clause and arguments are reused below for the delete, so the check
            // and the delete cover the same rows.
            String[] sqlWhereArgs = new String[]{String.valueOf(lang)};
            String sqlGroupBy = null;
            String sqlHaving = null;
            String sqlOrder = null;

            subProcessing = "call query() method";
            cr = dbReadable.query(TABLE_NAME,
                    columnList,
                    sqlWhere,
                    sqlWhereArgs,
                    sqlGroupBy,
                    sqlHaving,
                    sqlOrder,
                    null
            );

            subProcessing = "read data from cursor";
            // The loop only records whether the language already has rows; no values are read.
            boolean isExist = false;
            while (cr.moveToNext()) {
                isExist = true;
            }

            subProcessing = "close cursor";
            cr.close();

            processing = "write data";
            subProcessing = "get writable database";
            dbWriteable = helper.getWritableDatabase();
            // Deleting first makes the call a replace rather than an append. The delete and the
            // inserts are separate statements, so an exception partway leaves the old rows deleted
            // and only the names before the failure inserted.
            if (isExist) {
                dbWriteable.delete(TABLE_NAME, sqlWhere, sqlWhereArgs);
            }

            // An empty pronounList still clears the language's existing rows.
            for (ElderPronoun pronoun : pronounList){
                for (ElderPronounName name : pronoun.getPronounNames()) {
                    ContentValues values = new ContentValues();
                    values.put(COL_PRONOUN_ID, pronoun.getPronounId());
                    values.put(COL_LANG, lang);
                    values.put(COL_NAME, name.getName());
                    values.put(COL_FILENAME, name.getFilename());

                    subProcessing = "insert data";
                    // SQLiteDatabase.insert reports a constraint failure by returning -1 rather
                    // than throwing. So a repeated pronoun id and name in the same language keeps
                    // the first row, and the loop continues.
                    dbWriteable.insert(TABLE_NAME, null, values);
                }
            }
        } catch (Exception e) {
            isExcept = true;
            errCode = "DSMNI0006";
            errMsg = "write data to " + TABLE_NAME + " fail (" + e.getMessage() + ").";
            try {
                if (cr != null) {
                    cr.close();
                }
            } catch (Exception ex) {
            }
        }

        if (isExcept) {
            throw new DsmnException(errMsg, errCode, funcName, DsmnUtility.createTraceMessage(processing, subProcessing));
        }
    }

    /**
     * Leaves an empty table either way: it creates the table when missing, and otherwise removes
     * every row of every language.
     */
    public static void deleteAllData(Context context) throws DsmnException {
        String errMsg = "";
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "deleteAllData");

        try {
            DsmnDbHelper helper = DsmnDbHelper.getInstance(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            if (!DsmnDbUtil.isTableExist(db, TABLE_NAME)) {
                createTable(db);
            } else {
                db.delete(TABLE_NAME, null, null);
            }
        } catch (Exception e) {
            errMsg = "delete data from " + TABLE_NAME + "fail (" + e.getMessage() + ")";
            throw new DsmnException(errMsg, "DSMNI0006", funcName, "");
        }
    }
}
