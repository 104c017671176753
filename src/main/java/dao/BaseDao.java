package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Base of a table class: reads rows of one table into records of type T.
 */
public abstract class BaseDao<T> {
    private final String tableName;
    private final SQLiteDatabase database;
    private String orderBy;

    protected BaseDao(String tableName, SQLiteDatabase database) {
        this.tableName = tableName;
        this.database = database;
    }

    protected abstract String getPrimaryKeyColumn();

    protected abstract String[] getColumnNames();

    protected abstract T readRecord(Cursor cursor);

    public String getTableName() {
        return tableName;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public T findById(int id) {
        // The id is bound as an argument; only the first matching row is read.
        try (Cursor cursor = database.query(tableName, getColumnNames(), getPrimaryKeyColumn() + " = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            // Null when no row has this id.
            return cursor.moveToFirst() ? readRecord(cursor) : null;
        }
    }

    /** Rows matching the given WHERE text, in the set order. */
    public ArrayList<T> query(String where) {
        ArrayList<T> records = new ArrayList<>();
        // A null where reads every row; a null orderBy leaves the row order to SQLite.
        try (Cursor cursor = database.query(tableName, getColumnNames(), where, null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                records.add(readRecord(cursor));
            }
        }
        return records;
    }

    public long count(String where) {
        try (Cursor cursor = database.query(tableName, new String[]{"COUNT(*)"}, where, null, null, null, null)) {
            // COUNT(*) yields one row even for an empty table, where it is 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    public long countAll() {
        return count(null);
    }
}
