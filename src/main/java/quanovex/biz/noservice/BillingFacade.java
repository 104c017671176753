package quanovex.biz.noservice;

import android.content.Context;
import android.util.Log;

import com.sylevel.billing.BillingManager;

/**
 * The screens' front for billing and analytics: hands out the app's billing manager and records
 * analytics events in the log.
 */
public class BillingFacade {
    private static final String TAG = "Analytics";
    private final Context context;

    public BillingFacade(Context context) {
        // Only the application context is kept, so holding this never keeps an activity alive.
        this.context = context.getApplicationContext();
    }

    public BillingManager getBillingManager() {
        // Null unless the application is NoServiceApplication.
        return context instanceof NoServiceApplication ? ((NoServiceApplication) context).getBillingManager() : null;
    }

    /**
     * Shifts the arguments: screen becomes the action and action the label. For example,
     * ("screen", "AboutActivity", "view") logs "screen: AboutActivity (view)".
     */
    public void trackEvent(String category, String screen, String action) {
        logEvent(category, screen, action);
    }

    public static void logEvent(String category, String action, String label) {
        Log.i(TAG, category + ": " + action + " (" + label + ")");
    }

    public void logPurchase(String productId) {
        logEvent("billing", "purchase", productId);
    }

    public void logConsume(String purchaseToken) {
        logEvent("billing", "consume", purchaseToken);
    }
}
