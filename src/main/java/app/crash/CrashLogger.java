/*
 * Handles uncaught exceptions by writing a warning to the Android log and doing nothing else with
 * them.
 */
package app.crash;

import android.util.Log;

public final class CrashLogger implements Thread.UncaughtExceptionHandler {

    public static final Companion companion = new Companion();

    @Override
    public void uncaughtException( Thread t,  Throwable e) {
        // Only the localized message is logged, so no stack trace is recorded.
        Log.w("NoServiceException", t + " trowed " + e.getLocalizedMessage());
    }

     public static final class Companion {
        private Companion() {
        }

    }
}
