/*
 * Keeps a local SQLite table with a single row, keyed by row_id 1, that describes this device: a
 * generated unique key plus the manufacturer and model. getAll and deleteAll both get the shared
 * DsmnDbHelper and create the table if it is missing before touching it, so callers don't need to
 * run any setup first. getAll reads the row and, if there is none, generates and inserts it, so
 * the device data is fixed on the first read. Database failures are rethrown as DsmnException.
 */
package com.gartenex.dinsowmini.lib.db.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build

import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.lib.db.DsmnDbHelper
import com.gartenex.dinsowmini.lib.db.DsmnDbUtil
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnAppData
import com.gartenex.dinsowmini.lib.utils.DeviceUtils
import com.gartenex.dinsowmini.lib.utils.LogUtils
import java.util.Locale

class DbDaoDsmnAppData {
    companion object {
        const val CLASSNAME = "DbDaoDsmnAppData"

        const val TABLE_NAME = "dsmn_app_data"
        /**
         * This is the only row_id that is written or queried, which keeps the table at one row.
         */
        const val ROW_ID_VALUE = 1

        private const val COL_ROW_ID = "row_id"
        private const val COL_DEVICE_UNIQUE_KEY = "device_unique_key"
        private const val COL_DEVICE_MANUFACTURER = "device_manufacturer"
        private const val COL_DEVICE_MODEL = "device_model"

        /**
         * The statement has no IF NOT EXISTS, so running it on an existing table fails and is
         * rethrown; this is why getAll and deleteAll call DsmnDbUtil.isTableExist first.
         */
        @JvmStatic
        @Throws(DsmnException::class)
        fun createTable(db: SQLiteDatabase) {
            val query = StringBuilder()
                .append("CREATE TABLE " + TABLE_NAME + " (")
                .append(COL_ROW_ID + " INTEGER NOT NULL, ")
                .append(COL_DEVICE_UNIQUE_KEY + " TEXT NULL, ")
                .append(COL_DEVICE_MANUFACTURER + " TEXT NULL, ")
                .append(COL_DEVICE_MODEL + " TEXT NULL, ")
                .append("PRIMARY KEY(" + COL_ROW_ID + ")")
                .append(");")
                .toString()

            try {
                db.execSQL(query)
            } catch (ex: Exception) {
                throw DsmnException(
                    "create table $TABLE_NAME fail, error: ${ex.message}",
                    "DSMNI0006", "$CLASSNAME::createTable", ""
                )
            }
        }

        /**
         * IF EXISTS makes the drop do nothing when the table is absent; any other SQL error is
         * wrapped in DsmnException.
         */
        @JvmStatic
        @Throws(DsmnException::class)
        fun dropTable(db: SQLiteDatabase) {
            val query = StringBuilder()
                .append("DROP TABLE IF EXISTS $TABLE_NAME")
                .toString()

            try {
                db.execSQL(query)
            } catch (ex: Exception) {
                throw DsmnException(
                    "drop table $TABLE_NAME fail, error: ${ex.message}",
                    "DSMNI0006", "$CLASSNAME::dropTable", ""
                )
            }
        }

        /**
         * The query matches the primary key, so at most one row comes back; if none does, one is
         * created and added, so a successful call returns exactly one entity.
         */
        @JvmStatic
        @Throws(DsmnException::class)
        fun getAll(context: Context): MutableList<DbEntityDsmnAppData> {
            val funcName = LogUtils.formatLogKey(CLASSNAME, "getAll")

            val list = mutableListOf<DbEntityDsmnAppData>()
            var cursor: Cursor? = null
            try {
                val dbHelper = DsmnDbHelper.getInstance(context)

                val db = dbHelper.writableDatabase
                // Uses the writable handle because creating the table needs write access; a fresh
                // database gets its table on the first read.
                if (!DsmnDbUtil.isTableExist(db, TABLE_NAME)) {
                    createTable(db)
                }

                val readableDb = dbHelper.readableDatabase
                val projection = arrayOf(
                    COL_ROW_ID,
                    COL_DEVICE_UNIQUE_KEY,
                    COL_DEVICE_MANUFACTURER,
                    COL_DEVICE_MODEL
                )
                // Locale.ROOT keeps %d in ASCII digits whatever the device locale, which gives the
                // literal filter row_id = 1.
                val selection = String.format(Locale.ROOT, "%s = %d", COL_ROW_ID, ROW_ID_VALUE)

                cursor = readableDb.query(
                    TABLE_NAME,
                    projection,
                    selection,
                    null,
                    null,
                    null,
                    null,
                    null
                )
                while (cursor.moveToNext()) {
                    val entity = DbEntityDsmnAppData()
                    entity.rowId = cursor.getInt(cursor.getColumnIndex(COL_ROW_ID))
                    entity.deviceUniqueKey = cursor.getString(cursor.getColumnIndex(COL_DEVICE_UNIQUE_KEY))
                    entity.deviceManufacturer = cursor.getString(cursor.getColumnIndex(COL_DEVICE_MANUFACTURER))
                    entity.deviceModel = cursor.getString(cursor.getColumnIndex(COL_DEVICE_MODEL))

                    list.add(entity)
                }
                cursor.close()

                // No row yet: create the single app data row for this device
                if (list.size <= 0) {
                    val writeDb = dbHelper.writableDatabase

                    // The new row is built once, then both inserted and returned, so the caller
                    // gets the generated key without a second query.
                    val entity = DbEntityDsmnAppData()
                    entity.rowId = ROW_ID_VALUE
                    entity.deviceUniqueKey = DeviceUtils.createDeviceUniqueData()
                    entity.deviceManufacturer = Build.MANUFACTURER
                    entity.deviceModel = Build.MODEL

                    val cv = ContentValues()
                    cv.put(COL_ROW_ID, ROW_ID_VALUE)
                    cv.put(COL_DEVICE_UNIQUE_KEY, entity.deviceUniqueKey)
                    cv.put(COL_DEVICE_MANUFACTURER, entity.deviceManufacturer)
                    cv.put(COL_DEVICE_MODEL, entity.deviceModel)
                    writeDb.insert(TABLE_NAME, null, cv)

                    list.add(entity)
                }
            } catch (ex: Exception) {
                try {
                    cursor?.close()
                } catch (ignore: Exception) { }

                throw DsmnException(
                    ex.message,
                    "DSMNI0006", funcName, ""
                )
            }
            return list
        }

        /**
         * Deletes the stored row after making sure the table exists, so the next getAll generates
         * a fresh device unique key.
         */
        @JvmStatic
        @Throws(DsmnException::class)
        fun deleteAll(context: Context) {
            val funcName = LogUtils.formatLogKey(CLASSNAME, "deleteAll")

            try {
                val dbHelper = DsmnDbHelper.getInstance(context)

                val db = dbHelper.writableDatabase
                if (!DsmnDbUtil.isTableExist(db, TABLE_NAME)) {
                    createTable(db)
                }

                db.delete(TABLE_NAME, "", null)
            } catch (ex: Exception) {
                throw DsmnException(
                    ex.message,
                    "DSMNI0006", funcName, ""
                )
            }
        }
    }
}
