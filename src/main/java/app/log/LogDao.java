package app.log;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.EventDetail;
import data.EventData;
import quanovex.biz.noservice.db.types.LogRecord;
import quanovex.biz.noservice.log.export.LogExportConfig;
import dao.BaseDao;

public class LogDao extends BaseDao<LogRecord> {

    public LogDao(@NonNull SQLiteDatabase db) {
        super("LOG", db);
    }

    /**
     * Insert a new log entry into the database.
     *
     * The timestamp is replaced with the current time if it is not a 13-digit value.
     * Entries with an empty message are ignored.
     * The method is synchronized to ensure consistent access to the database.
     *
     * @param entryEvent type of the event
     * @param dateTime timestamp as a 13-digit millisecond value
     * @param message event description
     * @param simCardNumber SIM slot associated with the event
     *
     * @return the row ID of the inserted entry, or -1 if the message is empty or insertion failed
     */
    public static long insertEntry(int entryEvent, long dateTime, String message, int simCardNumber) {
        synchronized (LogDao.class) {
            // A 13-digit value is a millisecond epoch time; anything shorter or longer, such as a
            // seconds value of 10 digits, is replaced with the current time.
            if (String.valueOf(dateTime).length() != 13) {
                dateTime = System.currentTimeMillis();
            }

            // A null message throws here rather than being ignored; only an empty one returns -1.
            if (message.isEmpty()) {
                return -1;
            }

            SQLiteDatabase database = LogDbHelper.getInstance().getWritableDatabase();

            // With write-ahead logging, a non-exclusive transaction lets readers keep working
            // while this insert runs.
            if (database.isWriteAheadLoggingEnabled()) {
                database.beginTransactionNonExclusive();
            } else {
                database.beginTransaction();
            }

            ContentValues values = new ContentValues();
            values.put("ENTRY_TYPE", entryEvent);
            // The column holds seconds, so 1700000000123 ms is stored as 1700000000, and the
            // millisecond part is lost.
            values.put("ENTRY_DATE_TIME", dateTime / 1000);
            values.put("MESSAGE", message);
            values.put("SIM_CARD_NUMBER", simCardNumber);
            // New entries always start without a location; updateLocation fills it in later.
            values.put("ENTRY_LAT", 0.0);
            values.put("ENTRY_LON", 0.0);
            values.put("ENTRY_VERSION", 2);

            long id = database.insert("LOG", null, values);

            // On a failed insert the transaction is ended without being marked successful, so it
            // rolls back and the block below finds no open transaction.
            if (id <= 0) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }

            if (database.inTransaction()) {
                database.setTransactionSuccessful();
                database.endTransaction();
            }
            // Every method closes the database it obtained, so each call opens it again from the
            // helper.
            database.close();

            return id;
        }
    }

    /**
     * Insert multiple event detail records into the database.
     *
     * The method performs a batch insert within a transaction.
     * If the list is empty, no action is performed.
     * The method is synchronized for thread-safe database access.
     *
     * @param eventDetails list of {@link EventDetail} objects to insert
     */
    public static void insertEventDetails(ArrayList<EventDetail> eventDetails) {
        synchronized (LogDao.class) {
            if (eventDetails.isEmpty()) {
                return;
            }

            SQLiteDatabase database = LogDbHelper.getInstance().getWritableDatabase();
            if (database.isWriteAheadLoggingEnabled()) {
                database.beginTransactionNonExclusive();
            } else {
                database.beginTransaction();
            }

            try {
                // One ContentValues is reused for every row; each loop overwrites all five keys,
                // so no value carries over from the previous detail.
                ContentValues values = new ContentValues();
                for (EventDetail eventDetail : eventDetails) {
                    values.put("EVENT_ID", eventDetail.eventId);
                    values.put("ICON_RESOURCE", eventDetail.iconName);
                    values.put("TITLE_RESOURCE", eventDetail.labelName);
                    values.put("DATA", eventDetail.value);
                    values.put("GROUP_TYPE", eventDetail.category);

                    // An insert failure for one detail does not stop the loop or roll back the
                    // rows already inserted.
                    database.insert("LOG_ENTRY_DETAILS", null, values);
                }
                if (database.inTransaction()) {
                    database.setTransactionSuccessful();
                }
            } finally {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
                database.close();
            }
        }
    }

    /**
     * Build the SQL filter for log export based on the selected criteria.
     *
     * The filter includes:
     * - Selected SIM slots
     * - Selected event types
     * - Selected date range (if specified)
     *
     * Returns {@code null} if no events are selected.
     *
     * @param config export configuration with selected events, SIM slots, and date range
     * @return SQL WHERE clause string for filtering log entries, or {@code null} if invalid
     */
    @Nullable
    private static String buildExportFilter(@NonNull LogExportConfig config) {
        List<LogRecord.ExportEvent> events = config.getSelectedEvents();
        if (events == null || events.isEmpty()) {
            return null;
        }

        // Info-type events carry SIM number 99, so they need that slot added to the SIM filter
        // even though no real slot has that number.
        boolean hasInfoEvent = false;
        for (LogRecord.ExportEvent event : events) {
            LogRecord.EventType t = event.getEventType();
            if (t == LogRecord.EventType.INFO
                    || t == LogRecord.EventType.DEVICE_WAKE_UP
                    || t == LogRecord.EventType.DEVICE_POWER_OFF
                    || t == LogRecord.EventType.SERVICE_STOP_LOW_BATTERY
                    || t == LogRecord.EventType.SERVICE_STOP_OS_KILL) {
                hasInfoEvent = true;
                break;
            }
        }

        List<LogRecord.SimSlot> simSlots = config.getSelectedSimSlots();

        // SIM_CARD_NUMBER
        StringBuilder sb = new StringBuilder();
        // With no SIM slots selected the SIM condition is left out entirely and entries from every
        // slot match.
        if (simSlots != null && !simSlots.isEmpty()) {
            int n = simSlots.size();
            if (hasInfoEvent) {
                // For example, slots 0 and 1 with an info event give "SIM_CARD_NUMBER IN (99,0,1)
                // AND ".
                sb.append("SIM_CARD_NUMBER IN (99,");
            } else {
                sb.append("SIM_CARD_NUMBER IN (");
            }

            for (int i = 0; i < n; i++) {
                sb.append(simSlots.get(i).getSimCardNumber());
                if (i < n - 1) {
                    sb.append(",");
                }
            }
            sb.append(") AND ");
        }

        // ENTRY_TYPE
        sb.append("ENTRY_TYPE IN (");
        boolean hasSignalLost = false;
        int n = events.size();
        for (int i = 0; i < n; i++) {
            LogRecord.EventType eventType = events.get(i).getEventType();
            if (eventType == LogRecord.EventType.SIGNAL_LOST) {
                hasSignalLost = true;
            }

            sb.append(eventType.getCode());
            if (i < n - 1) {
                sb.append(",");
            }
        }

        // Selecting SIGNAL_LOST also exports SIGNAL_OFF_ON_START entries, so both codes end up in
        // the list.
        if (hasSignalLost) {
            sb.append(",");
            sb.append(LogRecord.EventType.SIGNAL_OFF_ON_START.getCode());
        }
        sb.append(")");

        // ENTRY_DATE_TIME
        LogRecord.DateRangeFilter dateRangeFilter = config.getSelectedDateRangeFilter();
        if (dateRangeFilter != null) {
            LogRecord.DateRangeFilter.Type rangeType = dateRangeFilter.getType();
            if (rangeType != LogRecord.DateRangeFilter.Type.ALL) {
                // The filter object is changed in place, so the same config may give a different
                // range on a later call.
                if (dateRangeFilter.needsRecalculation()) {
                    dateRangeFilter.recalculate();
                }

                if (rangeType == LogRecord.DateRangeFilter.Type.CUSTOM) {
                    dateRangeFilter.applyCustomRange();
                }

                // The range is converted to seconds to match the stored column; BETWEEN includes
                // both ends.
                long start = dateRangeFilter.getStartTime() / 1000;
                long end = dateRangeFilter.getEndTime() / 1000;
                sb.append(" AND ");
                sb.append("ENTRY_DATE_TIME");
                sb.append(" BETWEEN ");
                // Locale.US keeps the digits ASCII so the SQL stays valid on every device locale.
                sb.append(String.format(Locale.US, "%d", start));
                sb.append(" AND ");
                sb.append(String.format(Locale.US, "%d", end));
            }
        }

        return sb.toString();
    }

    /**
     * Delete all log entries associated with the specified SIM slot.
     *
     * Special handling for {@code 99}, which represents entries without a valid SIM number.
     * Uses {@link #deleteUnknownSimEntries()} in this case.
     *
     * @param simSlot SIM slot number to delete (0 to 99)
     *
     * @return 1 if deleted successfully, 0 if no entries found, -1 if the slot is invalid or an error occurred
     */
    public static int deleteBySimSlot(int simSlot) {
        synchronized (LogDao.class) {
            // Values outside 0 to 99 are rejected before the database is touched.
            if (simSlot < 0 || simSlot > 99) {
                return -1;
            }

            // Slot 99 entries and their detail rows are removed in one statement each.
            if (simSlot == 99) {
                return deleteUnknownSimEntries() ? 1 : 0;
            }

            return deleteSimSlotEntries(simSlot);
        }
    }

    /**
     * Delete a log entry and its associated details.
     *
     * The method enables transactional deletion to ensure both the main entry
     * and its details are removed atomically.
     *
     * @param id the ID of the log entry to delete
     * @return true if the entry was successfully deleted, false otherwise
     */
    public static boolean deleteEntry(long id) {
        synchronized (LogDao.class) {
            if (id <= 0) {
                return false;
            }

            SQLiteDatabase database = LogDbHelper.getInstance().getWritableDatabase();
            String[] whereArgs = {
                    String.valueOf(id)
            };

            if (database.isWriteAheadLoggingEnabled()) {
                database.beginTransactionNonExclusive();
            } else {
                database.beginTransaction();
            }

            // The detail rows are deleted only when the main row existed, and both deletes share
            // one transaction.
            int nCount = database.delete("LOG", "ID= ?", whereArgs);
            if (nCount > 0) {
                database.delete("LOG_ENTRY_DETAILS", "EVENT_ID= ?", whereArgs);

                if (database.inTransaction()) {
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
                database.close();
                return true;
            }
            if (database.inTransaction()) {
                database.endTransaction();
            }
            database.close();

            return false;
        }
    }

    /**
     * Delete all log entries associated with unknown SIM records (99) and their details.
     *
     * Deletes every entry with the SIM number 99 and its detail rows in a single transaction.
     *
     * @return true if entries were deleted, false otherwise
     */
    private static boolean deleteUnknownSimEntries() {
        synchronized (LogDao.class) {
            SQLiteDatabase database = LogDbHelper.getInstance().getWritableDatabase();
            String[] whereArgs = {
                    String.valueOf(99)
            };

            if (database.isWriteAheadLoggingEnabled()) {
                database.beginTransactionNonExclusive();
            } else {
                database.beginTransaction();
            }

            database.delete("LOG_ENTRY_DETAILS", "EVENT_ID IN (SELECT ID FROM LOG WHERE SIM_CARD_NUMBER= ?)", whereArgs);
            int nCount = database.delete("LOG", "SIM_CARD_NUMBER= ?", whereArgs);
            // Nothing is committed when no row matched, although the result is the same either
            // way.
            if (database.inTransaction()) {
                if (nCount > 0) {
                    database.setTransactionSuccessful();
                }
                database.endTransaction();
            }
            database.close();

            return nCount > 0;
        }
    }

    /**
     * Delete all log entries for a specific SIM slot and their associated details.
     *
     * Executes multiple deletions within a transaction to ensure data consistency.
     *
     * @param simCardNumber SIM slot number
     *
     * @return  1 if entries were deleted successfully,
     *          0 if no entries were found,
     *          -1 if a deletion failed
     */
    private static int deleteSimSlotEntries(int simCardNumber) {
        synchronized (LogDao.class) {
            SQLiteDatabase database = LogDbHelper.getInstance().getWritableDatabase();
            String[] projection = {"ID"};
            String selection = "SIM_CARD_NUMBER= ?";
            String[] whereArgs = {
                    String.valueOf(simCardNumber)
            };

            // The IDs are collected first so each entry's detail rows can be removed before the
            // entry itself.
            Cursor cursor = database.query("LOG", projection, selection, whereArgs, null, null, null);
            ArrayList<Long> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                list.add(cursor.getLong(0));
            }
            cursor.close();

            if (!list.isEmpty()) {
                if (database.isWriteAheadLoggingEnabled()) {
                    database.beginTransactionNonExclusive();
                } else {
                    database.beginTransaction();
                }

                for (long id : list) {
                    String[] idArgs = {
                            String.valueOf(id)
                    };

                    database.delete("LOG_ENTRY_DETAILS", "EVENT_ID = ?", idArgs);
                    int nCount = database.delete("LOG", "ID = ?", idArgs);

                    // If any single delete finds no row, the whole transaction is rolled back,
                    // including earlier deletions, and -1 is returned.
                    if (nCount <= 0) {
                        if (database.inTransaction()) {
                            database.endTransaction();
                        }
                        database.close();
                        return -1;
                    }
                }

                if (database.inTransaction()) {
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
                database.close();
                return 1;
            }

            database.close();
            return 0;
        }
    }

    /**
     * Retrieve the list of distinct SIM slots present in the log.
     *
     * For each SIM slot, also counts the number of associated log entries.
     * SIM slot 99 is ignored because it represents entries without a valid SIM number.
     *
     * @return a list of {@link LogRecord.SimSlot} objects representing SIM slots and their entry counts
     */
    @NonNull
    public static ArrayList<LogRecord.SimSlot> getSimSlots() {
        synchronized (LogDao.class) {
            SQLiteDatabase database = LogDbHelper.getInstance().getReadableDatabase();

            ArrayList<LogRecord.SimSlot> simSlots = new ArrayList<>();
            Cursor cursor = null;

            try {
                // Slot 99 is left out of the list because it is not a physical SIM slot.
                String query = String.format(Locale.US, "SELECT DISTINCT %s FROM %s WHERE %s != %d", "SIM_CARD_NUMBER", "LOG", "SIM_CARD_NUMBER", 99);
                cursor = database.rawQuery(query, null);

                int count;
                // The array is sized from the cursor count, so it holds exactly one entry per
                // distinct slot.
                int[] slotNumbers = new int[count = cursor.getCount()];
                int index = 0;
                while (cursor.moveToNext()) {
                    slotNumbers[index++] = cursor.getInt(0);
                }
                cursor.close();

                index = 0;
                while (true) {
                    if (index >= count) {
                        break;
                    }

                    int slotNumber = slotNumbers[index];

                    // Each slot takes a separate COUNT query; slot numbers come from the database
                    // as integers, so the format builds plain numeric SQL.
                    query = String.format(Locale.US, "SELECT COUNT(*) FROM %s WHERE %s = %d", "LOG", "SIM_CARD_NUMBER", slotNumber);

                    try {
                        cursor = database.rawQuery(query, null);
                        cursor.moveToFirst();
                        simSlots.add(new LogRecord.SimSlot(slotNumber, cursor.getInt(0)));
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                    index++;
                }
            } finally {
                // This closes the last cursor if an exception left it open.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            database.close();
            return simSlots;
        }
    }

    /**
     * Returns the log entry together with its details split by group type 1 and 2, or null for a
     * non-positive or unknown ID.
     */
    @Nullable
    public static EventData getEntryWithDetails(long logId) {
        synchronized (LogDao.class) {
            if (logId <= 0) {
                return null;
            }

            SQLiteDatabase database = LogDbHelper.getInstance().getReadableDatabase();

            LogDao dao = new LogDao(database);
            // The ID is narrowed to int, so IDs above Integer.MAX_VALUE would wrap before the
            // lookup.
            LogRecord logRecord = dao.findById((int) logId);
            if (logRecord == null) {
                database.close();
                return null;
            }

            LogEntryDetailsTable logEntryDetailsTable = new LogEntryDetailsTable(database);

            ArrayList<EventDetail> networkDetails = logEntryDetailsTable.findByEventIdAndGroupType(logId, 1);
            ArrayList<EventDetail> deviceDetails = logEntryDetailsTable.findByEventIdAndGroupType(logId, 2);

            database.close();

            return new EventData(logRecord, networkDetails, deviceDetails);
        }
    }

    /**
     * Returns all detail rows for the entry, or an empty list for a non-positive ID.
     */
    @NonNull
    public static ArrayList<EventDetail> getDetailsByEvent(long logId) {
        synchronized (LogDao.class) {
            if (logId <= 0) {
                return new ArrayList<>();
            }

            SQLiteDatabase database = LogDbHelper.getInstance().getReadableDatabase();

            LogEntryDetailsTable table = new LogEntryDetailsTable(database);
            ArrayList<EventDetail> eventDetails = table.findByEventId(logId);

            database.close();
            return eventDetails;
        }
    }

    /**
     * Query log entries based on filters and sorting.
     *
     * Returns a list of log records along with total and filtered counts.
     * Optionally applies an ordering clause.
     *
     * @param filter SQL WHERE clause for filtering entries
     * @param limit SQL clause to count filtered results (optional)
     * @param orderBy SQL ORDER BY clause (optional)
     * @return an {@link EventData} object containing log records and counts
     */
    public static EventData queryEntries(
            @NonNull String filter,
            @Nullable String limit,
            @Nullable String orderBy
    ) {
        synchronized (LogDao.class) {
            // An empty filter returns an empty result with zero counts without opening the
            // database.
            if (filter.isEmpty()) {
                return new EventData(new ArrayList<>(), 0, 0);
            }

            SQLiteDatabase database = LogDbHelper.getInstance().getReadableDatabase();

            LogDao logDao = new LogDao(database);
            // The total is counted before filtering, so it covers every row in the table.
            long totalRows = logDao.countAll();

            if (orderBy != null && !orderBy.isEmpty()) {
                logDao.setOrderBy(orderBy);
            }

            ArrayList<LogRecord> result = logDao.query(filter);
            long rowsCount = result.size();

            // Without a limit clause the filtered count equals the number of rows returned.
            if (limit != null && !limit.isEmpty()) {
                rowsCount = logDao.count(limit);
            }

            database.close();

            return new EventData(result, rowsCount, totalRows);
        }
    }

    /**
     * Export log entries based on the given configuration.
     *
     * Builds a filtered SQL query using {@link #buildExportFilter(LogExportConfig)}
     * and returns matching records.
     *
     * @param config export configuration with selected events, SIM slots, and date range
     * @return list of {@link LogRecord} objects matching the selection
     */
    @NonNull
    public static ArrayList<LogRecord> exportEntries(@NonNull LogExportConfig config) {
        synchronized (LogDao.class) {
            String filter = buildExportFilter(config);

            if (filter == null || filter.isEmpty()) {
                return new ArrayList<>();
            }

            // The filter passes straight to query, so the order clause is appended to the WHERE
            // text.
            String queryWithSort = filter + " ORDER BY ID ASC";

            SQLiteDatabase database = LogDbHelper.getInstance().getReadableDatabase();

            LogDao logDao = new LogDao(database);
            ArrayList<LogRecord> records = logDao.query(queryWithSort);

            database.close();
            return records;
        }
    }

    /**
     * Calculate the number of log entries that match the given export configuration.
     *
     * Uses {@link #buildExportFilter(LogExportConfig)} to build the query and executes it via {@link BaseDao#count(String)}.
     *
     * @param config export configuration with selected events, SIM slots, and date range
     * @return number of matching log entries
     */
    public static long countExportEntries(@NonNull LogExportConfig config) {
        synchronized (LogDao.class) {
            String filter = buildExportFilter(config);
            // No selected events means nothing to count, so the database is not opened.
            if (filter == null || filter.isEmpty()) {
                return 0;
            }

            SQLiteDatabase database = LogDbHelper.getInstance().getReadableDatabase();
            LogDao logDao = new LogDao(database);
            long rowsCount = logDao.count(filter);

            database.close();
            return rowsCount;
        }
    }

    /**
     * Update the data field of an existing event detail record.
     *
     * The update is performed transactionally and identified by event ID,
     * group type, title resource, and icon resource.
     *
     * @param eventDetail the {@link EventDetail} object containing updated information
     */
    public static void updateEventDetails(EventDetail eventDetail) {
        synchronized (LogDao.class) {
            SQLiteDatabase database = LogDbHelper.getInstance().getWritableDatabase();

            // All four values must match; an update that matches no row rolls back and changes
            // nothing.
            String[] whereArgs = {
                    String.valueOf(eventDetail.eventId),
                    String.valueOf(eventDetail.category),
                    eventDetail.labelName,
                    eventDetail.iconName
            };

            if (database.isWriteAheadLoggingEnabled()) {
                database.beginTransactionNonExclusive();
            } else {
                database.beginTransaction();
            }

            // Only DATA is changed; the identifying columns stay as they are.
            ContentValues values = new ContentValues();
            values.put("DATA", eventDetail.value);

            int nCount = database.update(
                    "LOG_ENTRY_DETAILS",
                    values,
                    "EVENT_ID = ? AND GROUP_TYPE = ? AND TITLE_RESOURCE = ? AND ICON_RESOURCE = ?",
                    whereArgs
            );

            if (nCount > 0) {
                if (database.inTransaction()) {
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
                database.close();
                return;
            }

            if (database.inTransaction()) {
                database.endTransaction();
            }
            database.close();
        }
    }

    /**
     * Update the latitude and longitude of an existing log entry.
     *
     * The update is performed transactionally and applies only to the entry
     * identified by its unique ID.
     *
     * @param logId Unique identifier of the log entry to update.
     * @param lat Latitude to associate with the entry.
     * @param lon Longitude to associate with the entry.
     */
    public static void updateLocation(long logId, double lat, double lon) {
        synchronized (LogDao.class) {
            SQLiteDatabase database = LogDbHelper.getInstance().getWritableDatabase();

            String[] whereArgs = {
                    String.valueOf(logId)
            };

            if (database.isWriteAheadLoggingEnabled()) {
                database.beginTransactionNonExclusive();
            } else {
                database.beginTransaction();
            }

            ContentValues values = new ContentValues();
            values.put("ENTRY_LAT", lat);
            values.put("ENTRY_LON", lon);

            // When no row has this ID the transaction is ended without commit.
            int nCount = database.update(
                    "LOG",
                    values,
                    "ID = ?",
                    whereArgs
            );

            if (nCount > 0) {
                if (database.inTransaction()) {
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
                database.close();
                return;
            }

            if (database.inTransaction()) {
                database.endTransaction();
            }
            database.close();
        }
    }

    /**
     * Get the name of the primary key column in the log table.
     *
     * @return  the name of the primary key column.
     */
    @NonNull
    @Override
    protected String getPrimaryKeyColumn() {
        // Base queries such as findById use this column.
        return "ID";
    }

    /**
     * Get the list of column names for the log table.
     *
     * @return array of column names: ID, ENTRY_DATE_TIME, ENTRY_TYPE, MESSAGE, SIM_CARD_NUMBER, ENTRY_LAT, ENTRY_LON, ENTRY_VERSION.
     */
    @NonNull
    @Override
    protected String[] getColumnNames() {
        return new String[]{"ID", "ENTRY_DATE_TIME", "ENTRY_TYPE",
                "MESSAGE", "SIM_CARD_NUMBER", "ENTRY_LAT", "ENTRY_LON", "ENTRY_VERSION"};
    }

    /**
     * Generate the SQL statement to create the log table.
     *
     * The table includes columns for ID, date/time, entry type, message, SIM card number,
     * latitude, longitude, and entry version.
     *
     * @return SQL string for creating the log table.
     */
    @NonNull
    protected String getCreateTableSql() {
        // The doubled percent sign lets strftime receive "%s" after String.format runs; the column
        // default is the current time in epoch seconds.
        return String.format("CREATE TABLE %s " +
                        "(  %s INTEGER PRIMARY KEY NOT NULL DEFAULT (0), " +
                        " %s INTEGER NOT NULL DEFAULT (CAST(strftime('%%s', CURRENT_TIMESTAMP) AS LONG)), " +
                        " %s INTEGER NOT NULL DEFAULT (0), " +
                        " %s TEXT NOT NULL DEFAULT (''), " +
                        "  %s INTEGER NOT NULL DEFAULT (0), " +
                        " %s REAL NOT NULL DEFAULT(0), " +
                        " %s REAL NOT NULL DEFAULT(0), " +
                        " %s INTEGER NOT NULL DEFAULT(1) " +
                        " ) "
                , getTableName(), "ID", "ENTRY_DATE_TIME", "ENTRY_TYPE",
                "MESSAGE", "SIM_CARD_NUMBER", "ENTRY_LAT", "ENTRY_LON", "ENTRY_VERSION");
    }

    /**
     * Read a log entry from the database cursor and convert it to a LogRecord object.
     *
     * @param cursor Cursor positioned at the record to read.
     * @return LogRecord object containing the log entry data.
     */
    @NonNull
    @Override
    protected LogRecord readRecord(@NonNull Cursor cursor) {
        LogRecord logEntry = new LogRecord();

        // The indexes follow the order of getColumnNames, so the two lists must change together.
        logEntry.setId(cursor.getInt(0));
        logEntry.setDateTime(cursor.getLong(1));
        logEntry.setEntryType(cursor.getInt(2));
        logEntry.setMessage(cursor.getString(3));
        logEntry.setSimCardNumber(cursor.getInt(4));
        logEntry.setLatitude(cursor.getDouble(5));
        logEntry.setLongitude(cursor.getDouble(6));
        logEntry.setEntryVersion(cursor.getInt(7));

        return logEntry;
    }
}
