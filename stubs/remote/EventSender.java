package remote;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's remote diagnostics sender (its server is not available here): writes
 * the event to logcat instead of sending it.
 */
public final class EventSender {
    private EventSender() {
    }

    public static void sendEvent(Context context, String url, String deviceId, long timestamp, int type, String message, String imei) {
        Log.d("EventSender", url + " " + deviceId + " " + timestamp + " " + type + " " + message);
    }
}
