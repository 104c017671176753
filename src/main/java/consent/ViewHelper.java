package consent;

import android.app.Activity;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.preference.PreferenceManager;

/**
 * View helpers for the ad container of the screens.
 */
public final class ViewHelper {
    private ViewHelper() {
    }

    /** Keeps the ad container clear of the navigation bar by padding it with the bar's inset. */
    public static void prepareAdContainer(Activity activity, @IdRes int containerId) {
        View container = activity.findViewById(containerId);
        // The listener replaces any earlier one set on this container.
        ViewCompat.setOnApplyWindowInsetsListener(container, (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            // Sets rather than adds the bottom padding, so repeated inset passes do not grow it.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bars.bottom);
            // Returned unconsumed so the container's children still receive the insets.
            return insets;
        });
    }

    /**
     * Asks for the user's ad consent. No consent platform is available here, so consent is
     * answered as given: it is stored for the next start and the callback accepts.
     */
    public static void requestConsent(Activity activity, boolean underAgeOfConsent, int debugGeography,
                                      boolean testDevice, ConsentCallback callback) {
        // Stored before the callback, and apply updates memory at once, so onAccepted reads it as
        // true.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_ad_consent_given", true).apply();
        callback.onAccepted();
    }
}
