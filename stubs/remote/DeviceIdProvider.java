package remote;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the maker's device id provider used by the remote diagnostics: the Android id.
 */
public final class DeviceIdProvider {
    private DeviceIdProvider() {
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
