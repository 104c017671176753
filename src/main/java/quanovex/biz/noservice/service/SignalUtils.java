package quanovex.biz.noservice.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Names of network types and classes. Network class: 0 unknown, 1 2G, 2 3G, 3 4G, 4 5G. Override
 * types are those of TelephonyDisplayInfo (1 LTE CA, 2 LTE Advanced Pro, 3 NR NSA, 4 NR NSA
 * mmWave, 5 NR Advanced). Also the device's telephony facts, the signal readings and the periodic
 * signal check alarm.
 */
public final class SignalUtils {
    private SignalUtils() {
    }

    public static String getNetworkClassName(int networkClass) {
        switch (networkClass) {
            case 1: return "2G";
            case 2: return "3G";
            case 3: return "4G";
            case 4: return "5G";
            default: return "Unknown";
        }
    }

    public static String getNetworkTypeName(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO rev. 0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDO rev. A";
            case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
            case TelephonyManager.NETWORK_TYPE_IDEN: return "iDEN";
            case TelephonyManager.NETWORK_TYPE_EVDO_B: return "EVDO rev. B";
            case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD: return "eHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_GSM: return "GSM";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: return "TD-SCDMA";
            case TelephonyManager.NETWORK_TYPE_IWLAN: return "IWLAN";
            case TelephonyManager.NETWORK_TYPE_NR: return "NR";
            default: return "Unknown";
        }
    }

    /** The network class an override type stands for, 0 when none. */
    public static int getDisplayNetworkClass(int overrideType) {
        // This lets a connection that reports LTE, with an NR NSA override, show as 5G.
        switch (overrideType) {
            case 1:
            case 2: return 3;
            case 3:
            case 4:
            case 5: return 4;
            default: return 0;
        }
    }

    /** The name of an override type, empty when none. */
    public static String getDisplayNetworkTypeName(int overrideType) {
        switch (overrideType) {
            case 1: return "LTE CA";
            case 2: return "LTE Advanced Pro";
            case 3: return "NR NSA";
            case 4: return "NR NSA mmWave";
            case 5: return "NR Advanced";
            default: return "";
        }
    }

    /**
     * The alarm's PendingIntent is found by this action, the receiver class and request code 0.
     * Registering and cancelling must build the same intent.
     */
    private static final String ALARM_ACTION = "quanovex.biz.noservice.alarm.action.pull.signal.strength";
    /**
     * 5 minutes, 300000 ms.
     */
    private static final long ALARM_INTERVAL = TimeUnit.MINUTES.toMillis(5);

    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /** The number of SIM slots. */
    public static int getSimCount(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getPhoneCount exists only from Android 6.0. Before that, or without a manager, one slot
        // is assumed.
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return 1;
        return manager.getPhoneCount();
    }

    public static SubscriptionManager getSubscriptionManager(Context context) {
        // SubscriptionManager exists only from Android 5.1. Callers get null below it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) return null;
        return (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    }

    /** The data network type of the manager, which is already the subscription's own. */
    public static int getNetworkType(TelephonyManager manager, int subId, boolean singleSim) {
        if (manager == null) return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        try {
            // getDataNetworkType exists from Android 7.0. Both calls can throw SecurityException
            // without phone-state permission, which is read as an unknown type.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? manager.getDataNetworkType() : manager.getNetworkType();
        } catch (SecurityException e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    /**
     * IWLAN counts as 4G here. Any type not listed, NETWORK_TYPE_UNKNOWN included, is class 0.
     */
    public static int getNetworkClass(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM: return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN: return 3;
            case TelephonyManager.NETWORK_TYPE_NR: return 4;
            default: return 0;
        }
    }

    /** The strength in dBm of the first cell the reading holds, 0 when none. */
    public static int getSignalDbm(int networkType, SignalStrength signalStrength) {
        if (signalStrength == null) return 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the reading lists one entry per cell. An empty list gives 0.
            List<CellSignalStrength> cells = signalStrength.getCellSignalStrengths();
            return cells.isEmpty() ? 0 : cells.get(0).getDbm();
        }
        // The GSM value is in ASU, at 2 dB a step from -113. For example, ASU 15 gives -113 + 30 =
        // -83 dBm.
        return signalStrength.isGsm() ? -113 + 2 * signalStrength.getGsmSignalStrength() : signalStrength.getCdmaDbm();
    }

    /** The signal bars, 0 (none) to 4; 1 is a low signal. */
    public static int getSignalQuality(int networkClass, int signalDbm, SignalStrength signalStrength) {
        // getLevel gives 0 to 4, matching the bars this method promises.
        return signalStrength == null ? 0 : signalStrength.getLevel();
    }

    /** MCC and MNC of the subscription as one string. */
    public static String getNetworkOperator(SubscriptionInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A null MCC gives an empty string rather than "null" followed by the MNC.
            return info.getMccString() == null ? "" : info.getMccString() + info.getMncString();
        }
        // The MCC is padded to three digits and the MNC to at least two. For example, MCC 310 and
        // MNC 4 give "31004".
        return String.format(Locale.US, "%03d%02d", info.getMcc(), info.getMnc());
    }

    private static PendingIntent alarmIntent(Context context, int flags) {
        Intent intent = new Intent(context, SignalStrengthAlarmReceiver.class).setAction(ALARM_ACTION);
        // Every call builds the same PendingIntent. With FLAG_NO_CREATE the call only looks it up
        // and returns null when none exists.
        return PendingIntent.getBroadcast(context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Arms the signal check alarm for ALARM_INTERVAL from now; without rearm an alarm that is
     * already armed stays as it is.
     */
    public static void registerSignalLevelAlarm(Context context, boolean rearm) {
        // A PendingIntent that still exists is taken as an armed alarm.
        if (!rearm && alarmIntent(context, PendingIntent.FLAG_NO_CREATE) != null) return;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        // Elapsed realtime keeps counting while the device sleeps, which ELAPSED_REALTIME_WAKEUP
        // expects.
        long at = SystemClock.elapsedRealtime() + ALARM_INTERVAL;
        PendingIntent operation = alarmIntent(context, PendingIntent.FLAG_UPDATE_CURRENT);
        // From Android 12 an exact alarm needs the exact-alarm permission. Without it the alarm is
        // set inexact, so it may fire late.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The allow-while-idle forms still fire in Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, operation);
        } else {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, operation);
        }
    }

    public static void cancelSignalStrengthAlarm(Context context) {
        // FLAG_NO_CREATE keeps cancelling from creating a PendingIntent when none exists.
        PendingIntent operation = alarmIntent(context, PendingIntent.FLAG_NO_CREATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (operation == null || alarmManager == null) return;
        alarmManager.cancel(operation);
        // Cancelling the PendingIntent too makes the FLAG_NO_CREATE lookup return null, so the
        // next register call arms again.
        operation.cancel();
    }
}
