/*
 * Runs signal monitoring as a foreground service. onCreate builds the notification and a
 * SignalMonitor that reports back into this object through its callback interfaces, arms the
 * signal-level alarm, and registers shutdown and low-battery receivers. onStartCommand handles the
 * start action, promotes the service to the foreground and stores the running flag in default
 * preferences. Monitor reports update the notification first and then the single optional
 * MonitoringListener, which a bound client sets through LocalBinder. Each finished signal check
 * stores its time under the same preference key that SignalStrengthAlarmService writes.
 */
package quanovex.biz.noservice.service;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.SparseArray;

import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Locale;

import battery.BatteryLowReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import connectivity.ConnectivityUtil;

import app.core.PermissionUtil;

import app.eventqueue.ServiceEventQueue;

import app.files.AndroidUtils;
import app.files.Analytics;
import app.util.TimeFormatter;

import app.notify.ServiceNotification;
import app.notify.SignalNotifier;

import quanovex.biz.noservice.NoServiceApplication;
import quanovex.biz.noservice.R;

/**
 * Foreground service that owns a SignalMonitor and forwards its reports to the notification
 * and to at most one bound listener.
 */
public class MonitoringService extends Service implements
        SignalMonitor.ReportCallback,
        AbstractSignalSubscriptionHelper.SignalCheckCallback,
        SignalMonitor.SlotCallback,
        AbstractSignalSubscriptionHelper.ErrorCallback {

    /**
     * onBind hands this out. A client in the same process casts the IBinder to this type and calls
     * getService to reach the running instance, for example to attach a listener.
     */
    public class LocalBinder extends Binder {
        public MonitoringService getService() {
            // Return this instance so clients can call public methods
            return MonitoringService.this;
        }
    }

    /**
     * Returns false when the flag has never been written.
     */
    public static boolean isServiceEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_stored_running_state);

        return prefs.getBoolean(key, false);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so an
     * immediate isServiceEnabled call already sees the new value.
     */
    public static void setServiceEnabled(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_stored_running_state);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Status strings from the error callback are not acted on.
     */
    @Override
    public void onError(String status) {}

    /**
     * The notification is updated on every summary, whether or not a listener is attached. infos
     * arrives as a raw ArrayList and is handed to the listener as its ArrayList<SimCardInfo>
     * parameter.
     */
    @Override
    public void onSummaryReady(String title, ArrayList infos, boolean restored) {
        notifier.update(title, infos, restored);
        if (listener == null) { return; }
        listener.onCellInfoUpdated(infos);
    }

    @Override
    public void onSlotUpdate(int slotIndex, int subId, int level) {
        if (listener == null) { return; }
        listener.onSignalLevelChanged(slotIndex, subId, level);
    }

    /**
     * Records the check on the application and stores the completion time. Only when
     * ConnectivityUtil reports logging enabled does it enqueue one event whose detail holds one
     * state JSON line per unhealthy subscription.
     */
    @Override
    public void onSignalCheckComplete(SparseArray<SubscriptionHolder> errorTriggers) {
        Analytics.logEvent("GSMSignalMonitor", "MonitoringService:onSignalCheckComplete()");

        NoServiceApplication application = (NoServiceApplication) getApplication();
        application.recordSignalCheck();

        // elapsedRealtime counts milliseconds since boot, including deep sleep, so the stored
        // timestamp can only be compared with values from the same boot.
        long now = SystemClock.elapsedRealtime();
        Analytics.logEvent("GSMSignalMonitor", "MonitoringService:onSignalCheckComplete(): Signal check completed at: " + TimeFormatter.formatDuration(now) + " uptime!");

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("quanovex.biz.noservice.last.signal.check.timestamp", now);
        editor.apply();

        boolean shouldWriteToLog = ConnectivityUtil.isLoggingEnabled(this);
        if (!shouldWriteToLog) { return; }

        StringBuilder subIds = new StringBuilder();
        StringBuilder states = new StringBuilder();
        // Example: given entries for subIds 1 (healthy) and 3 (unhealthy), only 3 contributes,
        // producing "SubId: 3 Trigger: <trigger name> " and one JSON line. If no entry is
        // unhealthy, both builders stay empty and the event is still enqueued.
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
        // Locale.US keeps the number formatting independent of the device locale, and the dozing
        // state is written as 1 or 0.
        final String message = String.format(Locale.US, "MonitoringService:onSignalCheckComplete(): Signal check complete: %s uptime! Triggers: %s, Is dozing: %d", TimeFormatter.formatDuration(now), subIds, isDeviceIdle ? 1 : 0);
        final ServiceEventQueue eventQueue = ServiceEventQueue.getInstance();
        eventQueue.enqueueEventLog(20, message, states.toString());
    }

    /**
     * Delegates to signalMonitor, which exists only if onCreate got past its permission check.
     */
    public ArrayList<SimCardInfo> getMonitorData() {
        return signalMonitor.getInfos();
    }

    /**
     * Callbacks for a bound client. onStopRequested receives the intent action that caused the
     * stop.
     */
    public interface MonitoringListener {
        void onSignalLevelChanged(int slotIndex, int subId, int level);
        void onCellInfoUpdated(ArrayList<SimCardInfo> infos);
        void onStopRequested(String reason);
    }

    /**
     * Replaces any previous listener, since only one is held at a time.
     */
    public void setListener(MonitoringListener listener) {
        this.listener = listener;
    }

    /** Detaches the listener only while it is still the given one. */
    public void removeListener(MonitoringListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    private final IBinder binder = new LocalBinder();
    private MonitoringListener listener;
    private SignalMonitor signalMonitor;
    private BroadcastReceiver shutdownReceiver;
    private BatteryLowReceiver batteryLowReceiver;
    private ServiceNotification notifier;
    /**
     * Default shared preferences, set in onCreate and read by the shutdown receiver,
     * onStartCommand and onDestroy.
     */
    private SharedPreferences preferences;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Without permissions the stored running flag is cleared and none of the fields below are
        // set. onStartCommand and onDestroy run the same permission check before they use those
        // fields.
        boolean hasPermissions = ConnectivityUtil.hasRequiredPermissions(this);
        if (!hasPermissions) {
            //Missing permissions. Can't start.
            MonitoringService.setServiceEnabled(this, false);
            return;
        }

        notifier = new ServiceNotification(this);
        notifier.build();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The monitor gets this service as its constructor arguments and again as listener and
        // error callback, so all of its reports come back to the methods above.
        signalMonitor = new SignalMonitor(this, this, this);
        signalMonitor.setListener(this);
        signalMonitor.setErrorCallback(this);
        signalMonitor.subscribeForDevice();
        // Arms the alarm that SignalStrengthAlarmReceiver handles. This path passes false, while
        // the receiver passes true when it re-arms.
        SignalUtils.registerSignalLevelAlarm(this, false);

        // Stop monitoring when the device shuts down or restarts
        shutdownReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) { return; }

                // The quick-boot power-off action is matched as a plain string alongside the
                // standard shutdown action, and both are registered in the filter below.
                if (action.equals(Intent.ACTION_SHUTDOWN) || action.equals("android.intent.action.QUICKBOOT_POWEROFF")) {
                    boolean loggingEnabled = preferences.getBoolean("pref_log_notifications_start_stop", true);

                    if (loggingEnabled) {
                        ServiceEventQueue.getInstance().enqueueInfoEvent(9, context.getString(R.string.event_log_entry_pull_the_plug));
                    }

                    ServiceEventQueue.getInstance().enqueueEventLog(9, "MonitoringService:onCreate(): Device shutdown / restart!", null);
                    // The running flag is cleared before stopSelf, just as the
                    // stop-from-notification path does.
                    MonitoringService.setServiceEnabled(context, false);
                    stopSelf();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction("android.intent.action.QUICKBOOT_POWEROFF");

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to the receiver.
        // Both receivers are unregistered again in onDestroy.
        registerReceiver(shutdownReceiver, filter, RECEIVER_NOT_EXPORTED);

        batteryLowReceiver = new BatteryLowReceiver();
        IntentFilter lowBatteryFilter = new IntentFilter();
        lowBatteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
        registerReceiver(batteryLowReceiver, lowBatteryFilter, RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown is skipped when permissions are missing, the same condition under which
        // onCreate left signalMonitor, the receivers and preferences unset.
        if (!ConnectivityUtil.hasRequiredPermissions(this)) { return; }

        // The alarm is cancelled and the monitor's subscriptions are released before the receivers
        // are unregistered and the stop is logged.
        SignalUtils.cancelSignalStrengthAlarm(this);
        signalMonitor.cleanup();

        if (shutdownReceiver != null) {
            unregisterReceiver(shutdownReceiver);
        }

        if (batteryLowReceiver != null) {
            unregisterReceiver(batteryLowReceiver);
        }

        boolean loggingEnabled = preferences.getBoolean("pref_log_notifications_start_stop", true);

        if (loggingEnabled) {
            ServiceEventQueue.getInstance().enqueueInfoEvent(1, getString(R.string.event_log_entry_service_stopped, getString(R.string.app_name)));
        }

        ServiceEventQueue.getInstance().enqueueEventLog(24, "MonitoringService:onDestroy(): GSM Signal Monitor stopped.", null);
    }

    /**
     * Steps run in order: permission check, action handling (which can stop early), foreground
     * promotion, then the running flag and start logs. The flag is stored only after
     * startForeground has succeeded.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!ConnectivityUtil.hasRequiredPermissions(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String action = null;
        if (intent != null) {
            action = intent.getAction();
            // An empty action is treated like no action at all, so the start proceeds as a plain
            // start.
            if (action == null || action.isEmpty()) {
                action = null;
            }
        }

        if (action != null) {
            switch (action) {
                // A low-battery stop notifies the listener but leaves the stored running flag
                // unchanged, unlike the notification stop below which clears it.
                case "quanovex.biz.noservice.intent.action.stop.low.battery":
                    if (listener != null) {
                        listener.onStopRequested(action);
                    }
                    stopSelf();
                    return START_NOT_STICKY;
                // Boot starts and restarts after a kill need no work in the switch. Their actions
                // are read again below for the foreground type and the kill log entries.
                case "quanovex.biz.noservice.intent.action.start.boot.complete":
                case "quanovex.biz.noservice.intent.action.start.due.to.kill":
                    break;
                case "quanovex.biz.noservice.intent.action.stop.from.notification":
                    if (listener != null) { listener.onStopRequested(action); }
                    MonitoringService.setServiceEnabled(this, false);
                    stopSelf();
                    return START_NOT_STICKY;
                // The same action is re-sent through LocalBroadcastManager, which delivers only
                // within this app's process, and the start then continues as normal.
                case "quanovex.biz.noservice.intent.action.start.battery.good":
                    //sends local broadcasts
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("quanovex.biz.noservice.intent.action.start.battery.good"));
                    break;
                default:
                    break;
            }
        }

        // A service started with startForegroundService has to call startForeground promptly. From
        // Android 12 that call can throw ForegroundServiceStartNotAllowedException, which is
        // caught below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                // On Android 14+ the location type is added only when the permission is held and the start is not from boot or battery recovery.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    boolean hasLocationPerm = PermissionUtil.hasLocationPermission(this);
                    boolean fromReceiver = "quanovex.biz.noservice.intent.action.start.boot.complete".equals(action);
                    boolean fromUi = "quanovex.biz.noservice.intent.action.start.battery.good".equals(action);

                    int serviceType;
                    // Example: on Android 14 with location permission held, the action
                    // start.due.to.kill gives location plus special use. The same device with
                    // action start.boot.complete, or with no permission, gets special use only.
                    if (hasLocationPerm && !fromReceiver && !fromUi) {
                        //Full access with location.
                        serviceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION | ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE;
                    } else {
                        //Limited access. No location.
                        serviceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE;
                    }

                    try {
                        startForeground(1, notifier.getNotification(), serviceType);
                    } catch (SecurityException ex) {
                        // If the system rejects the combined type, the service retries with
                        // special use alone and reports the rejection to Crashlytics.
                        startForeground(1, notifier.getNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                } else {
                    startForeground(1, notifier.getNotification());
                }
            } catch (ForegroundServiceStartNotAllowedException fs) {
                // On refusal the service shows the failed-auto-start notification, stops, and
                // returns START_NOT_STICKY so the system does not recreate it.
                SignalNotifier.showFailedAutoStart(this);
                FirebaseCrashlytics.getInstance().recordException(fs);
                stopSelf();
                return START_NOT_STICKY;
            }
        } else {
            startForeground(1, notifier.getNotification());
        }

        // Stored here so the flag is true only for a service that reached the foreground.
        MonitoringService.setServiceEnabled(this, true);

        if (action != null && action.equals("quanovex.biz.noservice.intent.action.start.due.to.kill")) {
            ServiceEventQueue.getInstance().enqueueEventLog(12, "MonitoringService:onStartCommand(): Successful start after os kill!", null);
        }

        boolean loggingEnabled = preferences.getBoolean("pref_log_notifications_start_stop", true);
        if (loggingEnabled) {
            if (action != null && action.equals("quanovex.biz.noservice.intent.action.start.due.to.kill")) {
                ServiceEventQueue.getInstance().enqueueInfoEvent(12, getString(R.string.event_log_entry_service_start_after_kill, getString(R.string.app_name)));
            }
            ServiceEventQueue.getInstance().enqueueInfoEvent(1, getString(R.string.event_log_entry_service_started, getString(R.string.app_name)));
        }

        ServiceEventQueue.getInstance().enqueueEventLog(23, "MonitoringService:onStartCommand(): GSM Signal Monitor started.", null);

        // START_STICKY asks the system to recreate the service after it is killed. The intent then
        // arrives as null, which the null check above handles as a plain start.
        return START_STICKY;
    }
}
