/*
 * Handles the periodic signal-strength alarm. It first re-arms the next alarm. If
 * MonitoringService is not running and a background start is allowed, it restarts that service
 * with the restart-after-kill action. Then, only while the screen is off and
 * NoServiceSettings.shouldCheckSignal allows it, it starts SignalStrengthAlarmService for a
 * wake-up check. Broadcasts with another action, or sent while permissions are missing, are
 * ignored.
 */
package quanovex.biz.noservice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import connectivity.ConnectivityUtil;

import app.core.NoServiceSettings;
import app.core.PermissionUtil;

import app.eventqueue.ServiceEventQueue;

import app.files.AndroidUtils;
import app.files.Analytics;

public class SignalStrengthAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"quanovex.biz.noservice.alarm.action.pull.signal.strength".equals(action)) { return; }

        boolean hasPermission = ConnectivityUtil.hasRequiredPermissions(context);
        if (!hasPermission) { return; }

        Analytics.logEvent("GSMSignalMonitor", "SignalStrengthAlarmReceiver:onReceive()");

        // Re-arming comes before every later return, so the alarm chain continues even when the
        // remaining steps are skipped.
        SignalUtils.registerSignalLevelAlarm(context, true);

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return;
        }

        //Check if service should be running but stopped due to os kill
        try {
            // Any exception from the restart attempt is logged to the event queue and does not
            // block the screen check and wake-up step that follow.
            if (!AndroidUtils.isServiceRunning(context, MonitoringService.class.getName()) && ConnectivityUtil.canStartServiceInBackground(context)) {
                //Something killed our monitoring service and we can restart it in background.
                ServiceEventQueue.getInstance().enqueueEventLog(12, "SignalStrengthAlarmReceiver:onReceive(): Receiver running, main service is not. Trying to start it!", null);
                Intent start = new Intent(context, MonitoringService.class);
                start.setAction("quanovex.biz.noservice.intent.action.start.due.to.kill");

                // Before Android 8 a plain startService is enough. From Android 8 the foreground
                // variant is used, which makes MonitoringService call startForeground in
                // onStartCommand.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(start);
                } else {
                    context.startForegroundService(start);
                }
            }
        } catch (Exception exc) {
            ServiceEventQueue.getInstance().enqueueEventLog(12, "SignalStrengthAlarmReceiver:onReceive(): Exception trying to start main service!", exc.getLocalizedMessage());
        }

        // While the screen is interactive, only an analytics event is logged and no wake-up check
        // is started.
        if (AndroidUtils.isScreenOn(context)) {
            Analytics.logEvent("GSMSignalMonitor", "SignalStrengthAlarmReceiver:onReceive(): INTERACTIVE");
            return;
        }

        if (NoServiceSettings.shouldCheckSignal(context)) {
            Intent serviceIntent = new Intent(context, SignalStrengthAlarmService.class);
            // From Android O the system refuses to start a service while the app is in the
            // background; this check is then skipped, and the next alarm is already armed.
            try {
                context.startService(serviceIntent);
            } catch (IllegalStateException exc) {
                ServiceEventQueue.getInstance().enqueueEventLog(8, "SignalStrengthAlarmReceiver:onReceive(): Exception trying to start wake up check!", exc.getLocalizedMessage());
            }
        }
    }
}
