package quanovex.biz.noservice.service;

import android.telephony.TelephonyManager;

/**
 * Names of network types and classes. Network class: 0 unknown, 1 2G, 2 3G, 3 4G, 4 5G. Override
 * types are those of TelephonyDisplayInfo (1 LTE CA, 2 LTE Advanced Pro, 3 NR NSA, 4 NR NSA
 * mmWave, 5 NR Advanced).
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
}
