/*
 * Character-stream helpers that copy a Reader into a Writer, read a Reader fully into a String, or
 * run an action for each line through a lazy line sequence. readText is built on copyTo, and
 * forEachLine is built on lineSequence and CloseableKt.closeFinally. copyTo and the line iterator
 * rethrow I/O errors unchecked.
 */
package app.streams;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;

public abstract class TextStreamsKt {
    /**
     * Runs the same chunk loop as StreamUtils.copyTo, but for chars, and returns the char count;
     * neither side is closed.
     */
    public static final long copyTo(Reader reader, Writer out, int bufferSize) {
        try {
            Intrinsics.checkNotNullParameter(reader, "<this>");
            Intrinsics.checkNotNullParameter(out, "out");
            char[] buffer = new char[bufferSize];
            int charsRead = reader.read(buffer);
            long copied = 0;
            while (charsRead >= 0) {
                out.write(buffer, 0, charsRead);
                copied += charsRead;
                charsRead = reader.read(buffer);
            }
            return copied;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static long copyTo$default(Reader reader, Writer writer, int bufferSize, int mask, Object marker) {
        if ((mask & 2) != 0) {
            bufferSize = kotlin.io.ConstantsKt.DEFAULT_BUFFER_SIZE;
        }
        return copyTo(reader, writer, bufferSize);
    }

    /**
     * A BufferedReader is used as it is, and any other reader is wrapped so that readLine is
     * available. The reader is closed after the last line or on failure, with a close error
     * suppressed into the failure. Example: an exception thrown by action propagates after the
     * close.
     */
    public static final void forEachLine(Reader reader, Function1 action) {
        Intrinsics.checkNotNullParameter(reader, "<this>");
        Intrinsics.checkNotNullParameter(action, "action");
        BufferedReader bufferedReader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader, kotlin.io.ConstantsKt.DEFAULT_BUFFER_SIZE);
        try {
            Iterator<String> it = lineSequence(bufferedReader).iterator();
            while (it.hasNext()) {
                action.invoke(it.next());
            }
        } catch (Throwable cause) {
            try {
                throw cause;
            } finally {
                CloseableKt.closeFinally(bufferedReader, cause);
            }
        }
        CloseableKt.closeFinally(bufferedReader, null);
    }

    /**
     * constrainOnce makes a second iterator() call throw IllegalStateException, because both
     * iterators would read from the one reader.
     */
    public static final Sequence<String> lineSequence(BufferedReader bufferedReader) {
        Intrinsics.checkNotNullParameter(bufferedReader, "<this>");
        return kotlin.sequences.SequencesKt.constrainOnce(new LinesSequence(bufferedReader));
    }

    public static final String readText(Reader reader) {
        Intrinsics.checkNotNullParameter(reader, "<this>");
        StringWriter stringWriter = new StringWriter();
        // Mask 2 marks bufferSize as omitted, so the 0 passed here is replaced by
        // DEFAULT_BUFFER_SIZE and never used as a buffer length. The reader is not closed.
        copyTo$default(reader, stringWriter, 0, 2, null);
        String string = stringWriter.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
