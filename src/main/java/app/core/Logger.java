package app.core;

import android.util.Log;

/**
 * The app's log: messages go to logcat under one tag.
 */
public final class Logger {
    private static final String TAG = "NoService";

    private Logger() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * Debug level, under the same tag as log, so one logcat filter shows both.
     */
    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
