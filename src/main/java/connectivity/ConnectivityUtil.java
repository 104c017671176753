package connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.preference.PreferenceManager;

/**
 * Network state and the app's own device and user-choice checks.
 */
public final class ConnectivityUtil {
    private ConnectivityUtil() {
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The alert style the user picked for signal notifications: 1 heads-up, 2 normal, 4 full alert
     * (sound, voice and screen), anything else none.
     */
    public static int getNetworkType(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_notification_type", "1");
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** Keeps the chosen export folder as the default for the next export. */
    public static void persistUriPermission(Context context, android.net.Uri uri) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_export_folder_uri", uri.toString()).apply();
    }

    /** The export folder chosen last, or null. */
    public static android.net.Uri getDefaultUri(Context context) {
        String uri = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_export_folder_uri", null);
        return uri != null ? android.net.Uri.parse(uri) : null;
    }
}
