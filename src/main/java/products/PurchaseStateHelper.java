package products;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.Purchase;

/**
 * The state of the signal-low notifications purchase. A completed purchase is stored as the flag
 * (and token) that the settings screen unlocks the notifications with.
 */
public final class PurchaseStateHelper {
    private PurchaseStateHelper() {
    }

    public static int getPurchaseState(Context context, Purchase purchase) {
        // No purchase gives UNSPECIFIED_STATE rather than an error.
        if (purchase == null) return Purchase.PurchaseState.UNSPECIFIED_STATE;
        int state = purchase.getPurchaseState();
        // Only a completed purchase is stored. Any other state leaves the flag as it was, and
        // nothing here clears it.
        if (state == Purchase.PurchaseState.PURCHASED) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("pref_signal_low_notifications_purchased", true)
                    .putString("pref_signal_low_notifications_token", purchase.getPurchaseToken())
                    .apply();
        }
        return state;
    }
}
