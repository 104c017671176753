package wakelock;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Marks whether a wake-up signal check is running (read by WakeUpCheckMonitor).
 */
public final class WakeLockHelper {
    /**
     * Public because WakeUpCheckMonitor reads the same key from the same default preferences; both
     * sides change together.
     */
    public static final String KEY_WAKE_UP_CHECK = "quanovex.biz.noservice.wake.up.check.in.progress";

    private WakeLockHelper() {
    }

    public static void setWakeUpCheckInProgress(Context context, boolean inProgress) {
        // apply writes to disk later, but isInProgress in this process sees the new flag at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_WAKE_UP_CHECK, inProgress).apply();
    }
}
