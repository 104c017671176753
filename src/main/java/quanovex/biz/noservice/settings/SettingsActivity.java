package quanovex.biz.noservice.settings;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import quanovex.biz.noservice.BaseActivity;
import quanovex.biz.noservice.R;

/** The preference screen over the settings the service, the notifier and the screens read. */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A recreated activity gets its fragment back from the saved state. Adding one again would
        // replace it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        /**
         * These key spellings are what is stored. Renaming them would lose the boundaries already
         * saved.
         */
        private static final String QUIET_FROM = "pref_quite_hours_from";
        private static final String QUIET_TO = "pref_quite_hours_to";
        private static final String SIGNAL_LOW = "pref_enable_signal_low_notifications";

        private List<String> ringtoneKeys;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
            // The index in this list is the request code for the ringtone picker, so the order
            // must stay fixed.
            ringtoneKeys = Arrays.asList("pref_ringtone", "pref_ringtone_signal_low",
                    getString(R.string.pref_signal_restored_ringtone_key));
            showTime(QUIET_FROM);
            showTime(QUIET_TO);
            // The signal-low notifications are a purchase: unpaid, the switch cannot be turned on.
            if (!getPrefs().getBoolean("pref_signal_low_notifications_purchased", false)) {
                Preference signalLow = findPreference(SIGNAL_LOW);
                signalLow.setEnabled(false);
                signalLow.setSummary(R.string.pref_signal_low_notifications_locked);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            String key = preference.getKey();
            if (QUIET_FROM.equals(key) || QUIET_TO.equals(key)) {
                Calendar time = getTime(key);
                new TimePickerDialog(getContext(), (view, hour, minute) -> {
                    Calendar picked = Calendar.getInstance();
                    picked.set(Calendar.HOUR_OF_DAY, hour);
                    picked.set(Calendar.MINUTE, minute);
                    // Seconds and milliseconds are zeroed so the boundary is exactly the picked
                    // minute. The date part is the day of picking.
                    picked.set(Calendar.SECOND, 0);
                    picked.set(Calendar.MILLISECOND, 0);
                    // NoServiceSettings.isInQuietHours reads the boundaries as epoch milliseconds.
                    getPrefs().edit().putLong(key, picked.getTimeInMillis()).apply();
                    showTime(key);
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(getContext())).show();
                return true;
            }
            int ringtone = ringtoneKeys.indexOf(key);
            if (ringtone >= 0) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                // With the silent entry hidden, the picker offers only real ringtones.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, getRingtone(key));
                // onActivityResult maps the request code back to the preference key.
                startActivityForResult(intent, ringtone);
                return true;
            }
            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled picker leaves the stored ringtone unchanged.
            if (resultCode != android.app.Activity.RESULT_OK || data == null) return;
            Uri picked = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null pick also keeps the previous ringtone.
            if (picked != null) getPrefs().edit().putString(ringtoneKeys.get(requestCode), picked.toString()).apply();
        }

        private SharedPreferences getPrefs() {
            return getPreferenceManager().getSharedPreferences();
        }

        /** The ringtone SignalNotifier plays: the stored one, else the default ringtone. */
        private Uri getRingtone(String key) {
            String stored = getPrefs().getString(key, null);
            return stored != null ? Uri.parse(stored)
                    : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }

        /** A quiet-hours boundary, by default 22:00 for the start and 07:00 for the end as NoServiceSettings has it. */
        private Calendar getTime(String key) {
            Calendar time = Calendar.getInstance();
            // This checks contains() first, because the fallback of 0 would show midnight of the
            // epoch, not the default hour.
            if (getPrefs().contains(key)) {
                time.setTimeInMillis(getPrefs().getLong(key, 0));
            } else {
                // Only the hour and minute are set, which is all the summary and the picker use.
                time.set(Calendar.HOUR_OF_DAY, QUIET_FROM.equals(key) ? 22 : 7);
                time.set(Calendar.MINUTE, 0);
            }
            return time;
        }

        private void showTime(String key) {
            // The summary follows the device's 12- or 24-hour setting.
            findPreference(key).setSummary(DateFormat.getTimeFormat(getContext()).format(getTime(key).getTime()));
        }
    }
}
