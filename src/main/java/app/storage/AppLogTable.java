/*
 * Stores app log entries in the APP_LOG table, mapping each LogEntry to and from a row through the
 * DatabaseTable base. The companion holds the schema SQL used by FeedbackDatabaseHelper and the
 * calls the rest of the app uses. Each call opens a fresh writable database through
 * FeedbackDatabaseHelper, wraps it in a new AppLogTable, runs one base operation and closes the
 * database before returning. The IS_SEND column ties the calls together: new entries are written
 * with 0, markSent sets it to 1, getUnsentItems reads the 0 rows and deleteSent removes the 1
 * rows.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.report.LogEntry;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class AppLogTable extends DatabaseTable {
    public static final Companion companion = new Companion(null);

    public AppLogTable(SQLiteDatabase sqLiteDatabase) {
        super("APP_LOG", sqLiteDatabase);
        Intrinsics.checkNotNullParameter(sqLiteDatabase, "sqLiteDatabase");
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final String getCreateTableSql() {
            // Column order here matches getColumns, and readCursor reads by that position, so a
            // new column must go in at the same index in all three places.
            return "CREATE TABLE APP_LOG (  ID INTEGER PRIMARY KEY NOT NULL DEFAULT (0),  APP_VERSION_NAME TEXT NOT NULL DEFAULT (''),  APP_VERSION_CODE INTEGER NOT NULL DEFAULT (0),  DEVICE_MODEL TEXT NOT NULL DEFAULT (''),  DATE_TIME TEXT NOT NULL DEFAULT (''),  SYSTEM_TIME_MILLIS LONG NOT NULL DEFAULT (0),  MESSAGE_TYPE INTEGER NOT NULL DEFAULT (0),  MESSAGE TEXT NOT NULL DEFAULT (''),  APP_DATA TEXT DEFAULT (''),  IS_SEND INTEGER NOT NULL DEFAULT (0),  INSTALLATION_UUID TEXT NOT NULL DEFAULT ('') ) ";
        }

        public final String getDropTableSql() {
            return "DROP TABLE IF EXISTS APP_LOG";
        }

        public final boolean deleteSent(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            SQLiteDatabase writableDatabase = new FeedbackDatabaseHelper(context).getWritableDatabase();
            Intrinsics.checkNotNull(writableDatabase);

            // The result is true only when at least one sent row was deleted; with no sent rows it
            // is false even though nothing failed.
            boolean deleted = new AppLogTable(writableDatabase).deleteWhere("IS_SEND = 1");
            writableDatabase.close();
            return deleted;
        }

        public final long insertItem(Context context, LogEntry appLogItem) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(appLogItem, "appLogItem");
            SQLiteDatabase writableDatabase = new FeedbackDatabaseHelper(context).getWritableDatabase();
            Intrinsics.checkNotNull(writableDatabase);

            DatabaseTable appLogTable = new AppLogTable(writableDatabase);
            // The caller's entry is changed in place so the stored row always starts unsent,
            // whatever flag it carried.
            appLogItem.setSent(false);

            // The new row id is returned, or 0 when the insert fails.
            long rowId = appLogTable.insert(appLogItem);
            writableDatabase.close();
            return rowId;
        }

        public final boolean markSent(Context context, long id) {
            boolean updated = false;
            Intrinsics.checkNotNullParameter(context, "context");
            SQLiteDatabase writableDatabase = new FeedbackDatabaseHelper(context).getWritableDatabase();
            Intrinsics.checkNotNull(writableDatabase);

            DatabaseTable appLogTable = new AppLogTable(writableDatabase);
            // findById returns null for an id of 0 or less and for an id with no row, so both
            // cases end in false.
            LogEntry appLog = (LogEntry)appLogTable.findById(id);

            if(appLog != null) {
                appLog.setSent(true);
                // The whole row is rewritten from the entry just read, so only the sent flag
                // changes.
                if(appLogTable.update(appLog) > 0)
                    updated = true;
            }
            writableDatabase.close();

            return updated;
        }

        public final ArrayList getUnsentItems(Context context, long maxRows) {
            Intrinsics.checkNotNullParameter(context, "context");
            SQLiteDatabase writableDatabase = new FeedbackDatabaseHelper(context).getWritableDatabase();
            Intrinsics.checkNotNull(writableDatabase);

            DatabaseTable appLogTable = new AppLogTable(writableDatabase);
            // The limit rides on the where clause: maxRows 50 gives "IS_SEND = 0 LIMIT 50", which
            // the query places after WHERE.
            ArrayList arrayList = appLogTable.query("IS_SEND = 0 LIMIT " + maxRows);
            writableDatabase.close();

            // query returns null only for an empty where clause, which this call never passes.
            Intrinsics.checkNotNull(arrayList);
            return arrayList;
        }
    }

    @Override
    public ContentValues toContentValues(Record record) {
        // The cast needs a LogEntry; any other Record type throws ClassCastException.
        return toValues((LogEntry) record);
    }

    @Override
    protected String getIdColumn() {
        return "ID";
    }

    @Override
    protected String[] getColumns() {
        return new String[] {
                "ID",
                "APP_VERSION_NAME",
                "APP_VERSION_CODE",
                "DEVICE_MODEL",
                "DATE_TIME",
                "SYSTEM_TIME_MILLIS",
                "MESSAGE_TYPE",
                "MESSAGE",
                "APP_DATA",
                "IS_SEND",
                "INSTALLATION_UUID"
        };
    }

    protected ContentValues toValues(LogEntry appLog) {
        ContentValues values = new ContentValues();

        // ID is never put, so an update leaves the key alone and an insert supplies none; a null
        // entry gives empty values.
        if (appLog != null) {
            values.put("APP_VERSION_NAME", appLog.getAppVersionName());
            values.put("APP_VERSION_CODE", appLog.getAppVersionCode());
            values.put("DEVICE_MODEL", appLog.getDeviceModel());
            values.put("DATE_TIME", appLog.getDateTime());
            values.put("SYSTEM_TIME_MILLIS", appLog.getSystemTimeMillis());
            values.put("MESSAGE_TYPE", appLog.getMessageType());
            values.put("MESSAGE", appLog.getMessage());
            values.put("APP_DATA", appLog.getAppData());
            // Sent is stored as 1 and unsent as 0, the values the companion's where clauses test.
            values.put("IS_SEND", appLog.isSent() ? 1 : 0);
            values.put("INSTALLATION_UUID", appLog.getInstallationUuid());
        }

        return values;
    }

    @Override
    protected Record readCursor(Cursor cursor) {
        LogEntry appLog = new LogEntry();

        // Positions 0 to 10 follow getColumns; with a null cursor the new entry keeps its default
        // field values.
        if (cursor != null) {
            appLog.setId(cursor.getLong(0));
            appLog.setAppVersionName(cursor.getString(1));
            appLog.setAppVersionCode(cursor.getLong(2));
            appLog.setDeviceModel(cursor.getString(3));
            appLog.setDateTime(cursor.getString(4));
            appLog.setSystemTimeMillis(cursor.getLong(5));
            appLog.setMessageType(cursor.getInt(6));
            appLog.setMessage(cursor.getString(7));
            appLog.setAppData(cursor.getString(8));
            // Any stored value other than 1 reads back as unsent.
            appLog.setSent(cursor.getInt(9) == 1);
            appLog.setInstallationUuid(cursor.getString(10));
        }
        return appLog;
    }
}
