package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Contains utility methods related to formatting time.
 */
public abstract class TimeFormatter {
    /**
     * SimpleDateFormat is not thread-safe, so formatTimestamp is synchronized on the class while
     * it uses this shared instance.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ROOT);

    @SuppressWarnings("unused")
    private static final SimpleDateFormat timestampNoMillisFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.ROOT);

    /**
     * Reused by formatDuration under its own lock; 33 chars fits the longest duration string plus
     * sign.
     */
    private static final StringBuilder sharedBuilder = new StringBuilder(33);

    /**
     * Generates a timestamp string from an epoch time based on the current time zone, specified in milliseconds.
     * Returns e.g. 06-17 16:51:30.025.
     */
    public static synchronized String formatTimestamp(long epochTimeInMillis) {
        // Negative epoch values are printed as the raw number instead of a date before 1970.
        return epochTimeInMillis >= 0 ? timestampFormat.format(new Date(epochTimeInMillis)) : Long.toString(epochTimeInMillis);
    }

    /**
     * Formats a duration, specified in milliseconds.
     * Returns e.g. 2s, 2h15m, 7d, 7d22h33m1s.
     */
    public static String formatDuration(long durationInMillis) {
        // The lock keeps two threads from interleaving appends into the shared builder.
        synchronized (sharedBuilder) {
            sharedBuilder.setLength(0);
            appendDuration(durationInMillis, sharedBuilder);
            return sharedBuilder.toString();
        }
    }

    /**
     * Appends a duration string to the StringBuilder, specified in milliseconds.
     * Appends e.g. 2s, 2h15m, 7d, 7d22h33m1s, 250ms.
     */
    public static StringBuilder appendDuration(long durationInMillis, StringBuilder target) {
        if (durationInMillis == 0) {
            return target.append("0s");
        } else {
            // Room for the longest body, e.g. "106751991167d7h12m55s807ms" with its sign.
            target.ensureCapacity(target.length() + 27);
            boolean wasMinValue = false;
            if (durationInMillis < 0) {
                target.append("-");
                // Negating Long.MIN_VALUE overflows back to itself, so it is handled as
                // Long.MAX_VALUE instead.
                if (durationInMillis != Long.MIN_VALUE) {
                    durationInMillis = -durationInMillis;
                } else {
                    wasMinValue = true;
                    durationInMillis = Long.MAX_VALUE;
                }
            }

            long factor;
            if (durationInMillis >= (factor = 24L * 60L * 60L * 1000L)) {
                target.append(durationInMillis / factor);
                target.append("d");
                durationInMillis %= factor;
            }

            // Long.MAX_VALUE leaves a remainder one millisecond short, so the true remainder is
            // set here after the day count.
            if (wasMinValue) {
                // remainder of |Long.MIN_VALUE| after whole days
                durationInMillis = 25975808;
            }

            if (durationInMillis >= (factor = 60L * 60L * 1000L)) {
                target.append(durationInMillis / factor);
                target.append("h");
                durationInMillis %= factor;
            }

            if (durationInMillis >= (factor = 60L * 1000L)) {
                target.append(durationInMillis / factor);
                target.append("m");
                durationInMillis %= factor;
            }

            if (durationInMillis >= (factor = 1000L)) {
                target.append(durationInMillis / factor);
                target.append("s");
                durationInMillis %= factor;
            }

            // Sub-second parts appear only when non-zero, so 2000 gives "2s" and 2250 gives
            // "2s250ms".
            if (durationInMillis > 0) {
                target.append(durationInMillis).append("ms");
            }

            return target;
        }
    }
}
