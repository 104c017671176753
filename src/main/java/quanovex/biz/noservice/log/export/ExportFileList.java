/*
 * Keeps the list of exported log files, with an optional uuid, and stores it in the default
 * SharedPreferences as one JSON string under a fixed key. save builds that string with toJson:
 * "uuid" when it is set, plus a "files" array holding each entry's own JSON text as a string
 * element. Companion.load reads the same key and parse rebuilds the list from it, and
 * clearPersisted deletes the key. The contains, indexOf, lastIndexOf and remove overrides answer
 * for any argument that is not a LogExportFile before the ArrayList lookup runs.
 */
package quanovex.biz.noservice.log.export;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ExportFileList extends ArrayList<LogExportFile> {
    public static final Companion Companion = new Companion(null);
    /**
     * Null until set, and a null uuid is left out of the JSON, so it reads back as null.
     */
    private String uuid;

    @Override // java.util.AbstractList, java.util.List, java.util.Collection
    public final boolean contains(Object obj) {
        // A null argument or one of another type gives false at once, so ArrayList.contains only
        // ever sees LogExportFile values.
        if (!(obj instanceof LogExportFile)) {
            return false;
        }
        return containsFile((LogExportFile) obj);
    }

    @Override // java.util.ArrayList, java.util.AbstractList, java.util.List
    public final int indexOf(Object obj) {
        if (!(obj instanceof LogExportFile)) {
            return -1;
        }
        return indexOfFile((LogExportFile) obj);
    }

    @Override // java.util.ArrayList, java.util.AbstractList, java.util.List
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof LogExportFile)) {
            return -1;
        }
        return lastIndexOfFile((LogExportFile) obj);
    }

    @Override // java.util.ArrayList, java.util.AbstractCollection, java.util.Collection, java.util.List
    public final boolean remove(Object obj) {
        if (!(obj instanceof LogExportFile)) {
            return false;
        }
        return removeFile((LogExportFile) obj);
    }

    /**
     * Matching goes through LogExportFile.equals, which compares fileType, fileName and uri, so
     * two separately built entries with equal fields count as the same file.
     */
    public boolean containsFile(LogExportFile logExportFile) {
        return super.contains(logExportFile);
    }

    public int baseSize() {
        return super.size();
    }

    public int indexOfFile(LogExportFile logExportFile) {
        return super.indexOf(logExportFile);
    }

    public int lastIndexOfFile(LogExportFile logExportFile) {
        return super.lastIndexOf(logExportFile);
    }

    public boolean removeFile(LogExportFile logExportFile) {
        return super.remove(logExportFile);
    }

    @Override // java.util.AbstractList, java.util.List, java.util.Collection
    public final int size() {
        return baseSize();
    }

    public final String getUuid() {
        return this.uuid;
    }

    public final void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * JSONException from put is rethrown unchecked through sneakyThrow, so save does not need to
     * declare it.
     */
    private final String toJson() {
        try {
            JSONObject json = new JSONObject();
            String str = this.uuid;
            if (str != null) {
                json.put("uuid", str);
            }
            JSONArray jSONArray = new JSONArray();
            Iterator<LogExportFile> it = iterator();
            Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
            while (it.hasNext()) {
                LogExportFile next = it.next();
                Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                // The element is the file's JSON text as a string, not a nested object, which is
                // why parse reads elements back with getString.
                jSONArray.put(next.toJson());
            }
            json.put("files", jSONArray);
            String string = json.toString();
            Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
            return string;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the
        // RuntimeException return type lets callers write "throw sneakyThrow(...)" so the compiler
        // sees the path end.
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final ExportFileList load(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // If nothing has been saved the lookup returns null, and parse turns that into an
            // empty list.
            return parse(PreferenceManager.getDefaultSharedPreferences(context).getString("com.sylevel.log.export.files.persist", null));
        }

        public final void clearPersisted(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.remove("com.sylevel.log.export.files.persist");
            editor.apply();
        }

        public final ExportFileList parse(String data) {
            try {
                ExportFileList exportFileList = new ExportFileList();
                // Null input gives an empty list with no uuid rather than null, so load never
                // returns null.
                if (data == null) {
                    return exportFileList;
                }
                // Malformed JSON, or a "files" value that is not an array, throws JSONException,
                // which sneakyThrow passes on unchecked to the caller.
                JSONObject json = new JSONObject(data);
                if (json.has("uuid")) {
                    exportFileList.setUuid(json.getString("uuid"));
                }
                if (json.has("files")) {
                    JSONArray jSONArray = json.getJSONArray("files");
                    int length = jSONArray.length();
                    for (int i = 0; i < length; i++) {
                        LogExportFile file = LogExportFile.CREATOR.fromJson(jSONArray.getString(i));
                        // An element for which fromJson returns null is skipped instead of being
                        // added.
                        if (file != null) {
                            exportFileList.add(file);
                        }
                    }
                }
                return exportFileList;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }
    }

    /**
     * Replaces whatever was stored before under the key, so call it after the list and uuid have
     * been changed.
     */
    public final void save(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("com.sylevel.log.export.files.persist", toJson());
        editor.apply();
    }
}
