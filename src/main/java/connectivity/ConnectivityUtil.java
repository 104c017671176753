package connectivity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import app.core.PermissionUtil;
import app.files.AndroidUtils;
import quanovex.biz.noservice.R;
import quanovex.biz.noservice.service.SignalUtils;

/**
 * Network state and the app's own device and user-choice checks.
 */
public final class ConnectivityUtil {
    private ConnectivityUtil() {
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; no manager counts as not connected.
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info, which also counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * The alert style the user picked for signal notifications: 1 heads-up, 2 normal, 4 full alert
     * (sound, voice and screen), anything else none.
     */
    public static int getNotificationType(Context context) {
        // The preference holds the number as text, with "1" as default.
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_notification_type", "1");
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // A stored value that is not a number falls back to heads-up, 1.
            return 1;
        }
    }

    /** The channel app.notify.ServiceNotification posts the monitoring notification to. */
    public static final String SERVICE_NOTIFICATION_CHANNEL_ID = "com.example.noservice.notifications.v2";

    /** The service notification's style is its channel's importance, which exists from Android 8. */
    public static boolean isServiceNotificationStyleSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** The name of the service channel's current importance; before the service registers it, its default one. */
    public static String getNotificationStyleName(Context context) {
        // getNotificationChannel exists only from Android 8; call this only when
        // isServiceNotificationStyleSupported is true.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel(SERVICE_NOTIFICATION_CHANNEL_ID);
        int importance = channel != null ? channel.getImportance() : NotificationManager.IMPORTANCE_DEFAULT;
        // Indexes the array by importance value: IMPORTANCE_DEFAULT is 3, so the fourth name. The
        // array needs one entry per level from 0.
        return context.getResources().getStringArray(R.array.notification_importance_names)[importance];
    }

    /** Monitoring needs the phone state permission. */
    public static boolean hasRequiredPermissions(Context context) {
        return PermissionUtil.hasPhonePermission(context);
    }

    /** The log's master switch. */
    public static boolean isLoggingEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_log_notifications", true);
    }

    public static boolean isOnboardingComplete(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_onboarding_done", false);
    }

    public static void setOnboardingDone(Context context, boolean done) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_onboarding_done", done).apply();
    }

    /** From Android 12 a background foreground-service start needs the exact alarm or battery exemption. */
    public static boolean canStartServiceInBackground(Context context) {
        // Before Android 12 background starts are not checked here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        // Either exemption alone is enough.
        return (alarmManager != null && alarmManager.canScheduleExactAlarms())
                || (powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName()));
    }

    /** Per-SIM subscriptions exist from Android 5.1. */
    public static boolean isMultiSimSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean hasMultipleSimCards(Context context) {
        // Zero or one SIM gives false.
        return SignalUtils.getSimCount(context) > 1;
    }

    /** Keeps the chosen export folder as the default for the next export. */
    public static void persistUriPermission(Context context, android.net.Uri uri) {
        // Only the URI text is stored; getDefaultUri parses it back.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_export_folder_uri", uri.toString()).apply();
    }

    /** The export folder chosen last, or null. */
    public static android.net.Uri getDefaultUri(Context context) {
        String uri = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_export_folder_uri", null);
        // Null when no folder was ever stored.
        return uri != null ? android.net.Uri.parse(uri) : null;
    }

    /** Opens the battery optimisation settings, where the user exempts the app. */
    public static void openBatterySettings(Activity activity) {
        // The settings screen exists from Android 6; earlier versions do nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        try {
            activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        } catch (ActivityNotFoundException e) {
            // Some devices lack the screen; a toast is shown instead of a crash.
            AndroidUtils.showToast(activity, activity.getString(R.string.not_supported_message), true);
        }
    }

    public static void showUnsupportedDevice(Activity activity) {
        new AlertDialog.Builder(activity).setTitle(R.string.app_support_title)
                .setMessage(R.string.unsupported_device_message).setPositiveButton(R.string.ok, null).show();
    }

    public static boolean isNotificationReady(Context context) {
        return PermissionUtil.hasNotificationPermission(context);
    }

    /** Monitoring may start once onboarding is done and its permission is held. */
    public static boolean isStartupReady(Context context) {
        // Short-circuits, so the permission is checked only once onboarding is done.
        return isOnboardingComplete(context) && hasRequiredPermissions(context);
    }

    public static boolean isBatteryLow(Context context) {
        // With a null receiver this returns the last sticky battery broadcast without registering
        // anything.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A missing extra counts as not low.
        return battery != null && battery.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);
    }

    public static boolean isSimCountTracked(Context context) {
        // False until setSimCountTracked stores true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_sim_count_tracked", false);
    }

    public static void setSimCountTracked(Context context, boolean tracked) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_sim_count_tracked", tracked).apply();
    }
}
