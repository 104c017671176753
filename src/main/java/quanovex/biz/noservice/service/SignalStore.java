package quanovex.biz.noservice.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last known signal state of each subscription, kept in its own preferences file. Service
 * state and quality read -1 until stored; signal status is 1 once a loss and 2 once a restore was
 * reported; the restore flag marks a restore waiting for its re-check.
 */
public final class SignalStore {
    /**
     * Each key is a prefix plus the subscription id, such as "service_state_3". SimStateStorage
     * relies on this form.
     */
    private static final String FILE = "quanovex.biz.noservice.signal.store";

    private SignalStore() {
    }

    /**
     * This is package-private so that SimStateStorage can list every key in the file.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int getDataConnectionState(Context context, int subId) {
        return prefs(context).getInt("data_connection_state_" + subId, 0);
    }

    public static boolean isRoaming(Context context, int subId) {
        return prefs(context).getBoolean("roaming_" + subId, false);
    }

    private static void put(Context context, String key, int subId, int value) {
        // apply() writes to disk in the background. A read straight after it in the same process
        // already sees the new value.
        prefs(context).edit().putInt(key + subId, value).apply();
    }

    public static void setRoaming(Context context, int subId, boolean roaming) {
        prefs(context).edit().putBoolean("roaming_" + subId, roaming).apply();
    }

    public static void setDataConnectionState(Context context, int subId, int state) {
        put(context, "data_connection_state_", subId, state);
    }

    public static void setInitialServiceState(Context context, int subId, int state) {
        put(context, "initial_service_state_", subId, state);
    }

    public static int getServiceState(Context context, int subId) {
        // -1 until stored. It never equals ServiceState.STATE_IN_SERVICE, so isHealthy is false
        // until a state is written.
        return prefs(context).getInt("service_state_" + subId, -1);
    }

    public static void setServiceState(Context context, int subId, int state) {
        put(context, "service_state_", subId, state);
    }

    public static int getSignalStatus(Context context, int subId) {
        return prefs(context).getInt("signal_status_" + subId, 0);
    }

    public static void setSignalStatus(Context context, int subId, int status) {
        put(context, "signal_status_", subId, status);
    }

    public static int getSignalQuality(Context context, int subId) {
        // -1 until stored. isHealthy needs a value above 0.
        return prefs(context).getInt("signal_quality_" + subId, -1);
    }

    public static void setSignalQuality(Context context, int subId, int quality) {
        put(context, "signal_quality_", subId, quality);
    }

    public static int getSignalDbm(Context context, int subId) {
        // 0 until stored, the same value getSignalDbm in SignalUtils returns when there is no
        // reading.
        return prefs(context).getInt("signal_dbm_" + subId, 0);
    }

    public static void setSignalDbm(Context context, int subId, int dbm) {
        put(context, "signal_dbm_", subId, dbm);
    }

    public static int getNetworkType(Context context, int subId) {
        return prefs(context).getInt("network_type_" + subId, 0);
    }

    public static void setNetworkType(Context context, int subId, int type) {
        put(context, "network_type_", subId, type);
    }

    public static void setNetworkClass(Context context, int subId, int networkClass) {
        put(context, "network_class_", subId, networkClass);
    }

    public static boolean isRestoreConfirmationPending(Context context, int subId) {
        return prefs(context).getBoolean("restore_pending_" + subId, false);
    }

    public static void setRestoreConfirmationPending(Context context, int subId, boolean pending) {
        prefs(context).edit().putBoolean("restore_pending_" + subId, pending).apply();
    }
}
