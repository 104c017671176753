/*
 * Immutable, parcelable description of a directory entry: a display name, a display path, the
 * backing File and a nested list of child entries of the same type. writeToParcel writes the four
 * fields in a fixed order. The Parcel constructor, reached through CREATOR, reads them back in
 * that same order and recurses into child entries through CREATOR. equals, hashCode and toString
 * cover all four fields.
 */
package quanovex.biz.noservice.dirpicker.data;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public final class DirectoryViewData implements Parcelable {
    private final String userVisibleName;
    private final String userVisiblePath;
    private final File file;
    /**
     * Child entries; writeTypedList and createTypedArrayList need every element to be a
     * DirectoryViewData.
     */
    private final List subDirs;
    public static final DirectoryViewDataCreator CREATOR = new DirectoryViewDataCreator(null);

    public DirectoryViewData(String userVisibleName, String userVisiblePath, File file, List subDirs) {
        this.userVisibleName = userVisibleName;
        this.userVisiblePath = userVisiblePath;
        this.file = file;
        this.subDirs = subDirs;
    }

    public final File getFile() {
        return this.file;
    }

    public final List getSubDirs() {
        return this.subDirs;
    }

    public final String getUserVisibleName() {
        return this.userVisibleName;
    }

    public final String getUserVisiblePath() {
        return this.userVisiblePath;
    }

    /**
     * True only when the name is exactly the empty string; a null name gives false.
     */
    public final boolean isUserVisibleNameEmpty() {
        return Intrinsics.areEqual("", this.userVisibleName);
    }

    public static final class DirectoryViewDataCreator implements Parcelable.Creator {
        /**
         * Public entry used to build CREATOR; it ignores its argument and only delegates to the
         * private constructor.
         */
        public DirectoryViewDataCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private DirectoryViewDataCreator() {
        }

        @Override // android.os.Parcelable.Creator
        public DirectoryViewData createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new DirectoryViewData(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public DirectoryViewData[] newArray(int size) {
            return new DirectoryViewData[size];
        }
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(this.userVisibleName);
        parcel.writeString(this.userVisiblePath);
        // The File goes in as a Serializable, so readFile must read it back with readSerializable.
        parcel.writeSerializable(this.file);
        parcel.writeTypedList(this.subDirs);
    }

    public DirectoryViewData(Parcel source) {
        // Java evaluates these arguments left to right, so the reads follow the write order in
        // writeToParcel: name, path, file, then the child list. Reordering either side alone would
        // mix up the fields.
        this(source.readString(), source.readString(), readFile(source), source.createTypedArrayList(CREATOR));
    }

    private static File readFile(Parcel parcel) {
        Serializable file;
        // From API 33 the typed overload names the expected class. Older releases read the value
        // untyped and keep it only if it is a File, otherwise null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            file = parcel.readSerializable(File.class.getClassLoader(), File.class);
        } else {
            Serializable serializable = parcel.readSerializable();
            file = serializable instanceof File ? (File) serializable : null;
        }
        return (File) file;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DirectoryViewData)) {
            return false;
        }
        DirectoryViewData viewData = (DirectoryViewData) other;
        return Intrinsics.areEqual(this.userVisibleName, viewData.userVisibleName) && Intrinsics.areEqual(this.userVisiblePath, viewData.userVisiblePath) && Intrinsics.areEqual(this.file, viewData.file) && Intrinsics.areEqual(this.subDirs, viewData.subDirs);
    }

    public int hashCode() {
        String name = this.userVisibleName;
        int subDirsHash = 0;
        // A 31-multiplier fold over the four fields, with 0 for any null: ((name*31 + path)*31 +
        // file)*31 + subDirs. For example, with only a name whose hash is 1, it gives 31, then
        // 961, then 29791.
        int hash1 = (name == null ? 0 : name.hashCode()) * 31;
        String path = this.userVisiblePath;
        int hash2 = (hash1 + (path == null ? 0 : path.hashCode())) * 31;
        File file = this.file;
        int hash3 = (hash2 + (file == null ? 0 : file.hashCode())) * 31;
        List list = this.subDirs;
        if (list != null) {
            subDirsHash = list.hashCode();
        }
        return hash3 + subDirsHash;
    }

    public String toString() {
        return "DirectoryViewData(userVisibleName=" + this.userVisibleName + ", userVisiblePath=" + this.userVisiblePath + ", file=" + this.file + ", subDirs=" + this.subDirs + ")";
    }
}
