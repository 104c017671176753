package wakeup;

import android.content.Context;

import androidx.preference.PreferenceManager;

import wakelock.WakeLockHelper;

/**
 * Whether a wake-up signal check is running, as WakeLockHelper marks it.
 */
public final class WakeUpCheckMonitor {
    private WakeUpCheckMonitor() {
    }

    public static boolean isInProgress(Context context) {
        // False when never marked, so no check counts as running before the first mark.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(WakeLockHelper.KEY_WAKE_UP_CHECK, false);
    }
}
