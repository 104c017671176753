package signal;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Reads a subscription's current service state and signal strength once, on the main thread after
 * the running callback, and hands both to the callback. Without a reading (no permission, or
 * before Android 9) the service state reads as out of service and the strength as null.
 */
public class OneShotSignalRequest {
    public interface Callback {
        void onResult(ServiceState serviceState, SignalStrength signalStrength);
    }

    private final int subId;
    private final TelephonyManager telephonyManager;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public OneShotSignalRequest(int subId, TelephonyManager telephonyManager, Callback callback) {
        this.subId = subId;
        this.telephonyManager = telephonyManager;
        this.callback = callback;
    }

    public void execute() {
        // Posted rather than read at once, so the reading waits for the running main-thread work
        // and cancel can still drop it.
        handler.post(() -> {
            ServiceState serviceState = null;
            SignalStrength signalStrength = null;
            // Both reads run only from Android 9 (API 28) on, where getSignalStrength exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    serviceState = telephonyManager.getServiceState();
                    signalStrength = telephonyManager.getSignalStrength();
                } catch (SecurityException ignored) {
                }
            }
            // A fresh ServiceState stands in for a missing one, so the callback never gets null
            // for it; the strength may still be null.
            callback.onResult(serviceState != null ? serviceState : new ServiceState(), signalStrength);
        });
    }

    /** Drops a reading that is posted but not yet made. */
    public void cancel() {
        // A null token removes everything queued on this handler. Each request owns its handler,
        // so other requests are untouched.
        handler.removeCallbacksAndMessages(null);
    }
}
