package battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import app.eventqueue.ServiceEventQueue;
import quanovex.biz.noservice.R;
import quanovex.biz.noservice.service.MonitoringService;

/**
 * Registered by MonitoringService: on low battery it logs the stop (info event 10) and asks the
 * service to stop, which keeps monitoring enabled.
 */
public class BatteryLowReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) return;
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_log_notifications_start_stop", true)) {
            ServiceEventQueue.getInstance().enqueueInfoEvent(10,
                    context.getString(R.string.event_log_entry_low_battery, context.getString(R.string.app_name)));
        }
        Intent stop = new Intent(context, MonitoringService.class);
        stop.setAction("quanovex.biz.noservice.intent.action.stop.low.battery");
        context.startService(stop);
    }
}
