package quanovex.biz.noservice;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.sylevel.billing.BillingManager;

/**
 * Base of the app's screens: the shared billing and analytics front, the screen name it reports,
 * and the billing refresh hook.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected BillingFacade billingFacade;
    /** True when the app's billing will report ready later and call {@link #onBillingRefresh()}. */
    protected boolean initialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else here, because onResume uses it on every resume.
        billingFacade = new BillingFacade(this);
        BillingManager billingManager = billingFacade.getBillingManager();
        // False when the app runs under another Application class; then onBillingRefresh is never
        // called.
        initialized = billingManager != null;
        if (billingManager != null) {
            // Bound to this activity's lifecycle: refreshes arrive only while it is started. If
            // billing is already ready, LiveData replays that value, so onBillingRefresh runs once
            // the screen starts.
            billingManager.getBillingReadyLiveData().observe(this, result -> onBillingRefresh());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // Done in onPostCreate, after the subclass's onCreate has set its toolbar as the action
        // bar.
        if (actionBar != null && !shouldShowToolbar()) {
            actionBar.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning to a screen counts as another view.
        billingFacade.trackEvent("screen", getScreenName(), "view");
    }

    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    protected boolean shouldShowToolbar() {
        return true;
    }

    /** Called each time the app's billing state is (re)loaded. */
    protected void onBillingRefresh() {
    }

    /** True once the remove-ads purchase is stored: screens then leave their banner out. */
    protected boolean isAdFree() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_no_ads_purchased", false);
    }

    /** The app object, or null when the app runs under another Application class. */
    public NoServiceApplication getNoServiceApplication() {
        return getApplication() instanceof NoServiceApplication ? (NoServiceApplication) getApplication() : null;
    }
}
