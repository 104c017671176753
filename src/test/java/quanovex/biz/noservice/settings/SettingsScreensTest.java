package quanovex.biz.noservice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.NoServiceSettings;
import connectivity.ConnectivityUtil;
import quanovex.biz.noservice.R;
import quanovex.biz.noservice.settings.notification.ServiceNotificationStyleActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens the picker behind the preference, sets hour and minute only, confirms, then drains the
     * main looper so whatever the confirmation posted has run before the caller asserts.
     */
    private static void pickTime(PreferenceFragmentCompat fragment, String key, Calendar time) {
        fragment.findPreference(key).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void quietHoursSetOnTheScreenDecideWhetherItIsQuiet() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // The window runs from an hour before now to an hour after, so near midnight it crosses
        // it, e.g. 23:30 to 01:30.
        Calendar now = Calendar.getInstance();
        Calendar before = (Calendar) now.clone();
        before.add(Calendar.HOUR_OF_DAY, -1);
        Calendar after = (Calendar) now.clone();
        after.add(Calendar.HOUR_OF_DAY, 1);

        pickTime(fragment, "pref_quite_hours_from", before);
        pickTime(fragment, "pref_quite_hours_to", after);
        assertTrue(NoServiceSettings.isInQuietHours(context));

        SwitchPreferenceCompat quietHours = fragment.findPreference("pref_quite_hours");
        // Switching off must end quiet hours even inside the window; switching back on restores
        // them with the same times.
        quietHours.performClick();
        assertFalse(NoServiceSettings.isInQuietHours(context));
        quietHours.performClick();
        assertTrue(NoServiceSettings.isInQuietHours(context));

        // Moves the window to two to three hours ahead (at 10:00, 12:00 to 13:00), so now lies
        // outside it.
        after.add(Calendar.HOUR_OF_DAY, 1);
        pickTime(fragment, "pref_quite_hours_from", after);
        after.add(Calendar.HOUR_OF_DAY, 1);
        pickTime(fragment, "pref_quite_hours_to", after);
        assertFalse(NoServiceSettings.isInQuietHours(context));
    }

    @Test
    public void signalLowNotificationsCannotBeTurnedOnUnpaid() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        SwitchPreferenceCompat signalLow = fragment.findPreference("pref_enable_signal_low_notifications");
        // No purchase is made here, so the click is refused: the switch stays off and nothing true
        // is stored.
        signalLow.performClick();
        assertFalse(signalLow.isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_enable_signal_low_notifications", false));
    }

    @Test
    public void styleScreenShowsTheServiceChannelImportanceAndOpensItsSettings() {
        // Created before the activity is set up, so its LOW importance is what the screen shows.
        context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                "com.example.noservice.notifications.v2", "GSM Signal Monitor", NotificationManager.IMPORTANCE_LOW));
        ServiceNotificationStyleActivity activity =
                Robolectric.buildActivity(ServiceNotificationStyleActivity.class).setup().get();
        assertEquals("Low", ((TextView) activity.findViewById(R.id.style_name)).getText().toString());

        activity.findViewById(R.id.open_channel_settings).performClick();
        // Robolectric records the intent rather than opening system settings.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, started.getAction());
        assertEquals(ConnectivityUtil.SERVICE_NOTIFICATION_CHANNEL_ID, started.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        assertEquals(context.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
