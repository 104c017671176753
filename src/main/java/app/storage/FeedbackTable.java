/*
 * Stores feedback reports in the FEEDBACK table, converting each FeedbackReport to and from a row
 * through the DatabaseTable base. The companion supplies the schema SQL for FeedbackDatabaseHelper
 * and the calls the rest of the app uses. Each call opens its own writable database, wraps it in a
 * new FeedbackTable, runs one base operation and closes the database before returning, so no
 * connection is kept between calls. Reports are inserted unsent, flagged sent by id, listed while
 * unsent and deleted once sent.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.report.FeedbackReport;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * Table of feedback reports; the sent flag is stored in IS_SEND, with 1 meaning sent.
 */
public final class FeedbackTable extends DatabaseTable {
    /**
     * The companion needs no table instance, since each of its calls builds its own.
     */
    public static final Companion companion = new Companion(null);

    public FeedbackTable(SQLiteDatabase sqLiteDatabase) {
        super("FEEDBACK", sqLiteDatabase);
        Intrinsics.checkNotNullParameter(sqLiteDatabase, "sqLiteDatabase");
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final String getCreateTableSql() {
            // Column order matches getColumns and the cursor positions in readCursor, so a new
            // column must go in at the same index in all three places.
            return "CREATE TABLE FEEDBACK (  ID INTEGER PRIMARY KEY NOT NULL DEFAULT (0),  FEEDBACK_EMAIL TEXT NOT NULL DEFAULT (''),  FEEDBACK_RATING REAL NOT NULL DEFAULT(0),  FEEDBACK_TEXT TEXT NOT NULL DEFAULT (''),  APP_NAME TEXT NOT NULL DEFAULT (''),  APP_VERSION_NAME TEXT NOT NULL DEFAULT (''),  APP_VERSION_CODE INTEGER NOT NULL DEFAULT (0),  DEVICE_MODEL TEXT NOT NULL DEFAULT (''),  DEVICE_OS TEXT NOT NULL DEFAULT (''),  DEVICE_OS_VERSION TEXT NOT NULL DEFAULT (''),  DEVICE_SDK TEXT NOT NULL DEFAULT (''),  DEVICE_DPI INTEGER NOT NULL DEFAULT (0),  DEVICE_SCREEN_WIDTH INTEGER NOT NULL DEFAULT (0),  DEVICE_SCREEN_HEIGHT INTEGER NOT NULL DEFAULT (0),  DEVICE_LOCALE TEXT NOT NULL DEFAULT (''),  DEVICE_ROOT INTEGER NOT NULL DEFAULT (0),  IS_SEND INTEGER NOT NULL DEFAULT (0)  ) ";
        }

        public final String getDropTableSql() {
            return "DROP TABLE IF EXISTS FEEDBACK";
        }

        /**
         * The result is true only when at least one sent report was removed; finding no sent rows
         * gives false, not an error.
         */
        public final boolean deleteSent(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            SQLiteDatabase writableDatabase = new FeedbackDatabaseHelper(context).getWritableDatabase();
            Intrinsics.checkNotNull(writableDatabase);

            boolean deleted = new FeedbackTable(writableDatabase).deleteWhere("IS_SEND = 1");
            writableDatabase.close();
            return deleted;
        }

        public final long insertItem(Context context, FeedbackReport feedbackItem) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(feedbackItem, "feedbackItem");
            SQLiteDatabase writableDatabase = new FeedbackDatabaseHelper(context).getWritableDatabase();
            Intrinsics.checkNotNull(writableDatabase);

            DatabaseTable feedbackTable = new FeedbackTable(writableDatabase);
            // The caller's report is changed in place so every stored row starts unsent.
            feedbackItem.setSent(false);

            // The new row id comes back, or 0 if the insert fails.
            long rowId = feedbackTable.insert(feedbackItem);
            writableDatabase.close();
            return rowId;
        }

        /**
         * Sets IS_SEND to 1 by marking the report sent; returns false when the id is not found or
         * nothing changes.
         */
        public final boolean markSent(Context context, long id) {
            boolean updated = false;
            Intrinsics.checkNotNullParameter(context, "context");

            SQLiteDatabase writableDatabase = new FeedbackDatabaseHelper(context).getWritableDatabase();
            Intrinsics.checkNotNull(writableDatabase);

            DatabaseTable feedbackTable = new FeedbackTable(writableDatabase);
            // An id of 0 or less gives null here just as a missing row does, so it also yields
            // false.
            FeedbackReport feedbackReport = (FeedbackReport)feedbackTable.findById(id);

            if (feedbackReport != null){
                feedbackReport.setSent(true);
                // update writes every column from the report just read, so only IS_SEND changes; a
                // positive row count is the success test.
                if (feedbackTable.update(feedbackReport) > 0)
                    updated = true;
            }
            writableDatabase.close();
            return updated;
        }

        public final ArrayList getUnsentItems(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            SQLiteDatabase writableDatabase = new FeedbackDatabaseHelper(context).getWritableDatabase();
            Intrinsics.checkNotNull(writableDatabase);

            // Unlike the log table there is no row limit here: every unsent report is loaded into
            // memory at once.
            ArrayList list = new FeedbackTable(writableDatabase).query("IS_SEND = 0");
            writableDatabase.close();
            // query gives null only for an empty clause, which this call never passes, so the
            // check holds.
            Intrinsics.checkNotNull(list);
            return list;
        }
    }

    @Override
    public ContentValues toContentValues(Record record) {
        // The cast needs a FeedbackReport; another Record type throws ClassCastException.
        return toValues((FeedbackReport) record);
    }

    @Override
    protected String getIdColumn() {
        return "ID";
    }

    @Override
    protected String[] getColumns() {
        return new String[] {
                "ID",
                "FEEDBACK_EMAIL",
                "FEEDBACK_RATING",
                "FEEDBACK_TEXT",
                "APP_NAME",
                "APP_VERSION_NAME",
                "APP_VERSION_CODE",
                "DEVICE_MODEL",
                "DEVICE_OS",
                "DEVICE_OS_VERSION",
                "DEVICE_SDK",
                "DEVICE_DPI",
                "DEVICE_SCREEN_WIDTH",
                "DEVICE_SCREEN_HEIGHT",
                "DEVICE_LOCALE",
                "DEVICE_ROOT",
                "IS_SEND"
        };
    }

    protected ContentValues toValues(FeedbackReport feedbackReport) {
        ContentValues values = new ContentValues();

        // ID is left out, so an update never rewrites the key and an insert supplies none; a null
        // report gives empty values.
        if (feedbackReport != null) {
            values.put("FEEDBACK_EMAIL", feedbackReport.getFeedbackEmail());
            // The rating goes into a REAL column and comes back through getFloat at position 2.
            values.put("FEEDBACK_RATING", feedbackReport.getFeedbackRating());
            values.put("FEEDBACK_TEXT", feedbackReport.getFeedbackText());
            values.put("APP_NAME", feedbackReport.getAppName());
            values.put("APP_VERSION_NAME", feedbackReport.getAppVersionName());
            values.put("APP_VERSION_CODE", feedbackReport.getAppVersionCode());
            values.put("DEVICE_MODEL", feedbackReport.getDeviceModel());
            values.put("DEVICE_OS", feedbackReport.getDeviceOs());
            values.put("DEVICE_OS_VERSION", feedbackReport.getDeviceOsVersion());
            values.put("DEVICE_SDK", feedbackReport.getDeviceSdk());
            values.put("DEVICE_DPI", feedbackReport.getDeviceDpi());
            values.put("DEVICE_SCREEN_WIDTH", feedbackReport.getDeviceScreenWidth());
            values.put("DEVICE_SCREEN_HEIGHT", feedbackReport.getDeviceScreenHeight());
            values.put("DEVICE_LOCALE", feedbackReport.getDeviceLocale());
            values.put("DEVICE_ROOT", feedbackReport.getDeviceRoot());
            // The flag becomes 1 or 0, the values the companion's where clauses match.
            values.put("IS_SEND", feedbackReport.isSent() ? 1 : 0);
        }

        return values;
    }

    @Override
    protected FeedbackReport readCursor(Cursor cursor) {
        FeedbackReport feedbackReport = new FeedbackReport();

        // Positions 0 to 16 must track getColumns; with a null cursor the new report keeps its
        // default field values.
        if (cursor != null) {
            feedbackReport.setId(cursor.getLong(0));
            feedbackReport.setFeedbackEmail(cursor.getString(1));
            feedbackReport.setFeedbackRating(cursor.getFloat(2));
            feedbackReport.setFeedbackText(cursor.getString(3));
            feedbackReport.setAppName(cursor.getString(4));
            feedbackReport.setAppVersionName(cursor.getString(5));
            feedbackReport.setAppVersionCode(cursor.getLong(6));
            feedbackReport.setDeviceModel(cursor.getString(7));
            feedbackReport.setDeviceOs(cursor.getString(8));
            feedbackReport.setDeviceOsVersion(cursor.getString(9));
            feedbackReport.setDeviceSdk(cursor.getString(10));
            feedbackReport.setDeviceDpi(cursor.getInt(11));
            feedbackReport.setDeviceScreenWidth(cursor.getInt(12));
            feedbackReport.setDeviceScreenHeight(cursor.getInt(13));
            feedbackReport.setDeviceLocale(cursor.getString(14));
            feedbackReport.setDeviceRoot(cursor.getInt(15));
            // Only a stored 1 reads back as sent.
            feedbackReport.setSent(cursor.getInt(16) == 1);
        }
        return feedbackReport;
    }
}
