/*
 * Resolves file: and content Uris to DocumentFile objects, then derives display names, storage
 * types and free space from them; it also measures paths, builds FileProvider Uris and writes
 * bitmaps. Resolution splits on platform version: below Android Q, and for any file: Uri, only
 * file: Uris are resolved, from their path. From Q on, other Uris go through the Storage Access
 * Framework. getDisplayName and getStorageType both build on getDocumentFile. Several helpers
 * report failure as null, Unknown or -1 rather than throwing.
 */
package app.files;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.system.Os;
import android.system.StructStatVfs;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import app.res.Labels;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class FileUtils {
    /**
     * Storage kinds returned by getStorageType; each carries the string resource id that
     * getDisplayName shows for it.
     */
    public enum StorageType {
        Unknown(Labels.UNKNOWN),
        InternalStorage(Labels.INTERNAL),
        ExternalStorage(Labels.EXTERNAL);

        private StorageType(int labelRes) {
            this.labelRes = labelRes;
        }

        private int labelRes;
    }

    public enum SizeUnit {
        Kilobytes,
        Megabytes,
        Gigabytes
    }

    /**
     * Integer division at each step truncates the result: 1536 bytes gives 1 kilobyte, and 1048575
     * bytes gives 0 megabytes. A null unit throws at the switch.
     */
    public static long convertBytes(long bytes, SizeUnit unit) {
        switch (unit) {
            case Kilobytes:
                return (bytes / 1024);
            case Megabytes:
                return (bytes / 1024) / 1024;
            case Gigabytes:
                return ((bytes / 1024) / 1024) / 1024;
            default:
                return 0;
        }
    }

    /**
     * True when some installed activity handles ACTION_OPEN_DOCUMENT_TREE, so a folder picker can
     * be launched.
     */
    public static boolean canOpenDocumentTree(Context context) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        ComponentName activity = intent.resolveActivity(context.getPackageManager());

        return activity != null;
    }

    /**
     * Below Android Q a content Uri yields null, because only file: Uris are turned into a
     * DocumentFile, and only from their path. From Q on, any non-file Uri is treated as a document
     * tree, unlike getDocumentFileCompat.
     */
    public static DocumentFile getDocumentFile(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || isFileUri(uri)) {
            String path = uri.getPath();
            String scheme = uri.getScheme();

            DocumentFile documentFile;

            if (path != null && scheme != null && scheme.equals("file")) {
                documentFile = DocumentFile.fromFile(new File(path));
            } else {
                documentFile = null;
            }

            return documentFile;
        } else {
            return DocumentFile.fromTreeUri(context, uri);
        }
    }

    /**
     * Tries three sources in order. A file: Uri gives its raw path. A tree root recognised as
     * internal or external storage gives a storage label. Otherwise the document's own name is
     * used, falling back to the last path segment when that name is null or empty. Returns null
     * when no DocumentFile can be built.
     */
    public static String getDisplayName(Context context, Uri uri) {
        if (FileUtils.isFileUri(uri)) {
            return FileUtils.getFilePath(uri);
        }

        StorageType storageType = getStorageType(context, uri);

        if (storageType != StorageType.Unknown) {
            return context.getString(storageType.labelRes);
        }

        DocumentFile documentFile = FileUtils.getDocumentFile(context, uri);

        if (documentFile == null) {
            return null;
        }

        String name = documentFile.getName();

        if (name == null || name.isEmpty()) {
            return uri.getLastPathSegment();
        }

        return name;
    }

    /**
     * Returns null unless the scheme is exactly file and the path is non-empty. Passing the path
     * through File normalises it, for example by dropping a trailing slash.
     */
    public static String getFilePath(Uri uri) {
        String scheme = uri.getScheme();
        String path = uri.getPath();

        if (scheme == null ||
                scheme.isEmpty() ||
                !scheme.equals("file") ||
                path == null ||
                path.isEmpty()) {
            return null;
        }

        return new File(path).getPath();
    }

    /**
     * Returns free bytes on the volume holding the Uri, or -1. A file: Uri is measured with StatFs
     * on its path. From Q on, other Uris are opened read-only and queried with fstatvfs. Below Q a
     * content Uri already fails in getDocumentFile.
     */
    public static long getAvailableSpace(Context context, Uri uri) {
        DocumentFile documentFile = getDocumentFile(context, uri);

        if (documentFile == null) {
            return -1;
        }

        String scheme = uri.getScheme();

        if (scheme == null) {
            return -1;
        }

        if (scheme.equals("file")) {
            if (uri.getPath() != null) {
                File path = new File(uri.getPath());

                return getAvailableBytes(path.getPath());
            }

            return -1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try (ParcelFileDescriptor file = context.getContentResolver().openFileDescriptor(
                        documentFile.getUri(),
                        "r")) {

                if (file == null) {
                    return -1;
                }

                FileDescriptor fileDescriptor = file.getFileDescriptor();
                StructStatVfs stat = Os.fstatvfs(fileDescriptor);
                // Blocks available to unprivileged callers times the block size: for example,
                // 1000000 blocks of 4096 bytes give 4096000000 bytes.
                return stat.f_bavail * stat.f_bsize;
            } catch (Exception ex) {
                return -1;
            }
        }

        return -1;
    }

    /**
     * Unlike getAvailableSpace, this has no -1 fallback: StatFs throws IllegalArgumentException
     * for a path it cannot stat.
     */
    public static long getAvailableBytes(String path) {
        StatFs statfs = new StatFs(path);

        return statfs.getAvailableBytes();
    }

    /**
     * Handles file: Uris the same way as getDocumentFile. From Q on, it wraps other Uris as single
     * documents, so it fits individually picked files rather than folder trees.
     */
    public static DocumentFile getDocumentFileCompat(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || isFileUri(uri)) {
            String path = uri.getPath();
            String scheme = uri.getScheme();

            if (path == null || scheme == null || !scheme.equals("file")) {
                return null;
            }

            return DocumentFile.fromFile(new File(path));
        } else {
            return DocumentFile.fromSingleUri(context, uri);
        }
    }

    /**
     * Classifies a tree Uri by its last path segment. A segment ending in primary: means internal
     * storage. For a segment like 1234-ABCD:, the text before the first colon is the volume id.
     * Only when the segment ends right after that colon, which marks the tree root, is the id
     * looked for in the app's external files directory paths; a match means external storage. A
     * subfolder such as 1234-ABCD:Music gives Unknown.
     */
    public static StorageType getStorageType(Context context, Uri uri) {
        DocumentFile documentFile = FileUtils.getDocumentFile(context, uri);

        if (documentFile == null) {
            return StorageType.Unknown;
        }

        String lastPathSegment = documentFile.getUri().getLastPathSegment();
        if (lastPathSegment == null) {
            return StorageType.Unknown;
        }

        if (lastPathSegment.endsWith("primary:")) {
            return StorageType.InternalStorage;
        }

        if (lastPathSegment.indexOf(":") != -1) {
            int firstColonIndex = lastPathSegment.indexOf(":");
            String storageId = lastPathSegment.substring(0, firstColonIndex);

            if (!storageId.isEmpty() &&
                    lastPathSegment.endsWith(storageId + ":")) {

                for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
                    String dirPath = dir.getPath();

                    if (dirPath.contains(storageId)) {
                        return StorageType.ExternalStorage;
                    }
                }
            }
        }

        return StorageType.Unknown;
    }

    /**
     * FileProvider.getUriForFile throws IllegalArgumentException when no provider is declared with
     * this authority, or when the file lies outside the provider's configured paths.
     */
    public static Uri getFileUri(Context context, String path) {
        String authority = context.getPackageName() + ".provider";
        File file = new File(path);

        return FileProvider.getUriForFile(context, authority, file);
    }

    public static boolean isFileUri(Uri uri) {
        String scheme = uri.getScheme();

        return scheme != null && scheme.equals("file");
    }

    /**
     * Integer percentage of the cache volume that is still usable: 5 GB free of 64 GB gives 7,
     * which is under 10 and so counts as low. getTotalSpace returns 0 for a path it cannot
     * measure, and that makes the division throw ArithmeticException.
     */
    public static boolean isLowStorage(Context context) {
        File cacheDir = context.getCacheDir();
        long usableSpace = cacheDir.getUsableSpace();
        long totalSpace = cacheDir.getTotalSpace();

        long percentage = (usableSpace * 100) / totalSpace;

        return percentage < 10;
    }

    /**
     * Creates the public Documents directory and its parents when absent; the same File is
     * returned in either case.
     */
    public static File getDocumentsDirectory() {
        File documents = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS);
        boolean exists = documents.exists();

        if (exists) {
            return documents;
        }

        documents.mkdirs();

        return documents;
    }

    /**
     * Creates the file when it is missing, then writes the bitmap at quality 100, a value lossless
     * formats such as PNG ignore. An existing file is overwritten. When createNewFile returns
     * false, nothing is written and no exception is raised.
     */
    public static void saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        File file = new File(path);
        boolean isFileReady;

        if (file.exists()) {
            isFileReady = true;
        } else {
            isFileReady = file.createNewFile();
        }

        if (isFileReady) {
            try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
                bitmap.compress(format, 100, fileOutputStream);
            }
        }
    }
}
