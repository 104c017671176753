/*
 * Runs the setup flow as a pager that the user cannot swipe by tab. The first page welcomes the
 * user, and each later page covers a permission not yet held or an info page not yet shown. Pages
 * report back through the listener interfaces this activity implements. Each report either moves
 * the pager one page forward, defers that move to onResume through two flags kept across
 * recreation, opens app settings, or ends the activity. The activity ends with RESULT_OK and a
 * welcome toast, or leaves RESULT_CANCELED set. Back ends the flow with RESULT_CANCELED.
 */
package quanovex.biz.noservice.onboarding;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedDispatcherKt;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.elevation.SurfaceColors;
import com.google.android.material.tabs.TabLayout;

import kotlin.Unit;

import quanovex.biz.noservice.BaseActivity;
import quanovex.biz.noservice.BillingFacade;
import quanovex.biz.noservice.R;

import app.core.NoServiceSettings;
import app.core.PermissionUtil;
import app.files.AndroidUtils;
import app.onboarding.NotificationPermissionFragment;
import app.onboarding.PhonePermissionFragment;
import app.onboarding.OnboardingListener;
import app.onboarding.OnboardingPagerAdapter;
import app.onboarding.RequestExactAlarmFragment;

import java.util.ArrayList;

/**
 * The pages reach this activity through their context: PermissionDialogFragment casts it to
 * Callbacks and WelcomeFragment checks for Listener, so dropping an interface here breaks or
 * silences that page.
 */
public final class OnBoardingActivity extends BaseActivity
        implements OnboardingListener,
        WelcomeFragment.Listener,
        PermissionDialogFragment.Callbacks,
        EventDetailsFragment.Listener {

    public static final Companion Companion = new Companion();

    /**
     * Bundle keys for the two deferred-move flags, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String KEY_SAVED_STATE_NAVIGATE_NEXT_AFTER_ALARMS_PERMISSION = "saved_state_key_navigate_next_after_alarms_permission";
    private static final String KEY_SAVED_STATE_NAVIGATE_NEXT_AFTER_FULL_SCREEN_PERMISSION = "saved_state_key_navigate_next_after_full_screen_permission";

    /**
     * Set when a step result should advance the pager only once the activity resumes. onResume
     * consumes and clears each flag.
     */
    private boolean navigateAfterAlarmsPermission;
    private boolean navigateAfterFullScreenPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Color the system bars to match the base surface (0)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // From API 35 on the bars are not colored here at all; below it, both bars take the
            // base surface color.
            int baseBg = SurfaceColors.SURFACE_0.getColor(this);
            getWindow().setStatusBarColor(baseBg);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                getWindow().setNavigationBarColor(baseBg);
            }
        }
        setContentView(R.layout.activity_onboarding);

        FragmentManager fm = getSupportFragmentManager();
        OnboardingPagerAdapter adapter = new OnboardingPagerAdapter(fm);

        // Pages are chosen only on first creation, in the order added, and each one is added only
        // when its check fails. The notification, exact-alarm and full-screen pages also need a
        // high enough API level. For example, on API 33 with every check passing except
        // notifications, the list is Welcome plus Notification, a count of 2.
        if (savedInstanceState == null) {
            ArrayList<Fragment> fragments = new ArrayList<>();
            fragments.add(new WelcomeFragment());
            if (!PermissionUtil.hasPhonePermission(this)) {
                fragments.add(new PhonePermissionFragment());
            }
            if (!PermissionUtil.hasNotificationPermission(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                fragments.add(new NotificationPermissionFragment());
            }
            if (!PermissionUtil.canScheduleExactAlarms(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                fragments.add(new RequestExactAlarmFragment());
            }
            if (!PermissionUtil.canUseFullScreenIntent(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                fragments.add(new app.onboarding.FullScreenIntentFragment());
            }
            if (!app.onboarding.OnboardingPrefs.isLocationShown(this)) {
                fragments.add(new PermissionDialogFragment());
            }
            if (!app.onboarding.OnboardingPrefs.isDetailsShown(this)) {
                fragments.add(new EventDetailsFragment());
            }
            adapter.setFragments(fragments);

            // Only the welcome page is left: nothing to ask for
            if (adapter.getCount() == 1) {
                // Finishing inside onCreate skips onStart and onResume, so the pager, tabs and
                // back callback below are never set up and onResume never reads the unset
                // viewPager.
                finishWithSuccess();
                return;
            }
        } else {
            // After recreation only the pending-move flags are restored; the default of false
            // means no move is pending.
            navigateAfterAlarmsPermission = savedInstanceState.getBoolean(KEY_SAVED_STATE_NAVIGATE_NEXT_AFTER_ALARMS_PERMISSION, false);
            navigateAfterFullScreenPermission = savedInstanceState.getBoolean(KEY_SAVED_STATE_NAVIGATE_NEXT_AFTER_FULL_SCREEN_PERMISSION, false);
        }

        // The callback is registered as enabled, so system back never steps to an earlier page; it
        // always cancels the whole flow. The lambda returns Unit because the dispatcher helper
        // takes a Kotlin function.
        OnBackPressedDispatcherKt.addCallback(getOnBackPressedDispatcher(), null, true, (callback) -> {
            setResult(RESULT_CANCELED);
            finish();
            return Unit.INSTANCE;
        });

        viewPager = findViewById(R.id.pager);
        // A limit of 6 keeps all of the up to 7 pages alive off screen, so a page waiting on a
        // result is not destroyed when the pager moves, and after recreation the adapter finds
        // every page in the fragment manager.
        viewPager.setOffscreenPageLimit(6);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // The tabs act only as page indicators, mirroring the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
        // Tab presses no longer switch pages.
        tabLayout.clearOnTabSelectedListeners();

        // Disable tab presses
        Iterable<View> views = tabLayout.getTouchables();
        if (views != null) {
            for (View view : views) {
                view.setEnabled(false);
            }
        }
    }

    /**
     * Assigned in onCreate; every handler below dereferences it, so it relies on onCreate having
     * got past the early finish.
     */
    private ViewPager viewPager;

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    protected String getScreenName() {
        return "permissions_activity";
    }

    /**
     * Advancing from the last page ends onboarding, since ViewPager would clamp the index.
     */
    @Override
    public void onNextRequested() {
        // When the adapter is some other type, the pager always steps forward and never finishes.
        if (!(viewPager.getAdapter() instanceof OnboardingPagerAdapter)
                || ((OnboardingPagerAdapter) viewPager.getAdapter()).hasNextPage(viewPager.getCurrentItem())) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else { // last page
            finishWithSuccess();
        }
    }

    @Override
    public void onLocationDenied() {
        // Marking the location page as shown keeps onCreate from adding it on a later run. The
        // page is advanced before the denial is logged.
        NoServiceSettings.setLocationTrackingEnabled(this, false);
        app.onboarding.OnboardingPrefs.setLocationShown(this, true);
        onNextRequested();
        BillingFacade.logEvent("action", "permission_access_fine_location", "error_deny_permission");
    }

    @Override
    public void onDetailsShown() {
        // The details page is always added last, so finishing here matches stepping past the final
        // page.
        app.onboarding.OnboardingPrefs.setDetailsShown(this, true);
        finishWithSuccess();
    }

    @Override
    public void onAlarmsAllowed() {
        // Called by the location page when its request goes through: turns location tracking on,
        // marks the page shown, then advances like Next.
        NoServiceSettings.setLocationTrackingEnabled(this, true);
        app.onboarding.OnboardingPrefs.setLocationShown(this, true);
        onNextRequested();
    }

    @Override
    public void onAlarmsSkipped() {
        // Same as the allowed path except that location tracking is turned off.
        NoServiceSettings.setLocationTrackingEnabled(this, false);
        app.onboarding.OnboardingPrefs.setLocationShown(this, true);
        onNextRequested();
    }

    @Override
    public void onStepResult(int action, int result) {
        switch (action) {
            case 1001: // phone state permission
                switch (result) {
                    case 0:
                        if (!(viewPager.getAdapter() instanceof OnboardingPagerAdapter)
                                || ((OnboardingPagerAdapter) viewPager.getAdapter()).hasNextPage(viewPager.getCurrentItem())) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        } else { // last page
                            finishWithSuccess();
                        }
                        break;
                    case 99999:
                        // The settings screen answers in onActivityResult under 1002, where the
                        // permission itself is checked again instead of the result code.
                        AndroidUtils.openAppSettingsForResult(this, 1002);
                        break;
                    case 99998:
                        BillingFacade.logEvent("action", "permission_read_phone_state", "error_cancel_permission");
                        setResult(RESULT_CANCELED);
                        break;
                    default:
                        PermissionUtil.recordPermissionDenied(OnBoardingActivity.this, Manifest.permission.READ_PHONE_STATE);
                        BillingFacade.logEvent("action", "permission_read_phone_state", "error_deny_permission");
                        setResult(RESULT_CANCELED);
                        break;
                }
                break;
            case 1003: // post notifications permission
                switch (result) {
                    case 0:
                        if (!(viewPager.getAdapter() instanceof OnboardingPagerAdapter)
                                || ((OnboardingPagerAdapter) viewPager.getAdapter()).hasNextPage(viewPager.getCurrentItem())) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        } else { // last page
                            finishWithSuccess();
                        }
                        break;
                    case 99999:
                        AndroidUtils.openAppSettingsForResult(this, 1004);
                        break;
                    default:
                        // Denial is recorded and logged only on API 33 and up, but the result is
                        // set to RESULT_CANCELED on any level.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            PermissionUtil.recordPermissionDenied(OnBoardingActivity.this, Manifest.permission.POST_NOTIFICATIONS);
                            BillingFacade.logEvent("action", "permission_post_notifications", "error_deny_permission");
                        }
                        setResult(RESULT_CANCELED);
                        break;
                }
                break;
            case 1005: // exact alarms; the page is switched in onResume
                // Any result other than 0 does nothing, leaving the user on the exact-alarm page.
                if (result == 0) {
                    if (!(viewPager.getAdapter() instanceof OnboardingPagerAdapter)
                            || ((OnboardingPagerAdapter) viewPager.getAdapter()).hasNextPage(viewPager.getCurrentItem())) {
                        navigateAfterAlarmsPermission = true;
                    } else {
                        finishWithSuccess();
                    }
                }
                break;
            case 1006: // full-screen notifications
                // The full-screen setting follows the result, and the page is marked shown whether
                // the user granted it or not.
                NoServiceSettings.setScreenNotificationEnabled(this, result == 0);
                app.onboarding.OnboardingPrefs.setFullScreenIntentsShown(this, true);
                // With a foreign adapter the move is always deferred. With pages left, a grant
                // defers the move to onResume while a denial advances at once. On the last page
                // the flow finishes whatever the result.
                if (!(viewPager.getAdapter() instanceof OnboardingPagerAdapter)) {
                    navigateAfterFullScreenPermission = true;
                } else if (((OnboardingPagerAdapter) viewPager.getAdapter()).hasNextPage(viewPager.getCurrentItem())) {
                    if (result == 0) {
                        navigateAfterFullScreenPermission = true;
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                } else {
                    finishWithSuccess();
                }
                break;
        }
    }

    /**
     * Shared by every successful exit: toast, then RESULT_OK, then finish.
     */
    private void finishWithSuccess() {
        AndroidUtils.showToast(this, getString(R.string.msg_welcome), false);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If we were waiting for exact alarm permission result and user returned,
        // auto-navigate
        if (navigateAfterAlarmsPermission) {
            // Each flag moves one page and is cleared at once, so a later resume does not move
            // again. If both flags are set, the pager moves two pages.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            navigateAfterAlarmsPermission = false;
        }
        if (navigateAfterFullScreenPermission) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            navigateAfterFullScreenPermission = false;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flags means a move still pending when the user comes back from a system
        // screen survives recreation.
        outState.putBoolean(KEY_SAVED_STATE_NAVIGATE_NEXT_AFTER_ALARMS_PERMISSION, navigateAfterAlarmsPermission);
        outState.putBoolean(KEY_SAVED_STATE_NAVIGATE_NEXT_AFTER_FULL_SCREEN_PERMISSION, navigateAfterFullScreenPermission);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes come from openAppSettingsForResult in onStepResult; resultCode is ignored and
        // the permission is checked directly.
        switch (requestCode) {
            case 1002:
                if (PermissionUtil.hasPhonePermission(this)) {
                    if (!(viewPager.getAdapter() instanceof OnboardingPagerAdapter)
                            || ((OnboardingPagerAdapter) viewPager.getAdapter()).hasNextPage(viewPager.getCurrentItem())) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    } else { // last page
                        finishWithSuccess();
                    }
                } else {
                    // Still not granted: the pager stays put and the activity result becomes
                    // RESULT_CANCELED.
                    setResult(RESULT_CANCELED);
                }
                break;
            case 1004:
                if (PermissionUtil.hasNotificationPermission(this)) {
                    if (!(viewPager.getAdapter() instanceof OnboardingPagerAdapter)
                            || ((OnboardingPagerAdapter) viewPager.getAdapter()).hasNextPage(viewPager.getCurrentItem())) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    } else { // last page
                        finishWithSuccess();
                    }
                } else {
                    setResult(RESULT_CANCELED);
                }
                break;
        }
    }

    public static final class Companion {

        private Companion() {
        }

    }
}
