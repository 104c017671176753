/*
 * Decides whether text can be written under a content URI by creating a probe file there and
 * deleting it; a null URI, an unresolvable document, a failed create or any exception all give
 * false.
 */
package storage;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;
import app.files.FileUtils;

public class DocumentUriChecker implements UriWriteChecker {

    private final Context context;

    public DocumentUriChecker(Context context) {
        this.context = context;
    }

    @Override
    public boolean canWriteText(Uri uri) {
        if (uri == null)
            return false;

        try {
            DocumentFile df = FileUtils.getDocumentFile(context, uri);
            if (df == null)
                return false;

            // Probe write access by creating and removing a temporary file.
            df = df.createFile("text/plain", "test");
            // createFile returns null when the file cannot be made, which falls through to false.
            if (df != null) {
                df.delete();
                return true;
            }
        }
        catch (Exception ignored) {
        }

        return false;
    }
}
