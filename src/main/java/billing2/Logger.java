/*
 * Static logging helpers: warn writes to the Android log at warning level under one fixed tag, and
 * trace drops its message.
 */
package billing2;

import android.util.Log;

public abstract class Logger {
    private static final String TAG = "AppBilling";

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void trace(String message) {
        // Trace messages are not logged.
    }
}
