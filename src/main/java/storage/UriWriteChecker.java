package storage;

import android.net.Uri;

/**
 * Reports whether text can be written at a Uri.
 */
public interface UriWriteChecker {

    boolean canWriteText(Uri uri);
}
