/*
 * Runs a single wake-up signal check and then stops itself. onCreate acquires the application wake
 * lock, marks a check as in progress through WakeLockHelper, and starts a WakeUpSignalCheck that
 * calls back here when done. The callback detaches the check, clears the in-progress flag, and
 * stores the completion time under the preference key that MonitoringService also writes. It then
 * optionally logs unhealthy subscriptions and calls stopSelf on both paths. onDestroy repeats the
 * detach and the flag clearing, so a stop before the check completes still cleans up.
 */
package quanovex.biz.noservice.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.SparseArray;

import androidx.preference.PreferenceManager;

import java.util.Locale;

import connectivity.ConnectivityUtil;

import app.eventqueue.ServiceEventQueue;

import app.files.AndroidUtils;
import app.files.Analytics;
import app.util.TimeFormatter;

import quanovex.biz.noservice.NoServiceApplication;
import quanovex.biz.noservice.R;

import wakelock.WakeLockHelper;

/**
 * Wake up transient service to check signal strength.
 */

public class SignalStrengthAlarmService extends Service
implements
    AbstractSignalSubscriptionHelper.SignalCheckCallback {

    /**
     * Created in onCreate only when permissions are present, and null otherwise.
     */
    private WakeUpSignalCheck wakeUpCheck;

    public SignalStrengthAlarmService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Does nothing when onCreate returned before creating the check.
     */
    private void unregisterListeners() {
        if (wakeUpCheck == null) { return; }

        wakeUpCheck.cleanup();
        ServiceEventQueue.getInstance().enqueueEventLog(21, "SignalStrengthAlarmService:unregisterListeners(): Detaching ServicePhoneStateListeners!", null);
    }

    @Override
    public void onSignalCheckComplete(SparseArray<SubscriptionHolder> errorTriggers) {
        Analytics.logEvent("GSMSignalMonitor", "SignalStrengthAlarmService:onSignalCheckComplete()");

        NoServiceApplication application = (NoServiceApplication) getApplication();
        application.recordSignalCheck();

        unregisterListeners();

        // Clears the in-progress flag that onCreate set before subscribing.
        WakeLockHelper.setWakeUpCheckInProgress(this, false);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final long now = SystemClock.elapsedRealtime();
        Analytics.logEvent("GSMSignalMonitor", "SignalStrengthAlarmService:onSignalCheckComplete(): Signal check completed at: " + TimeFormatter.formatDuration(now) + " uptime!");

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("quanovex.biz.noservice.last.signal.check.timestamp", now);
        editor.apply();

        boolean shouldWriteToLog = ConnectivityUtil.isLoggingEnabled(this);
        // Even without logging the service stops here, so both completion paths end in stopSelf.
        if (!shouldWriteToLog) {
            stopSelf();
            return;
        }

        StringBuilder subIds = new StringBuilder();
        StringBuilder states = new StringBuilder();
        // Only unhealthy holders contribute. If no entry is unhealthy, the log line has empty
        // trigger text and the detail is empty.
        for (int i=0; i< errorTriggers.size(); i++) {
            SubscriptionHolder holder = errorTriggers.valueAt(i);
            if (holder.isHealthy()) { continue; }

            int id = errorTriggers.keyAt(i);
            states.append(SimStateStorage.buildStateJson(this, id));
            states.append("\n");

            subIds.append("SubId: ");
            subIds.append(id);
            subIds.append(" Trigger: ");
            subIds.append(holder.getTrigger().name());
            subIds.append(" ");
        }

        final boolean isDeviceIdle = AndroidUtils.isDeviceIdle(this);
        final String message = String.format(Locale.US, "Wakeup check complete: %s uptime! Triggers: %s, Is dozing: %d", TimeFormatter.formatDuration(now), subIds, isDeviceIdle ? 1 : 0);
        final ServiceEventQueue eventQueue = ServiceEventQueue.getInstance();
        eventQueue.enqueueEventLog(21, message, states.toString());

        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (!ConnectivityUtil.hasRequiredPermissions(this)) {
            stopSelf();
            return;
        }

        Analytics.logEvent("GSMSignalMonitor", "SignalStrengthAlarmService:onCreate()");

        // The application context is cast to NoServiceApplication, which acquires the wake lock
        // that keeps the device awake for the check.
        NoServiceApplication application = (NoServiceApplication) getApplicationContext();
        application.acquireWakeLock();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean logWakeUp = prefs.getBoolean("pref_log_notifications_wake_up", true);
        boolean logEnabled = prefs.getBoolean("pref_log_notifications", true);

        // The info entry needs both the wake-up log preference and the general notification-log
        // preference, and each defaults to true when unset.
        if (logWakeUp && logEnabled) {
            ServiceEventQueue.getInstance().enqueueInfoEvent(8, getString(R.string.event_log_entry_wake_me_up));
        }

        ServiceEventQueue.getInstance().enqueueEventLog(8, "SignalStrengthAlarmService:onCreate(): Waking up device for signal check!", null);

        // The flag is set before subscribing, so it is already true if results arrive immediately.
        WakeLockHelper.setWakeUpCheckInProgress(this, true);
        wakeUpCheck = new WakeUpSignalCheck(this);
        wakeUpCheck.setListener(this);
        wakeUpCheck.subscribeForDevice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterListeners();
        WakeLockHelper.setWakeUpCheckInProgress(this, false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onCreate already stopped the service when permissions were missing, and this repeats the
        // check for each start request. START_STICKY lets the system recreate the service if it is
        // killed before stopSelf.
        if (!ConnectivityUtil.hasRequiredPermissions(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        return START_STICKY;
    }
}
