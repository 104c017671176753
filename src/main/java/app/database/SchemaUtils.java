package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads the live schema of a database.
 */
public final class SchemaUtils {
    private SchemaUtils() {
    }

    /** The declared type of a column, or null when the table has no such column. */
    public static CharSequence getColumnType(SQLiteDatabase db, String table, String column) {
        // Table and column are bound parameters, so names need no quoting. No matching row gives
        // null.
        try (Cursor cursor = db.rawQuery("SELECT type FROM pragma_table_info(?) WHERE name = ?", new String[]{table, column})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static boolean columnExists(SQLiteDatabase db, String table, String column) {
        return getColumnType(db, table, column) != null;
    }

    public static boolean tableExists(SQLiteDatabase db, String table) {
        // Only real tables match; a view or index with that name does not.
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table})) {
            return cursor.moveToFirst();
        }
    }
}
