package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

/**
 * Runtime permission checks.
 */
public final class PermissionUtil {
    private PermissionUtil() {
    }

    public static boolean hasLocationPermission(Context context) {
        // Either fine or coarse access counts.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the full-screen "no service" alert may be shown. */
    public static boolean canUseFullScreenIntent(Context context) {
        // Before Android 14 no special access is needed for full-screen intents. A missing manager
        // counts as denied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return true;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        return manager != null && manager.canUseFullScreenIntent();
    }

    public static boolean hasPhonePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /** From Android 10 the export reaches its folder through the picker's grant instead. */
    public static boolean hasWriteStoragePermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasReadStoragePermission(Context context) {
        // Same rule as for writing: from Android 10 there is no check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasNotificationPermission(Context context) {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13; earlier there is no
        // permission to check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canScheduleExactAlarms(Context context) {
        // Before Android 12 exact alarms need no grant. A missing manager counts as denied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
        AlarmManager manager = context.getSystemService(AlarmManager.class);
        return manager != null && manager.canScheduleExactAlarms();
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /** Remembers that the user refused the permission. */
    public static void recordPermissionDenied(Activity activity, String permission) {
        // The key is "permission_denied_" plus the permission name. shouldRequestPhoneNumbers
        // reads that same key, so both must keep this format.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("permission_denied_" + permission, true).apply();
    }

    /** Explains why the permission is needed; the positive button goes to the listener. */
    public static void requestPermission(android.app.Activity activity, String permission, boolean cancelable,
                                         android.content.DialogInterface.OnClickListener listener) {
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setMessage(quanovex.biz.noservice.R.string.log_export_request_storage_permission)
                .setPositiveButton(quanovex.biz.noservice.R.string.open_settings, listener)
                .setNegativeButton(quanovex.biz.noservice.R.string.cancel, null)
                .setCancelable(cancelable)
                .show();
    }

    public static boolean isPhoneNumbersGranted(Context context) {
        // READ_PHONE_NUMBERS exists only from Android 8.0; on earlier versions it counts as
        // granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the phone numbers only until the user has refused them once. */
    public static boolean shouldRequestPhoneNumbers(Context context) {
        // Defaults to asking: with no refusal recorded, the flag reads false.
        return !PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("permission_denied_" + Manifest.permission.READ_PHONE_NUMBERS, false);
    }
}
