/*
 * Closes a resource after a block has finished, without letting a failure in close hide the
 * block's own exception.
 */
package app.streams;

import kotlin.ExceptionsKt;

import java.io.Closeable;

public abstract class CloseableKt {
    /**
     * A null closeable does nothing. With no cause, any exception from close propagates, rethrown
     * unchecked. With a cause, an exception from close is attached to that cause through
     * addSuppressed and swallowed here, leaving the caller to throw the cause.
     */
    public static final void closeFinally(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable closeException) {
                        ExceptionsKt.addSuppressed(cause, closeException);
                    }
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
