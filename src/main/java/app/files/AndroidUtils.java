package app.files;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Spanned;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.content.ActivityNotFoundException;

/**
 * Static Android helpers shared by the screens and services.
 */
public final class AndroidUtils {
    private AndroidUtils() {
    }

    public static void showToast(Context context, String text, boolean longDuration) {
        Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** The values of a SparseArray in key order. */
    public static <T> List<T> toList(SparseArray<T> array) {
        // Sized up front; an empty array gives an empty list.
        List<T> list = new ArrayList<>(array.size());
        for (int i = 0; i < array.size(); i++) {
            list.add(array.valueAt(i));
        }
        return list;
    }

    public static String getDeviceLanguage(Context context) {
        // The default locale's language code, e.g. "en" for English.
        return Locale.getDefault().getLanguage();
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing manager counts as screen off.
        return powerManager != null && powerManager.isInteractive();
    }

    public static boolean isDeviceLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // With no vibrator service or no hardware, nothing happens.
        if (vibrator == null || !vibrator.hasVibrator()) return;
        // createOneShot needs millis above zero and throws otherwise. Before Android 8.0 the older
        // call is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
        else vibrator.vibrate(millis);
    }

    /** Opens this app's system settings page; the reply comes to onActivityResult under requestCode. */
    public static void openAppSettingsForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }

    public static Spanned parseHtml(String html) {
        // Legacy mode separates block elements such as paragraphs with blank lines.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // No label is set. Without a clipboard service nothing is copied.
        if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** Opens the share chooser for a text; recipient, when given, is the e-mail address. */
    public static void shareText(Context context, String text, String chooserTitle, String recipient, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        startShare(context, intent, text, chooserTitle, recipient, subject);
    }

    /** As shareText, with a content Uri (read access granted) as the stream. */
    public static void shareTextWithStream(Context context, String mimeType, String text, String chooserTitle,
                                           String recipient, String subject, Uri stream) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM, stream)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startShare(context, intent, text, chooserTitle, recipient, subject);
    }

    private static void startShare(Context context, Intent intent, String text, String chooserTitle,
                                   String recipient, String subject) {
        intent.putExtra(Intent.EXTRA_TEXT, text).putExtra(Intent.EXTRA_SUBJECT, subject);
        // EXTRA_EMAIL takes an array, so the single address is wrapped.
        if (recipient != null) intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        // Starting an activity from a non-Activity context needs a new task, or startActivity
        // throws.
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static boolean isDeviceIdle(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Doze exists only from Android 6.0, so on earlier versions this is always false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager != null && powerManager.isDeviceIdleMode();
    }

    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Whether one of the app's services, named by class, is running. */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        // Integer.MAX_VALUE puts no cap on the list. From Android 8.0 only the caller's own
        // services are listed. The match is by full class name.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) return true;
        }
        return false;
    }

    /** A partial wake lock held for at most timeoutMillis. */
    public static PowerManager.WakeLock acquirePartialWakeLock(Context context, String tag, int timeoutMillis) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        // The lock releases itself after timeoutMillis if the caller has not released it first. It
        // keeps the CPU awake, not the screen.
        wakeLock.acquire(timeoutMillis);
        return wakeLock;
    }

    /** Opens this app's system settings page for the fragment's result. */
    public static void openFragmentAppSettings(androidx.fragment.app.Fragment fragment, int requestCode) {
        android.content.Intent intent = new android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.fromParts("package", fragment.requireContext().getPackageName(), null));
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Shares a file through the chooser, with a subject and text beside it. */
    public static void shareFile(Context context, String fileName, String subject, String text, String email,
                                 String chooserTitle, android.net.Uri uri) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType(context.getContentResolver().getType(uri) != null ? context.getContentResolver().getType(uri) : "*/*");
        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        intent.putExtra(android.content.Intent.EXTRA_TITLE, fileName);
        if (email != null) intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // No FLAG_ACTIVITY_NEW_TASK is added here, so the context must be an Activity.
        context.startActivity(android.content.Intent.createChooser(intent, chooserTitle));
    }

    public static boolean isEmulator() {
        // Any one match counts. These are heuristics on build strings, not a definite test.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.contains("sdk");
    }

    public static void openOwnStoreListing(Activity activity) {
        openStoreListing(activity, activity.getPackageName());
    }

    /** Opens the store page of a package: the store app when there is one, else its web page. */
    public static void openStoreListing(Context context, String packageName) {
        try {
            // Tries the store app's market: scheme first.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No app handles market:, so the web page opens instead. If nothing handles that
            // either, this call throws.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
