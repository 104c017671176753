/*
 * Copies all bytes from an InputStream to an OutputStream in chunks and returns the byte count;
 * neither stream is closed.
 */
package app.streams;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamUtils {
    public static final long copyTo(InputStream inputStream, OutputStream out, int bufferSize) throws IOException {
        Intrinsics.checkNotNullParameter(inputStream, "<this>");
        Intrinsics.checkNotNullParameter(out, "out");
        byte[] buffer = new byte[bufferSize];
        // Reads until read returns -1. Example: 10000 bytes with a 4096-byte buffer are written as
        // 4096, 4096 and 1808, and 10000 is returned.
        int bytesRead = inputStream.read(buffer);
        long copied = 0;
        while (bytesRead >= 0) {
            out.write(buffer, 0, bytesRead);
            copied += bytesRead;
            bytesRead = inputStream.read(buffer);
        }
        return copied;
    }

    /**
     * Bit value 2 in mask means bufferSize was omitted, so DEFAULT_BUFFER_SIZE replaces it; marker
     * is not used.
     */
    public static long copyTo$default(InputStream inputStream, OutputStream outputStream, int bufferSize, int mask, Object marker) throws IOException {
        if ((mask & 2) != 0) {
            bufferSize = kotlin.io.ConstantsKt.DEFAULT_BUFFER_SIZE;
        }
        return copyTo(inputStream, outputStream, bufferSize);
    }
}
