package quanovex.biz.noservice.db.types;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import quanovex.biz.noservice.R;

/**
 * One row of the LOG table, with the types the export selection is made of.
 */
public class LogRecord implements Serializable {
    private int id;
    private long dateTime; // epoch seconds, as stored
    private int entryType;
    private String message;
    private int simCardNumber;
    private double latitude;
    private double longitude;
    private int entryVersion;

    public void setId(int id) { this.id = id; }
    public void setDateTime(long dateTime) { this.dateTime = dateTime; }
    public void setEntryType(int entryType) { this.entryType = entryType; }
    public void setMessage(String message) { this.message = message; }
    public void setSimCardNumber(int simCardNumber) { this.simCardNumber = simCardNumber; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public void setEntryVersion(int entryVersion) { this.entryVersion = entryVersion; }

    public long getId() { return id; }
    public int getEventType() { return entryType; }
    public String getMessage() { return message; }
    /** The stored seconds as milliseconds. */
    public long getTimestamp() { return dateTime * 1000L; }

    /** The ENTRY_TYPE codes. */
    public enum EventType {
        INFO(1, R.string.event_type_info), SIGNAL_LOST(2, R.string.event_type_signal_lost),
        SIGNAL_LOW(6, R.string.event_type_signal_low), SIGNAL_OFF_ON_START(7, R.string.event_type_signal_lost),
        DEVICE_WAKE_UP(8, R.string.event_type_wake_up), DEVICE_POWER_OFF(9, R.string.event_type_power_off),
        SERVICE_STOP_LOW_BATTERY(10, R.string.event_type_low_battery),
        SERVICE_STOP_OS_KILL(12, R.string.event_type_os_kill);

        private final int code;
        private final int titleRes;

        EventType(int code, int titleRes) {
            this.code = code;
            this.titleRes = titleRes;
        }

        public int getCode() { return code; }
        /** The event's name; the OS-kill one takes the app name as its argument. */
        public int getTitleRes() { return titleRes; }
    }

    public static class ExportEvent implements Serializable {
        private final EventType eventType;
        private boolean selected;

        public ExportEvent(EventType eventType) { this.eventType = eventType; }

        public EventType getEventType() { return eventType; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }

        public String toJson() {
            try {
                return new JSONObject().put("type", eventType.name()).put("selected", selected).toString();
            } catch (JSONException e) {
                return null;
            }
        }

        public static ExportEvent fromJson(String json) {
            try {
                JSONObject o = new JSONObject(json);
                ExportEvent event = new ExportEvent(EventType.valueOf(o.getString("type")));
                event.selected = o.optBoolean("selected");
                return event;
            } catch (JSONException | IllegalArgumentException e) {
                return null;
            }
        }

        /** The events the export offers; SIGNAL_OFF_ON_START goes with SIGNAL_LOST. */
        public static ArrayList<ExportEvent> getAll() {
            ArrayList<ExportEvent> events = new ArrayList<>();
            for (EventType type : EventType.values()) {
                if (type != EventType.SIGNAL_OFF_ON_START) events.add(new ExportEvent(type));
            }
            return events;
        }
    }

    public static class SimSlot implements Serializable, Parcelable {
        private final int simCardNumber;
        private final int count;
        private boolean selected;

        public SimSlot(int simCardNumber, int count) {
            this.simCardNumber = simCardNumber;
            this.count = count;
        }

        public int getSimCardNumber() { return simCardNumber; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }

        public String toJson() {
            try {
                return new JSONObject().put("sim", simCardNumber).put("count", count).put("selected", selected).toString();
            } catch (JSONException e) {
                return null;
            }
        }

        public static SimSlot fromJson(String json) {
            try {
                JSONObject o = new JSONObject(json);
                SimSlot slot = new SimSlot(o.getInt("sim"), o.optInt("count"));
                slot.selected = o.optBoolean("selected");
                return slot;
            } catch (JSONException e) {
                return null;
            }
        }

        public int getRecordsCount() { return count; }
        /** The slot as the user counts SIMs, from 1. */
        public int getSimNumber() { return simCardNumber + 1; }

        protected SimSlot(Parcel source) {
            simCardNumber = source.readInt();
            count = source.readInt();
            selected = source.readByte() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(simCardNumber);
            dest.writeInt(count);
            dest.writeByte((byte) (selected ? 1 : 0));
        }

        @Override
        public int describeContents() { return 0; }

        public static final Creator<SimSlot> CREATOR = new Creator<SimSlot>() {
            @Override
            public SimSlot createFromParcel(Parcel source) { return new SimSlot(source); }

            @Override
            public SimSlot[] newArray(int size) { return new SimSlot[size]; }
        };
    }

    /** A date range; relative ranges are worked out again from the current time. */
    public static class DateRangeFilter implements Serializable {
        public enum Type { ALL, TODAY, LAST_WEEK, LAST_MONTH, CUSTOM }

        private final Type type;
        private boolean selected;
        private long startMillis;
        private long endMillis;
        private long startTime;
        private long endTime;

        public DateRangeFilter(Type type) { this.type = type; }

        public Type getType() { return type; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }
        public long getStartTime() { return startTime; }
        public long getEndTime() { return endTime; }

        public boolean needsRecalculation() {
            return type != Type.ALL && type != Type.CUSTOM;
        }

        public void recalculate() {
            Calendar calendar = Calendar.getInstance();
            endTime = calendar.getTimeInMillis();
            if (type == Type.TODAY) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            } else if (type == Type.LAST_WEEK) {
                calendar.add(Calendar.DAY_OF_YEAR, -7);
            } else if (type == Type.LAST_MONTH) {
                calendar.add(Calendar.MONTH, -1);
            }
            startTime = calendar.getTimeInMillis();
        }

        /** The chosen custom days become the range, the last day included to its end. */
        public void applyCustomRange() {
            startTime = startMillis;
            endTime = endMillis + TimeUnit.DAYS.toMillis(1) - 1;
        }

        public String toJson() {
            try {
                return new JSONObject().put("type", type.name()).put("selected", selected)
                        .put("start", startMillis).put("end", endMillis).toString();
            } catch (JSONException e) {
                return null;
            }
        }

        public static DateRangeFilter fromJson(String json) {
            try {
                JSONObject o = new JSONObject(json);
                DateRangeFilter filter = new DateRangeFilter(Type.valueOf(o.getString("type")));
                filter.selected = o.optBoolean("selected");
                filter.startMillis = o.optLong("start");
                filter.endMillis = o.optLong("end");
                return filter;
            } catch (JSONException | IllegalArgumentException e) {
                return null;
            }
        }

        public static ArrayList<DateRangeFilter> getAll() {
            ArrayList<DateRangeFilter> filters = new ArrayList<>();
            for (Type type : Type.values()) filters.add(new DateRangeFilter(type));
            return filters;
        }

        public String getName() { return type.name(); }
        public long getStartMillis() { return startMillis; }
        public long getEndMillis() { return endMillis; }
        public void setStartMillis(long startMillis) { this.startMillis = startMillis; }
        public void setEndMillis(long endMillis) { this.endMillis = endMillis; }
        /** Unset days are stored as -1 (or 0 before any choice). */
        public boolean isCustomRangeSet() { return startMillis > 0 && endMillis > 0; }
    }

    public static class ExportFormat implements Serializable {
        public enum FileFormat {
            CSV("text/csv", R.string.format_csv, R.drawable.i_format_csv, R.string.format_csv_description),
            PDF("application/pdf", R.string.format_pdf, R.drawable.i_format_pdf, R.string.format_pdf_description),
            HTML("text/html", R.string.format_html, R.drawable.i_format_html, R.string.format_html_description),
            SQL("application/vnd.sqlite3", R.string.format_sql, R.drawable.i_format_sql, R.string.format_sql_description);

            private final String mimeType;
            private final int nameResId;
            private final int iconResId;
            private final int descriptionResId;

            FileFormat(String mimeType, int nameResId, int iconResId, int descriptionResId) {
                this.mimeType = mimeType;
                this.nameResId = nameResId;
                this.iconResId = iconResId;
                this.descriptionResId = descriptionResId;
            }

            public String getMimeType() { return mimeType; }
            public int getNameResId() { return nameResId; }
            public int getIconResId() { return iconResId; }
            public int getDescriptionResId() { return descriptionResId; }
        }

        private final FileFormat type;
        private boolean selected;

        public ExportFormat(FileFormat type) { this.type = type; }

        public FileFormat getType() { return type; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }

        public String toJson() {
            try {
                return new JSONObject().put("format", type.ordinal()).put("selected", selected).toString();
            } catch (JSONException e) {
                return null;
            }
        }

        public static ExportFormat fromJson(String json) {
            try {
                JSONObject o = new JSONObject(json);
                ExportFormat format = new ExportFormat(FileFormat.values()[o.getInt("format")]);
                format.selected = o.optBoolean("selected");
                return format;
            } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                return null;
            }
        }

        public static ArrayList<ExportFormat> getAll() {
            ArrayList<ExportFormat> formats = new ArrayList<>();
            for (FileFormat type : FileFormat.values()) formats.add(new ExportFormat(type));
            return formats;
        }
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    /** Rows are the same record when their ids are (the log list removes a returned copy). */
    @Override
    public boolean equals(Object other) {
        return other instanceof LogRecord && ((LogRecord) other).id == id;
    }

    @Override
    public int hashCode() { return id; }

    /** A stored position; 0, 0 is what a row without one holds. */
    public boolean hasFineLocation() { return latitude != 0 || longitude != 0; }
    /** The LOG table keeps no signal level: 100 is the export's "no level" value. */
    public int getSignalLevel() { return 100; }
    public String getFormattedDate(DateFormat dateFormat) { return dateFormat.format(new Date(getTimestamp())); }
}
