package com.gartenex.dinsowmini.lib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Helpers shared by the models and DAOs of the local database.
 */
public class DsmnDbUtil {
    /**
     * True when the database holds a table of this name.
     */
    public static boolean isTableExist(SQLiteDatabase db, String tableName) {
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tableName})) {
            return cursor.moveToFirst();
        }
    }
}
