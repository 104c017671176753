package quanovex.biz.noservice.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last known signal state of each subscription, kept in its own preferences file.
 */
public final class SignalStore {
    private static final String FILE = "quanovex.biz.noservice.signal.store";

    private SignalStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int getDataConnectionState(Context context, int subId) {
        return prefs(context).getInt("data_connection_state_" + subId, 0);
    }

    public static boolean isRoaming(Context context, int subId) {
        return prefs(context).getBoolean("roaming_" + subId, false);
    }
}
