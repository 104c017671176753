/*
 * Lazy sequence of the lines of a BufferedReader, read one at a time through readLine as the
 * iterator advances. hasNext reads ahead and caches one line, next hands that line out and clears
 * the cache, and a done flag stops reading once readLine returns null. Each iterator() call
 * returns a new iterator over the same reader; TextStreamsKt.lineSequence wraps the sequence in
 * constrainOnce so that a second iteration throws.
 */
package app.streams;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

import java.io.BufferedReader;
import java.util.Iterator;
import java.util.NoSuchElementException;

final class LinesSequence implements Sequence {

    private final BufferedReader reader;

    public LinesSequence(BufferedReader reader) {
        Intrinsics.checkNotNullParameter(reader, "reader");
        this.reader = reader;
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {

            private boolean done;

            private String nextValue;

            @Override
            public String next() {
                // Fills the cache if the caller skipped hasNext; at end of input it throws
                // NoSuchElementException.
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                String str = this.nextValue;
                this.nextValue = null;
                Intrinsics.checkNotNull(str);
                return str;
            }

            @Override
            public boolean hasNext() {
                try {
                    // Reads only when nothing is cached and the end has not been seen, so repeated
                    // hasNext calls consume no extra lines and the reader is not read again after
                    // the end.
                    if (this.nextValue == null && !this.done && (this.nextValue = reader.readLine()) == null) {
                        this.done = true;
                    }
                    return this.nextValue != null;
                } catch (Throwable e) {
                    // An IOException from readLine leaves hasNext unchecked.
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
