package battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.eventqueue.ServiceEventQueue;
import app.files.AndroidUtils;
import app.notify.SignalNotifier;
import quanovex.biz.noservice.R;
import quanovex.biz.noservice.service.MonitoringService;

/**
 * Registered by MonitoringService: on low battery it logs the stop (info event 10) and asks the
 * service to stop, which keeps monitoring enabled. Registered by NoServiceApplication: when the
 * battery is okay again, monitoring that is still enabled but not running starts again.
 */
public class BatteryLowReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())) {
            // The running check keeps a second start from reaching a service that is already up.
            if (MonitoringService.isServiceEnabled(context) && !AndroidUtils.isServiceRunning(context, MonitoringService.class.getName())) {
                Intent start = new Intent(context, MonitoringService.class);
                start.setAction("quanovex.biz.noservice.intent.action.start.battery.good");
                try {
                    // From Android 12 a background foreground-service start can be refused with an
                    // IllegalStateException subclass; the user is notified instead.
                    ContextCompat.startForegroundService(context, start);
                } catch (IllegalStateException e) {
                    SignalNotifier.showFailedAutoStart(context);
                }
            }
            return;
        }
        if (!Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) return;
        // The log entry is written unless the user turned this setting off.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_log_notifications_start_stop", true)) {
            ServiceEventQueue.getInstance().enqueueInfoEvent(10,
                    context.getString(R.string.event_log_entry_low_battery, context.getString(R.string.app_name)));
        }
        Intent stop = new Intent(context, MonitoringService.class);
        stop.setAction("quanovex.biz.noservice.intent.action.stop.low.battery");
        context.startService(stop);
    }
}
