/*
 * Reads a whole file into a String in a given charset, or in UTF-8 through the default-argument
 * bridge.
 */
package app.streams;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import kotlin.jvm.internal.Intrinsics;

abstract class FileTextKt {
    /**
     * Opens the file, reads all of it through TextStreamsKt.readText and closes the reader on both
     * the success and failure paths. On a read failure, close runs with that failure as cause, so
     * a close error is suppressed into it and the read error is the one that propagates. I/O
     * errors, including a missing file, are rethrown unchecked.
     */
    public static final String readText(File file, Charset charset) {
        try {
            Intrinsics.checkNotNullParameter(file, "<this>");
            Intrinsics.checkNotNullParameter(charset, "charset");
            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), charset);
            String text;
            try {
                text = TextStreamsKt.readText(inputStreamReader);
            } catch (Throwable cause) {
                try {
                    throw cause;
                } finally {
                    CloseableKt.closeFinally(inputStreamReader, cause);
                }
            }
            CloseableKt.closeFinally(inputStreamReader, null);
            return text;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Bit 1 in mask means no charset was passed, so UTF-8 replaces it. Example:
     * readText$default(f, null, 1, null) reads f as UTF-8. marker is not used.
     */
    public static String readText$default(File file, Charset charset, int mask, Object marker) {
        if ((mask & 1) != 0) {
            charset = kotlin.text.Charsets.UTF_8;
        }
        return readText(file, charset);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
