/*
 * Describes one exported log file by its format, an optional file name and an optional Uri, and
 * converts it to and from JSON and a Parcel. Both forms store the format as its FileFormat ordinal
 * and read it back with values()[index], so changing the order of the FileFormat constants changes
 * how stored data reads back. equals and hashCode use all three fields, which is what
 * ExportFileList relies on for its lookups.
 */
package quanovex.biz.noservice.log.export;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

import quanovex.biz.noservice.db.types.LogRecord;

public final class LogExportFile implements Parcelable {
    public static final FileCreator CREATOR = new FileCreator(null);
    /**
     * Never null, since the constructor checks it; fileName and uri may be null.
     */
    private final LogRecord.ExportFormat.FileFormat fileType;
    private final String fileName;
    private final Uri uri;

    public LogExportFile(LogRecord.ExportFormat.FileFormat fileType, String fileName, Uri uri) {
        Intrinsics.checkNotNullParameter(fileType, "fileType");
        this.fileType = fileType;
        this.fileName = fileName;
        this.uri = uri;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final LogRecord.ExportFormat.FileFormat getFileType() {
        return this.fileType;
    }

    public final Uri getUri() {
        return this.uri;
    }

    public final String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Stored as a position, for example ordinal 2 reads back as values()[2]; an index beyond
        // the enum's size throws ArrayIndexOutOfBoundsException in fromJson.
        json.put("file_type", this.fileType.ordinal());
        json.put("file_name", this.fileName);
        Uri uri = this.uri;
        json.put("uri", uri != null ? uri.toString() : null);
        String string = json.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The write order int, String, Uri must match the read order in the Parcel constructor
        // below.
        parcel.writeInt(this.fileType.ordinal());
        parcel.writeString(this.fileName);
        parcel.writeParcelable(this.uri, flags);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LogExportFile)) {
            return false;
        }
        LogExportFile logExportFile = (LogExportFile) other;
        if (this.fileType != logExportFile.fileType) {
            return false;
        }
        return Intrinsics.areEqual(this.fileName, logExportFile.fileName) && Intrinsics.areEqual(this.uri, logExportFile.uri);
    }

    public int hashCode() {
        // Each null field adds 0: for example a null name and null uri give fileType.hashCode() *
        // 31 * 31, which stays consistent with equals.
        int typeHash = this.fileType.hashCode() * 31;
        String name = this.fileName;
        int nameHash = (typeHash + (name == null ? 0 : name.hashCode())) * 31;
        Uri uri = this.uri;
        return nameHash + (uri != null ? uri.hashCode() : 0);
    }

    public String toString() {
        return "LogExportFile(fileType=" + this.fileType + ", fileName=" + this.fileName + ", uri=" + this.uri + ")";
    }

    public static final class FileCreator implements Parcelable.Creator<LogExportFile> {
        private FileCreator() {
        }

        public FileCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override // android.os.Parcelable.Creator
        public LogExportFile createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new LogExportFile(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public LogExportFile[] newArray(int size) {
            return new LogExportFile[size];
        }

        /**
         * Returns null only for null input. A missing "uri" or "file_name" key, which toJson
         * leaves out for a null value, reads back as null.
         */
        public final LogExportFile fromJson(String data) throws JSONException {
            if (data == null) {
                return null;
            }
            JSONObject json = new JSONObject(data);
            // A missing or non-numeric "file_type" throws JSONException from getInt.
            return new LogExportFile(LogRecord.ExportFormat.FileFormat.values()[json.getInt("file_type")], json.optString("file_name", null), json.has("uri") ? Uri.parse(json.getString("uri")) : null);
        }
    }

    public LogExportFile(Parcel parcel) {
        // Reads the fields in the same order writeToParcel wrote them; the Uri class loader is
        // passed so the Uri parcelable can be rebuilt.
        this(LogRecord.ExportFormat.FileFormat.values()[parcel.readInt()], parcel.readString(), (Uri) parcel.readParcelable(Uri.class.getClassLoader()));
    }
}
