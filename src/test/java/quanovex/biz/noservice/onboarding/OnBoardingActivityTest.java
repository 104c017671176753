package quanovex.biz.noservice.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import app.onboarding.FullScreenIntentFragment;
import app.onboarding.OnboardingPrefs;
import app.onboarding.RequestExactAlarmFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import quanovex.biz.noservice.R;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The wizard stores its choices in the default preferences, which the tests read directly.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<OnBoardingActivity> controller;
    private OnBoardingActivity activity;

    private void start() {
        // MainActivity opens the wizard with startActivityForResult(intent, 2)
        controller = Robolectric.buildActivity(OnBoardingActivity.class, new Intent(app, OnBoardingActivity.class)).setup();
        activity = controller.get();
    }

    private Fragment page() {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Only the type of the current page is checked here.
        return ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private void click(int id) {
        page().requireView().findViewById(id).performClick();
        // Runs whatever the click posted before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system permission dialog answers the last request: grant gives the permissions to the app. */
    private void answerPermissionRequest(boolean grant) {
        // The permission request appears as an activity started for a result; that intent is what
        // gets answered.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[permissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // A grant is set both in the result and in the app's permission state, so later permission
        // checks agree with the answer.
        if (grant) shadowOf(app).grantPermissions(permissions);
        // These extras are the keys under which the platform's permission dialog returns names and
        // results.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system settings screen the page opened returns; the user comes back to the wizard. */
    private Intent returnFromSettings() {
        Intent settingsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        // Pause and resume reproduce the wizard coming back to the foreground after the settings
        // screen.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return settingsIntent;
    }

    @Test
    public void userWalksThroughEveryPageAndTheWizardReturnsOk() {
        start();
        assertTrue(page() instanceof WelcomeFragment);
        click(R.id.button_next);

        click(R.id.btn_permission_location); // phone state
        answerPermissionRequest(true);

        click(R.id.btn_permission_local); // notifications
        answerPermissionRequest(true);

        assertTrue(page() instanceof RequestExactAlarmFragment);
        click(R.id.button_allow);
        // Exact alarms become allowed before the return, so the page finds them allowed when the
        // wizard resumes.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Intent alarmSettings = returnFromSettings();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, alarmSettings.getAction());
        assertEquals("package:" + app.getPackageName(), alarmSettings.getDataString());

        assertTrue(page() instanceof FullScreenIntentFragment);
        click(R.id.button_settings); // full-screen alerts left for later
        assertFalse(settings.getBoolean("pref_show_screen_notification", true));

        assertTrue(page() instanceof PermissionDialogFragment);
        click(R.id.btnYes);
        answerPermissionRequest(true);
        assertTrue(settings.getBoolean("pref_get_location_signal_lost", false));

        assertTrue(page() instanceof EventDetailsFragment);
        click(R.id.btnYes);

        // Finishing the last page ends the wizard with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(OnboardingPrefs.isLocationShown(app));
        assertTrue(OnboardingPrefs.isDetailsShown(app));
        assertTrue(OnboardingPrefs.isFullScreenIntentsShown(app));
        assertTrue(settings.getBoolean("pref_collect_event_details_signal_lost", false));
    }

    @Test
    public void deniedPhonePermissionKeepsThePageAndBackCancels() {
        start();
        click(R.id.button_next);
        click(R.id.btn_permission_location);
        answerPermissionRequest(false);

        assertFalse(activity.isFinishing());
        assertTrue(page() instanceof app.onboarding.PhonePermissionFragment);
        // A denial is recorded under "permission_denied_" followed by the permission name.
        assertTrue(settings.getBoolean("permission_denied_" + Manifest.permission.READ_PHONE_STATE, false));

        // Back from any page cancels the whole wizard.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void pagesOfGrantedPermissionsAreLeftOut() {
        // Granted permissions, allowed alarms and pages already marked shown each remove their
        // page, leaving 2.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        OnboardingPrefs.setLocationShown(app, true);
        OnboardingPrefs.setDetailsShown(app, true);
        start();

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount()); // welcome + full-screen alerts
        click(R.id.button_next);
        assertTrue(page() instanceof FullScreenIntentFragment);
        // The full-screen page is now the last one, so leaving it for later finishes the wizard.
        click(R.id.button_settings);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void recreatedWizardKeepsEveryPage() {
        start();
        controller.recreate();
        activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // With nothing granted all 7 pages are present, and recreating keeps them.
        assertEquals(7, pager.getAdapter().getCount());
        // Index 6 is the last page; the second recreate must land on it again.
        pager.setCurrentItem(6, false);
        controller.recreate();
        activity = controller.get();
        assertTrue(page() instanceof EventDetailsFragment);
    }

    /** Phone, notifications and alarms already allowed: welcome, full-screen alerts (left for later), location prompt. */
    private void startAtLocationPrompt() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Tracking is switched on beforehand so the tests can see a refusal switch it off.
        settings.edit().putBoolean("pref_get_location_signal_lost", true).apply();
        start();
        click(R.id.button_next);
        // Leaving full-screen alerts for later moves on to the location prompt.
        click(R.id.button_settings);
        assertTrue(page() instanceof PermissionDialogFragment);
    }

    @Test
    public void refusedLocationTurnsTrackingOffAndMovesOn() {
        startAtLocationPrompt();
        click(R.id.btnYes);
        // A rationale after the refusal marks it as an ordinary refusal that may be asked again,
        // not "don't ask again".
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        answerPermissionRequest(false);

        assertFalse(settings.getBoolean("pref_get_location_signal_lost", true));
        assertTrue(OnboardingPrefs.isLocationShown(app));
        // The refusal still moves the wizard forward and marks the prompt as shown.
        assertTrue(page() instanceof EventDetailsFragment);
        click(R.id.btnNo);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(settings.getBoolean("pref_collect_event_details_signal_lost", true));
    }

    @Test
    public void skippingTheLocationPromptOnTheLastPageFinishesTheWizard() {
        // With the details page already shown, the location prompt is the last page.
        OnboardingPrefs.setDetailsShown(app, true);
        startAtLocationPrompt();
        click(R.id.btnNo);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void permanentlyRefusedLocationSendsTheUserToTheAppsOwnSettings() {
        startAtLocationPrompt();
        click(R.id.btnYes);
        answerPermissionRequest(false); // no rationale any more: "don't ask again"

        // With no rationale the page sends the user to the app's own details settings instead of
        // asking again.
        Intent appSettings = returnFromSettings();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        assertEquals("package:" + app.getPackageName(), appSettings.getDataString());
        assertFalse(settings.getBoolean("pref_get_location_signal_lost", true));
        assertTrue(page() instanceof EventDetailsFragment);
    }
}
