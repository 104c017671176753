/*
 * Data access for LOG_ENTRY_DETAILS through BaseDao: it supplies the CREATE TABLE text, column
 * list and key column, maps cursor rows to EventDetail, and looks rows up by event id, optionally
 * narrowed by group type.
 */
package app.log;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import dao.BaseDao;
import model.EventDetail;

public class LogEntryDetailsTable extends BaseDao {
    public LogEntryDetailsTable(final SQLiteDatabase database) {
        super("LOG_ENTRY_DETAILS", database);
    }


    protected String createTableSql() {
        // The six column names fill the %s slots after the table name in order and must stay
        // aligned with getColumnNames.
        return String.format("CREATE TABLE %s (  %s INTEGER PRIMARY KEY NOT NULL DEFAULT (0),  %s INTEGER NOT NULL DEFAULT (0),  %s TEXT NOT NULL DEFAULT(''),  %s TEXT NOT NULL DEFAULT(''),  %s TEXT NOT NULL DEFAULT(''),  %s INTEGER NOT NULL DEFAULT (0)  ) ", new Object[]{"LOG_ENTRY_DETAILS", "ID", "EVENT_ID", "ICON_RESOURCE", "TITLE_RESOURCE", "DATA", "GROUP_TYPE"});
    }

    public ArrayList findByEventId(final long eventId) {
        // The ids are numeric, so concatenating them into the WHERE clause needs no quoting.
        return query("EVENT_ID = " + eventId);
    }

    public ArrayList findByEventIdAndGroupType(final long eventId, final int groupType) {
        return query("EVENT_ID = " + eventId + " AND GROUP_TYPE = " + groupType);
    }


    @Override
    protected EventDetail readRecord(final Cursor cursor) {
        // Reads positions 0 to 5, assuming the cursor follows getColumnNames order; ICON_RESOURCE,
        // TITLE_RESOURCE, DATA and GROUP_TYPE land in iconName, labelName, value and category.
        final EventDetail eventDetail = new EventDetail();
        eventDetail.setId(cursor.getInt(0));
        eventDetail.eventId = cursor.getLong(1);
        eventDetail.iconName = cursor.getString(2);
        eventDetail.labelName = cursor.getString(3);
        eventDetail.value = cursor.getString(4);
        eventDetail.category = cursor.getInt(5);
        return eventDetail;
    }


    @Override
    protected String[] getColumnNames() {
        return new String[]{"ID", "EVENT_ID", "ICON_RESOURCE", "TITLE_RESOURCE", "DATA", "GROUP_TYPE"};
    }


    @Override
    protected String getPrimaryKeyColumn() {
        return "ID";
    }
}
