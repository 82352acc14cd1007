/*
 * Stores per-tenant menu entries in one SQLite table keyed by tenant code, menu type, menu level
 * and menu id, each with an optional description, background colour and integer position. Every
 * data method gets a DsmnDbHelper from DsmnDbHelper.getInstance, creates the table on first use
 * when DsmnDbUtil reports it missing, then runs a parameterised statement filtered by tenant. The
 * two readers return the same rows sorted by menu_index, one as a map keyed by menu id and one as
 * an ordered list. The writer upserts one entry and the delete clears a whole tenant, and failures
 * are rethrown after the try block as one DsmnException.
 */
package com.gartenex.dinsowmini.lib.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.service.menuorder.res.DsmnMenuOrderTenantMenu;
import com.gartenex.dinsowmini.lib.db.DsmnDbHelper;
import com.gartenex.dinsowmini.lib.db.DsmnDbUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DsmnDbModelDsmnTenantMenuOrder {

    private static final String                 CLASSNAME               = "DsmnDbModelDsmnTenantMenuOrder";

    public static final String                  TABLE_NAME              = "dsmn_tenant_menuorder";
    public static final String                  COL_TENANT_CODE         = "tenant_code";

    public static final String                  COL_MENU_TYPE           = "menu_type";
    public static final String                  COL_MENU_LEVEL          = "menu_level";
    public static final String                  COL_MENU_ID             = "menu_id";
    public static final String                  COL_MENU_DESC           = "menu_desc";
    public static final String                  COL_MENU_BGCOLOR        = "menu_bgcolor";
    public static final String                  COL_MENU_INDEX          = "menu_index";

    /**
     * The composite primary key lets one tenant reuse a menu id under different types or levels,
     * but rejects a second row with all four key values equal. menu_index falls back to 0 when an
     * insert omits it. There is no IF NOT EXISTS, so callers check DsmnDbUtil.isTableExist before
     * calling this.
     */
    public static void createTable(SQLiteDatabase db) throws DsmnException {
        final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + COL_TENANT_CODE + " TEXT NOT NULL, "
                        + COL_MENU_TYPE + " TEXT NOT NULL, "
                        + COL_MENU_LEVEL + " TEXT NOT NULL, "
                        + COL_MENU_ID + " TEXT NOT NULL, "
                        + COL_MENU_DESC + " TEXT NULL DEFAULT NULL, "
                        + COL_MENU_BGCOLOR + " TEXT NULL DEFAULT NULL, "
                        + COL_MENU_INDEX + " INTEGER NULL DEFAULT 0, "
                        + "PRIMARY KEY(" + COL_TENANT_CODE + "," + COL_MENU_TYPE + "," + COL_MENU_LEVEL + "," + COL_MENU_ID + ")"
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
     * Reads every menu row of the tenant in ascending menu_index order and puts each one into a
     * HashMap keyed only by menu id. Because the key ignores type and level, rows sharing a menu
     * id overwrite each other. With rows (id M, index 1) and (id M, index 5), the map ends up
     * holding the index 5 entry, since the later put replaces the earlier one. The map does not
     * keep the sorted order, and an unknown tenant yields an empty map.
     */
    public static HashMap<String, DsmnMenuOrderTenantMenu> getAllTenantMenus(Context context, String tenantCode) throws DsmnException {

        String errorMessage = "";
        String errorCode = "";
        String errorTrace = "";
        String errorSubTrace = "";

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getAllTenantMenus");

        boolean err = false;
        // Set right after the query returns a cursor and cleared right after a successful close;
        // the catch block reads it to decide whether a cursor still needs closing.
        boolean isCursorOpened = false;

        DsmnDbHelper dsmnDbHelper;
        SQLiteDatabase readDb;
        SQLiteDatabase writeDb;
        Cursor cursor = null;

        HashMap<String, DsmnMenuOrderTenantMenu> tempResults = new HashMap<>();

        DsmnMenuOrderTenantMenu tempItem;

        try {

            errorTrace = "create helper object";

            dsmnDbHelper = DsmnDbHelper.getInstance(context);

            writeDb = dsmnDbHelper.getWritableDatabase();

            // Creating the table here makes a read on a fresh database return no rows instead of
            // failing on a missing table.
            if (!DsmnDbUtil.isTableExist(writeDb, TABLE_NAME)) {
                createTable(writeDb);
            }

            errorTrace = "query data";

            errorSubTrace = "get readable database";

            readDb = dsmnDbHelper.getReadableDatabase();

            errorSubTrace = "create column list";

            // tenant_code is not selected, because every returned row already matches the
            // requested tenant.
            String[] columns = new String[]{
                    COL_MENU_TYPE, COL_MENU_LEVEL, COL_MENU_ID, COL_MENU_DESC,
                    COL_MENU_BGCOLOR, COL_MENU_INDEX
            };
            String selection = String.format("%s = ?", COL_TENANT_CODE);
            // String.valueOf keeps null out of the argument array; a null tenant code is matched
            // as the text "null".
            String[] selectionArgs = new String[]{ String.valueOf(tenantCode) };
            String orderBy = String.format("%s ASC", COL_MENU_INDEX);

            errorSubTrace = "call query() method";

            cursor = readDb.query(
                    TABLE_NAME,     // set the table
                    columns,        // select the columns
                    selection,      // the columns for the where clause
                    selectionArgs,  // the values for the the where clause
                    null,           // don't group the rows
                    null,           // don't filter by row group
                    orderBy,        // the sort order
                    null            // do not limit rows
            );
            isCursorOpened = true;

            errorSubTrace = "read data from cursor";

            while (cursor.moveToNext()) {

                // A new object is needed for each row because each one is stored in the map;
                // reusing one instance would make every entry the same object holding the last
                // row.
                tempItem = new DsmnMenuOrderTenantMenu();

                tempItem.setMenuType(cursor.getString(cursor.getColumnIndex(COL_MENU_TYPE)));
                tempItem.setMenuLevel(cursor.getString(cursor.getColumnIndex(COL_MENU_LEVEL)));
                tempItem.setMenuId(cursor.getString(cursor.getColumnIndex(COL_MENU_ID)));
                tempItem.setMenuDesc(cursor.getString(cursor.getColumnIndex(COL_MENU_DESC)));
                tempItem.setMenuBgColor(cursor.getString(cursor.getColumnIndex(COL_MENU_BGCOLOR)));

                tempItem.setMenuBgColor(cursor.getString(cursor.getColumnIndex(COL_MENU_BGCOLOR)));
                tempItem.setMenuIndex(cursor.getInt(cursor.getColumnIndex(COL_MENU_INDEX)));

                tempResults.put(tempItem.getMenuId(), tempItem);
            }

            errorSubTrace = "close cursor";

            cursor.close();
            isCursorOpened = false;

            err = false;
            errorMessage = "";
            errorCode = "";

        } catch (Exception ex) {
            err = true;

            errorMessage = "query data from " + TABLE_NAME + " fail"
                    + " (" + ex.getMessage() + ").";
            errorCode = "DSMNI0006";

            // Closes only a cursor that was opened and not yet closed; an error from this close is
            // dropped, so the original failure is what gets reported.
            if (isCursorOpened) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }

        // Thrown after the try/catch so that the catch (Exception) above cannot rewrap this
        // DsmnException.
        if (err) {
            throw new DsmnException(
                    errorMessage,
                    errorCode,
                    funcName,
                    DsmnUtility.createTraceMessage(errorTrace, errorSubTrace)
            );
        }

        return tempResults;
    }

    /**
     * Runs the same query as getAllTenantMenus but keeps every row in a list in ascending
     * menu_index order, so entries sharing a menu id are all kept. The ORDER BY gives no order
     * among rows with equal menu_index. An unknown tenant yields an empty list.
     */
    public static List<DsmnMenuOrderTenantMenu> getTenantMenus(Context context, String tenantCode) throws DsmnException {

        String errorMessage = "";
        String errorCode = "";
        String errorTrace = "";
        String errorSubTrace = "";

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getTenantMenus");

        boolean err = false;
        boolean isCursorOpened = false;

        DsmnDbHelper dsmnDbHelper;
        SQLiteDatabase readDb;
        SQLiteDatabase writeDb;
        Cursor cursor = null;

        List<DsmnMenuOrderTenantMenu> tempResults = new ArrayList<>();

        DsmnMenuOrderTenantMenu tempItem;

        try {

            errorTrace = "create helper object";

            dsmnDbHelper = DsmnDbHelper.getInstance(context);

            writeDb = dsmnDbHelper.getWritableDatabase();

            if (!DsmnDbUtil.isTableExist(writeDb, TABLE_NAME)) {
                createTable(writeDb);
            }

            errorTrace = "query data";

            errorSubTrace = "get readable database";

            readDb = dsmnDbHelper.getReadableDatabase();

            errorSubTrace = "create column list";

            String[] columns = new String[]{
                    COL_MENU_TYPE, COL_MENU_LEVEL, COL_MENU_ID, COL_MENU_DESC,
                    COL_MENU_BGCOLOR, COL_MENU_INDEX
            };
            String selection = String.format("%s = ?", COL_TENANT_CODE);
            String[] selectionArgs = new String[]{ String.valueOf(tenantCode) };
            String orderBy = String.format("%s ASC", COL_MENU_INDEX);

            errorSubTrace = "call query() method";

            cursor = readDb.query(
                    TABLE_NAME,     // set the table
                    columns,        // select the columns
                    selection,      // the columns for the where clause
                    selectionArgs,  // the values for the the where clause
                    null,           // don't group the rows
                    null,           // don't filter by row group
                    orderBy,        // the sort order
                    null            // do not limit rows
            );
            isCursorOpened = true;

            errorSubTrace = "read data from cursor";

            while (cursor.moveToNext()) {

                tempItem = new DsmnMenuOrderTenantMenu();

                tempItem.setMenuType(cursor.getString(cursor.getColumnIndex(COL_MENU_TYPE)));
                tempItem.setMenuLevel(cursor.getString(cursor.getColumnIndex(COL_MENU_LEVEL)));
                tempItem.setMenuId(cursor.getString(cursor.getColumnIndex(COL_MENU_ID)));
                tempItem.setMenuDesc(cursor.getString(cursor.getColumnIndex(COL_MENU_DESC)));
                tempItem.setMenuBgColor(cursor.getString(cursor.getColumnIndex(COL_MENU_BGCOLOR)));

                tempItem.setMenuBgColor(cursor.getString(cursor.getColumnIndex(COL_MENU_BGCOLOR)));
                tempItem.setMenuIndex(cursor.getInt(cursor.getColumnIndex(COL_MENU_INDEX)));

                tempResults.add(tempItem);
            }

            errorSubTrace = "close cursor";

            cursor.close();
            isCursorOpened = false;

            err = false;
            errorMessage = "";
            errorCode = "";

        } catch (Exception ex) {
            err = true;

            errorMessage = "query data from " + TABLE_NAME + " fail"
                    + " (" + ex.getMessage() + ").";
            errorCode = "DSMNI0006";

            if (isCursorOpened) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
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

        return tempResults;
    }

    /**
     * Upserts one menu entry for the tenant. The SELECT matches all four primary-key columns, so
     * at most one row comes back. If none does, every column is inserted; otherwise only
     * description, background colour and index are updated. A null data argument throws
     * NullPointerException while the selection arguments are built, which is caught and reported
     * with trace "query data" and "create column list".
     */
    public static void addOrUpdateTenantMenu(Context context, String tenantCode, DsmnMenuOrderTenantMenu data) throws DsmnException {

        String errorMessage = "";
        String errorCode = "";
        String errorTrace = "";
        String errorSubTrace = "";

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "addOrUpdateTenantMenu");

        boolean err = false;
        boolean isCursorOpened = false;

        DsmnDbHelper dsmnDbHelper = null;
        SQLiteDatabase readDb = null;
        SQLiteDatabase writeDb = null;
        Cursor cursor = null;

        boolean isDataExist;

        try {

            errorTrace = "create helper object";

            dsmnDbHelper = DsmnDbHelper.getInstance(context);

            writeDb = dsmnDbHelper.getWritableDatabase();

            if (!DsmnDbUtil.isTableExist(writeDb, TABLE_NAME)) {
                createTable(writeDb);
            }

            isDataExist = false;

            errorTrace = "query data";

            errorSubTrace = "get readable database";

            readDb = dsmnDbHelper.getReadableDatabase();

            errorSubTrace = "create column list";

            String[] columns = new String[]{
                    COL_MENU_TYPE, COL_MENU_LEVEL, COL_MENU_ID, COL_MENU_DESC,
                    COL_MENU_BGCOLOR, COL_MENU_INDEX
            };
            String selection = String.format(
                    "(%s = ?) and (%s = ?) and (%s = ?) and (%s = ?)",
                    COL_TENANT_CODE,
                    COL_MENU_TYPE,
                    COL_MENU_LEVEL,
                    COL_MENU_ID
            );
            String[] selectionArgs = new String[]{
                    String.valueOf(tenantCode),
                    String.valueOf(data.getMenuType()),
                    String.valueOf(data.getMenuLevel()),
                    String.valueOf(data.getMenuId())
            };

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

            // Only the presence of a row matters; its columns are not read.
            while (cursor.moveToNext()) {
                isDataExist = true;
            }

            errorSubTrace = "close cursor";

            cursor.close();
            isCursorOpened = false;

            // The trace switches to the write stage so that insert and update failures are told
            // apart from query failures.
            errorTrace = "write data";

            errorSubTrace = "get writable database";

            writeDb = dsmnDbHelper.getWritableDatabase();

            if (!isDataExist) {
                // insert data
                ContentValues values = new ContentValues();
                values.put(COL_TENANT_CODE, tenantCode);
                values.put(COL_MENU_TYPE, data.getMenuType());
                values.put(COL_MENU_LEVEL, data.getMenuLevel());
                values.put(COL_MENU_ID, data.getMenuId());
                values.put(COL_MENU_DESC, data.getMenuDesc());
                values.put(COL_MENU_BGCOLOR, data.getMenuBgColor());
                values.put(COL_MENU_INDEX, data.getMenuIndex());

                errorSubTrace = "insert data";

                writeDb.insert(TABLE_NAME, null, values);
            } else {
                // The key columns are not among the values: the WHERE clause from the existence
                // check picks the row, and only its payload changes. For example, sending index 3
                // for an existing entry moves it to position 3 in later sorted reads.
                ContentValues values = new ContentValues();
                values.put(COL_MENU_DESC, data.getMenuDesc());
                values.put(COL_MENU_BGCOLOR, data.getMenuBgColor());
                values.put(COL_MENU_INDEX, data.getMenuIndex());

                errorSubTrace = "update data";

                writeDb.update(TABLE_NAME, values, selection, selectionArgs);
            }

            err = false;
            errorMessage = "";
            errorCode = "";
        } catch (Exception ex) {
            err = true;

            errorMessage = "write data to " + TABLE_NAME + " fail"
                    + " (" + ex.getMessage() + ").";
            errorCode = "DSMNI0006";

            if (isCursorOpened) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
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
     * Removes every menu row for the tenant in one DELETE; a tenant with no rows deletes nothing
     * and does not fail. The table is created first so a delete on a fresh database does not fail
     * on a missing table. Only errorTrace is tracked, so the sub-trace is empty.
     */
    public static void deleteAllTenantMenus(Context context, String tenantCode) throws DsmnException {

        String errorMessage = "";
        String errorCode = "";
        String errorTrace = "";

        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "deleteAllTenantMenus");

        boolean err = false;

        DsmnDbHelper dsmnDbHelper;
        SQLiteDatabase writeDb;

        try {

            errorTrace = "create helper object";
            dsmnDbHelper = DsmnDbHelper.getInstance(context);

            writeDb = dsmnDbHelper.getWritableDatabase();

            if (!DsmnDbUtil.isTableExist(writeDb, TABLE_NAME)) {
                createTable(writeDb);
            }

            errorTrace = "delete data";
            // The filter uses tenant_code alone, so the tenant's entries of every type, level and
            // id go at once, and other tenants' rows are untouched.
            writeDb.delete(TABLE_NAME, String.format("%s = ?", COL_TENANT_CODE),
                    new String[]{ String.valueOf(tenantCode) });

            err = false;
            errorMessage = "";
            errorCode = "";
        } catch (Exception ex) {
            err = true;

            // Uses the write-failure wording; the trace, "create helper object" or "delete data",
            // tells which step failed.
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
