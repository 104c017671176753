/*
 * Base for the app's SQLite tables: subclasses name their id column and column list and convert
 * between a Record and a row, while this class runs delete, insert, query, find-by-id and update
 * against the one database handed to it. Writes run inside a transaction that is marked successful
 * only when a row changed, so the result values tell callers whether anything happened.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Locale;

public abstract class DatabaseTable {
    private final String tableName;
    protected final SQLiteDatabase database;

    protected DatabaseTable(String tableName, SQLiteDatabase database) {
        this.tableName = tableName;
        this.database = database;
    }

    public boolean deleteWhere(String where) {
        boolean ret = false;

        // A null or empty clause deletes nothing and returns false, so a missing condition cannot
        // clear the whole table.
        if (where != null && !where.isEmpty()) {
            database.beginTransaction();
            // When no row is deleted, the transaction ends without being marked successful and
            // false is returned.
            if (database.delete(getTableName(), where, null) > 0) {
                database.setTransactionSuccessful();
                ret = true;
            }
            database.endTransaction();
        }
        return ret;
    }

    public String getTableName() {
        return tableName;
    }

    protected abstract ContentValues toContentValues(Record record);
    protected abstract String getIdColumn();
    protected abstract String[] getColumns();


    public long insert(Record record) {
        long rowId;

        database.beginTransaction();
        // SQLiteDatabase.insert returns -1 on error, so only a positive id commits; a failed
        // insert falls through to end the transaction and return 0.
        rowId = (int) database.insert(tableName, null, toContentValues(record));
        if (rowId > 0) {
            if (database.inTransaction()) {
                database.setTransactionSuccessful();
                database.endTransaction();
            }
            return rowId;
        }

        if (database.inTransaction())
            database.endTransaction();
        return 0;
    }

    protected abstract Record readCursor(Cursor cursor);

    @SuppressWarnings("unchecked")
    public ArrayList query(String where) {
        ArrayList arrayList = null;

        // A null or empty clause returns null instead of a list; otherwise rows are added in
        // cursor order through readCursor.
        if (where != null && !where.isEmpty()) {
            arrayList = new ArrayList();
            Cursor cursor = this.database.query(this.tableName, getColumns(), where, null, null, null, null);
            while (cursor.moveToNext())
                arrayList.add(readCursor(cursor));
            cursor.close();
        }
        return arrayList;
    }

    public Record findById(long id) {
        if (id <= 0L)
            return null;

        // Locale.US keeps the id in ASCII digits; for example, id 42 gives "ID = 42".
        String where = String.format(Locale.US, "%s = %d", getIdColumn(), id);
        Cursor cursor = database.query(tableName, getColumns(), where, null, null, null, null);

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        Record record = readCursor(cursor);
        cursor.close();
        return record;
    }

    public int update(Record record) {
        // The result is -1 for a record never stored (id 0 or less), 0 when no row has that id,
        // and otherwise the number of rows changed.
        if (record.getId() <= 0L) return -1;

        String where = getIdColumn() + " = ?";
        String[] whereArgs = new String[] { String.valueOf(record.getId()) };

        database.beginTransaction();
        int rowsAffected = database.update(getTableName(), toContentValues(record), where, whereArgs);

        if (rowsAffected > 0) {
            database.setTransactionSuccessful();
            database.endTransaction();
            return rowsAffected;
        }

        if (database.inTransaction())
            database.endTransaction();

        return 0;
    }
}
