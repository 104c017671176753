/*
 * Holds the app's fixed billing products and default map location, and reads and writes its
 * per-event preferences in the default SharedPreferences. The bulk setters write the same five
 * keys per feature that the per-event getters read back by event type. shouldCheckSignal brings
 * the pieces together. isNotificationsSuppressed, built from getInterruptionFilter and
 * isInQuietHours, can veto a check; otherwise the stored check time and the screen-off interval
 * decide whether a check is due.
 */
package app.core;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.format.DateUtils;

import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import billing.Product;
import billing.ProductList;
import app.files.Analytics;
import app.notify.SignalNotifier;

public abstract class NoServiceSettings {
    public static final ProductList PRODUCTS = new ProductList();

    public static final LatLng DEFAULT_LOCATION = new LatLng(40.624466, 24.579198);

    static {
        PRODUCTS.add(new Product(Product.ProductType.ONE_TIME_PURCHASE,
                "no_service_remove_ads"));
        PRODUCTS.add(new Product(Product.ProductType.ONE_TIME_PURCHASE,
                "no_service_signal_low_notifications"));
        PRODUCTS.add(new Product(Product.ProductType.CONSUMABLE,
                "no_service_single_log_export"));
    }

    /**
     * Sets all five event-detail keys read by isEventDetailEnabled to the same value in one
     * editor; apply updates memory at once and writes to disk asynchronously.
     */
    public static void setEventDetailsEnabled(Context context, boolean enabled) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("pref_collect_event_details_signal_lost", enabled);
        editor.putBoolean("pref_collect_event_details_signal_restore", enabled);
        editor.putBoolean("pref_collect_event_details_signal_low", enabled);
        editor.putBoolean("pref_collect_event_details_roaming_entered", enabled);
        editor.putBoolean("pref_collect_event_details_mobile_data_lost", enabled);

        editor.apply();
    }

    /**
     * Same pattern for the five location keys read by isLocationTrackingEnabled.
     */
    public static void setLocationTrackingEnabled(Context context, boolean enabled) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("pref_get_location_signal_lost", enabled);
        editor.putBoolean("pref_get_location_signal_restore", enabled);
        editor.putBoolean("pref_get_location_signal_low", enabled);
        editor.putBoolean("pref_get_location_roaming_entered", enabled);
        editor.putBoolean("pref_get_location_mobile_data_lost", enabled);

        editor.apply();
    }

    public static void setScreenNotificationEnabled(Context context, boolean enabled) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("pref_show_screen_notification", enabled);
        editor.apply();
    }

    private static long getLastSignalCheckTimestamp(Context context) {
        SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(context);
        // When nothing is stored, the default is the current elapsed time, read just before
        // shouldCheckSignal reads the clock again, so the gap is about zero and a check is due
        // only if the interval is zero.
        return preferences.getLong("quanovex.biz.noservice.last.signal.check.timestamp", SystemClock.elapsedRealtime());
    }

    /**
     * Builds today's local timestamp for the default quiet-hours boundary, with seconds zeroed:
     * 22:00 for the from key and 07:00 for any other key.
     */
    private static long getQuietHoursMillis(String prefKey) {
        String defaultTimeStr = "pref_quite_hours_from".equals(prefKey) ? "22:00" : "07:00";
        String[] parts = defaultTimeStr.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static long getScreenOffCheckIntervalMillis(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The interval is stored as a string of minutes and defaults to "15", which gives 900000
        // ms; a stored value that is not an integer makes parseInt throw NumberFormatException.
        String customValue = preferences.getString("pref_check_interval_screen_off", String.valueOf(15));
        return TimeUnit.MINUTES.toMillis(Integer.parseInt(customValue));
    }

    /**
     * Reports INTERRUPTION_FILTER_ALL, meaning nothing is filtered, either when the system filter
     * is already ALL or when SignalNotifier.areAllChannelsBypassingDnd returns true for the
     * manager; otherwise it returns the system's current filter.
     */
    public static int getInterruptionFilter(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager.getCurrentInterruptionFilter() == android.app.NotificationManager.INTERRUPTION_FILTER_ALL) {
            return android.app.NotificationManager.INTERRUPTION_FILTER_ALL;
        }
        if (SignalNotifier.areAllChannelsBypassingDnd(manager)) {
            return android.app.NotificationManager.INTERRUPTION_FILTER_ALL;
        }
        return manager.getCurrentInterruptionFilter();
    }

    /**
     * Maps an event type to its detail key: 2 and 7 share the signal-lost key, 3 is roaming, 4 is
     * mobile data, 5 is restore and 6 is low. Any other type, and any missing key, gives false.
     */
    public static boolean isEventDetailEnabled(Context context, int eventType) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        switch (eventType) {
            case 2:
            case 7:
                return preferences.getBoolean("pref_collect_event_details_signal_lost", false);
            case 3:
                return preferences.getBoolean("pref_collect_event_details_roaming_entered", false);
            case 4:
                return preferences.getBoolean("pref_collect_event_details_mobile_data_lost", false);
            case 5:
                return preferences.getBoolean("pref_collect_event_details_signal_restore", false);
            case 6:
                return preferences.getBoolean("pref_collect_event_details_signal_low", false);
        }
        return false;
    }

    /**
     * Uses the same type mapping as isEventDetailEnabled, applied to the location keys.
     */
    public static boolean isLocationTrackingEnabled(Context context, int eventType) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        switch (eventType) {
            case 2:
            case 7:
                return preferences.getBoolean("pref_get_location_signal_lost", false);
            case 3:
                return preferences.getBoolean("pref_get_location_roaming_entered", false);
            case 4:
                return preferences.getBoolean("pref_get_location_mobile_data_lost", false);
            case 5:
                return preferences.getBoolean("pref_get_location_signal_restore", false);
            case 6:
                return preferences.getBoolean("pref_get_location_signal_low", false);
        }
        return false;
    }

    public static boolean isInQuietHours(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean quiteHoursEnabled = preferences.getBoolean("pref_quite_hours", true);
        if (quiteHoursEnabled) {
            final long from = preferences.getLong("pref_quite_hours_from", getQuietHoursMillis(
                    "pref_quite_hours_from"));
            final long to = preferences.getLong("pref_quite_hours_to", getQuietHoursMillis(
                    "pref_quite_hours_to"));
            // A stored boundary of zero or below turns the check off.
            if (from > 0 && to > 0) {
                // Each value is reduced to milliseconds into its day, so only the time of day is
                // compared.
                final int fromTime = (int) (from % DateUtils.DAY_IN_MILLIS);
                final int toTime = (int) (to % DateUtils.DAY_IN_MILLIS);
                final int now = (int) (System.currentTimeMillis() % DateUtils.DAY_IN_MILLIS);
                // The first branch is a same-day window and the second wraps past midnight. With
                // 22:00 to 07:00, toTime < fromTime, so 23:00 matches now >= fromTime and 12:00
                // matches neither. Both ends count as inside, and equal boundaries match no
                // branch.
                if (toTime > fromTime && now >= fromTime && now <= toTime
                        || toTime < fromTime && (now >= fromTime || now <= toTime)) {
                    Analytics.logEvent("GSMSignalMonitor", "SerializableNames:isInQuiteHours(): " +
                            "In quite hours!");
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isNotificationsSuppressed(Context context) {
        int dndState = getInterruptionFilter(context);
        // ALL is turned into UNKNOWN so that the check below reads any other filter, such as NONE
        // or PRIORITY, as suppression; a system filter that is itself UNKNOWN counts as not
        // suppressed.
        dndState = dndState == android.app.NotificationManager.INTERRUPTION_FILTER_ALL
                ? android.app.NotificationManager.INTERRUPTION_FILTER_UNKNOWN : dndState;
        // DnD suppresses notifications; otherwise, check quiet hours
        return dndState != android.app.NotificationManager.INTERRUPTION_FILTER_UNKNOWN
                || NoServiceSettings.isInQuietHours(context);
    }

    public static void updateVersionCode(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Writes a fixed value under pref_version_code, so repeated calls leave the same value.
        editor.putInt("pref_version_code", 465);
        editor.apply();
    }

    /**
     * Suppression wins first; otherwise the screen-off interval must have elapsed since the stored
     * check time, measured on the elapsed-realtime clock. A stored time ahead of the clock comes
     * from before a reboot, so the check is due.
     */
    public static boolean shouldCheckSignal(Context context) {
        final boolean notificationsSuppressed = isNotificationsSuppressed(context);
        if (notificationsSuppressed) {
            return false;
        }

        final long lastTimestamp = getLastSignalCheckTimestamp(context);
        final long currentTimestamp = SystemClock.elapsedRealtime();
        // Example: with the last check at 1,000,000 ms, now at 1,900,000 ms and the default
        // interval of 900,000 ms, the gap is 900,000, which meets the interval, so a check is due.
        return currentTimestamp < lastTimestamp || currentTimestamp - lastTimestamp >= getScreenOffCheckIntervalMillis(context);
    }
}
