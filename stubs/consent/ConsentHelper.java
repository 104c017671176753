package consent;

import android.app.Activity;

/**
 * Stand-in for the app's UMP consent request (no consent service on this machine): consent
 * counts as given.
 */
public final class ConsentHelper {
    private ConsentHelper() {
    }

    public static void requestConsent(Activity activity, boolean forceForm, Object debugSettings,
                                      boolean showForm, AdCallback callback) {
        callback.onSuccess();
    }
}
