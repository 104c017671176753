package signal;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.Logger;

/**
 * The network type, network class and override network type last seen in service, per
 * subscription, for the events that are logged while out of service.
 */
public final class SignalInfoHelper {
    private SignalInfoHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("quanovex.biz.noservice.signal.info", Context.MODE_PRIVATE);
    }

    public static int getNetworkType(Context context, int subId) {
        // 0 until something is stored for this subscription; keys carry the subId, so each
        // subscription keeps its own values.
        return prefs(context).getInt("network_type_" + subId, 0);
    }

    /** The stored network class. */
    public static int getNetworkClass(Context context, int subId) {
        // 0 until stored.
        return prefs(context).getInt("network_class_" + subId, 0);
    }

    public static int getOverrideType(Context context, int subId) {
        return prefs(context).getInt("override_type_" + subId, 0);
    }

    public static void storeNetworkType(Context context, int subId, int networkType) {
        // apply writes to disk later, but a read in this process sees the new value at once.
        prefs(context).edit().putInt("network_type_" + subId, networkType).apply();
    }

    public static void storeNetworkClass(Context context, int subId, int networkClass) {
        prefs(context).edit().putInt("network_class_" + subId, networkClass).apply();
    }

    public static void storeOverrideType(Context context, int subId, int overrideType) {
        prefs(context).edit().putInt("override_type_" + subId, overrideType).apply();
    }

    /** Called with the override type about to be replaced; it goes to the app's log. */
    public static void notifyOverrideChanged(Context context, int subId, int oldOverrideType) {
        // Only the subscription and the old value are logged; nothing is stored here, so the new
        // value still needs storeOverrideType.
        Logger.log("SignalInfoHelper: override network type of " + subId + " changes from " + oldOverrideType);
    }
}
