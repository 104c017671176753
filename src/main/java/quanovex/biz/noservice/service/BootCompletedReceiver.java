/*
 * Starts the monitoring foreground service once the device finishes booting, if the start-on-boot
 * preference allows it. Before starting, the receiver requires telephony, the permissions that
 * ConnectivityUtil checks, and finished onboarding. At the first check that fails it logs an
 * analytics event and returns. The start intent carries the boot-complete action, which
 * MonitoringService.onStartCommand later reads when choosing its foreground type.
 */
package quanovex.biz.noservice.service;

import android.app.ForegroundServiceStartNotAllowedException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.core.content.ContextCompat;

import connectivity.ConnectivityUtil;

import app.files.AndroidUtils;
import app.files.Analytics;

import app.notify.SignalNotifier;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // When the user has never set the preference, start-on-boot is on unless
            // AndroidUtils.isMeizu() returns true.
            boolean defaultStartOnBoot = !AndroidUtils.isMeizu();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean startOnBoot = preferences.getBoolean("pref_start_service_on_boot", defaultStartOnBoot);
            if (startOnBoot) {
                if (!SignalUtils.hasTelephony(context)) {
                    Analytics.logEvent("GSMSignalMonitor", "BootCompletedReceiver:onReceive(): No telephony preset on device. Not launching!");
                    return;
                }
                if (!ConnectivityUtil.hasRequiredPermissions(context)) {
                    Analytics.logEvent("GSMSignalMonitor", "BootCompletedReceiver:onReceive(): Missing required permissions to start monitoring!");
                    return;
                }
                if (!ConnectivityUtil.isOnboardingComplete(context)) {
                    //onboarding not completed. Can not start the mon service.
                    Analytics.logEvent("GSMSignalMonitor", "BootCompletedReceiver:onReceive(): On-boarding not completed. Not launching the service!");
                    return;
                }
                Intent startIntent = new Intent(context, MonitoringService.class);
                // onStartCommand lets this action pass through its switch as a plain start. On
                // Android 14 and later it treats it as a boot start and gives it only the
                // special-use foreground type.
                startIntent.setAction("quanovex.biz.noservice.intent.action.start.boot.complete");
                // ForegroundServiceStartNotAllowedException exists only from Android 12 (API 31),
                // so it is caught only in this branch. On refusal the user sees the
                // failed-auto-start notification and the exception goes to Crashlytics rather than
                // crashing the receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    try {
                        ContextCompat.startForegroundService(context, startIntent);
                    } catch (ForegroundServiceStartNotAllowedException e) {
                        SignalNotifier.showFailedAutoStart(context);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    ContextCompat.startForegroundService(context, startIntent);
                }
            }
        }
    }
}
