package quanovex.biz.noservice.db.types;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Calendar;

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
        INFO(1), SIGNAL_LOST(2), SIGNAL_LOW(6), SIGNAL_OFF_ON_START(7), DEVICE_WAKE_UP(8),
        DEVICE_POWER_OFF(9), SERVICE_STOP_LOW_BATTERY(10), SERVICE_STOP_OS_KILL(12);

        private final int code;

        EventType(int code) { this.code = code; }

        public int getCode() { return code; }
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
    }

    public static class SimSlot implements Serializable {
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

        /** The chosen custom days become the range. */
        public void applyCustomRange() {
            startTime = startMillis;
            endTime = endMillis;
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
    }

    public static class ExportFormat implements Serializable {
        public enum FileFormat { CSV, PDF, HTML, SQL }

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
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    /** A stored location is one other than 0, 0. */
    public boolean hasLocation() { return latitude != 0 || longitude != 0; }

    /** Rows are the same record when their ids are (the log list removes a returned copy). */
    @Override
    public boolean equals(Object other) {
        return other instanceof LogRecord && ((LogRecord) other).id == id;
    }

    @Override
    public int hashCode() { return id; }
}
