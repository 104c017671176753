/*
 * Builds model.EventDetail rows that describe device state: SIM name, network, mobile data, the
 * stored roaming flag, memory and battery. Each builder stamps eventId with the caller's
 * timestamp, stores icon and label as resource entry names rather than numeric ids, and sets a
 * text value. Values come from the SimCardInfo passed in, from SignalStore per subscription, from
 * ActivityManager, or from the sticky battery broadcast, and the class keeps no state of its own.
 */
package quanovex.biz.noservice.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

import quanovex.biz.noservice.R;

public abstract class StatusItemFactory {
    /**
     * plainName picks the carrier name over the display name; a null or empty name falls back to
     * the unknown-name string, so the value is never empty.
     */
    public static model.EventDetail buildSimItem(Context context, boolean plainName, long timestamp, SimCardInfo simCardInfo) {
        model.EventDetail item = new model.EventDetail();
        Resources res = context.getResources();

        item.eventId = timestamp;
        item.iconName = res.getResourceEntryName(R.drawable.si_96_sim_card);

        item.labelName = res.getResourceEntryName(R.string.status_item_sim_label);
        String name = plainName ? simCardInfo.getCarrierName() : simCardInfo.getDisplayName();

        if (name == null || name.isEmpty()) {
            name = res.getString(R.string.status_item_sim_unknown_name);
        }

        item.value = name;

        return item;
    }

    public static model.EventDetail buildOperatorItem(Context context, long timestamp, int networkType, int networkClass, int overrideNetworkType) {
        model.EventDetail item = new model.EventDetail();
        Resources res = context.getResources();

        item.eventId = timestamp;
        item.iconName = res.getResourceEntryName(R.drawable.si_96_operator);

        item.labelName = res.getResourceEntryName(R.string.status_item_operator_label);

        // Example: override 0, type 5 and class 0 keep the unknown text, because the class is
        // zero.
        String value = res.getString(R.string.common_unknown);
        // A positive override type takes the display lookup. Otherwise the
        // caller's raw type and class are used, and only when both are non-zero. In every other
        // case the value stays "unknown".
        if (overrideNetworkType > 0) {
            int overrideClass = SignalUtils.getDisplayNetworkClass(overrideNetworkType);
            String className = SignalUtils.getNetworkClassName(overrideClass);
            String type = SignalUtils.getDisplayNetworkTypeName(overrideNetworkType);

            // Without a type name the value stays "unknown" rather than showing the class name
            // alone.
            if (!TextUtils.isEmpty(type)) {
                value = String.format(Locale.US, "%s (%s)", className, type);
            }
        } else if (networkType != 0 && networkClass != 0) {
            value = String.format(Locale.US, "%s (%s)", SignalUtils.getNetworkClassName(networkClass), SignalUtils.getNetworkTypeName(networkType));
        }

        item.value = value;

        return item;
    }

    public static model.EventDetail buildDataItem(Context context, long timestamp, int subscription) {
        model.EventDetail item = new model.EventDetail();
        Resources res = context.getResources();

        item.eventId = timestamp;
        item.iconName = res.getResourceEntryName(R.drawable.si_96_data);

        item.labelName = res.getResourceEntryName(R.string.status_item_data_label);

        // Connecting counts as on, so the row can read on before the connection completes; every
        // other state reads off.
        int dataStatus = SignalStore.getDataConnectionState(context, subscription);

        String state;
        if ((dataStatus == TelephonyManager.DATA_CONNECTING) || (dataStatus == TelephonyManager.DATA_CONNECTED)) {
            state = res.getString(R.string.status_item_data_state_on);
        } else {
            state = res.getString(R.string.status_item_data_state_off);
        }

        item.value = state;

        return item;
    }

    public static model.EventDetail buildToggleItem(Context context, long timestamp, int subscription) {
        model.EventDetail item = new model.EventDetail();
        Resources res = context.getResources();

        item.eventId = timestamp;
        item.iconName = res.getResourceEntryName(R.drawable.si_96_toggle);

        item.labelName = res.getResourceEntryName(R.string.status_item_toggle_label);

        // The on or off text follows the stored roaming flag for the subscription.
        boolean enabled = SignalStore.isRoaming(context, subscription);

        String state = res.getString(enabled ? R.string.status_item_toggle_on : R.string.status_item_toggle_off);
        item.value = state;

        return item;
    }

    public static model.EventDetail buildMemoryItem(Context context, long timestamp) {
        model.EventDetail item = new model.EventDetail();
        Resources res = context.getResources();

        item.eventId = timestamp;
        item.iconName = res.getResourceEntryName(R.drawable.si_96_ram);

        item.labelName = res.getResourceEntryName(R.string.status_item_memory_label);

        String value;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            // The division by 1048576 bytes per MiB is done on integers before the result widens
            // to double, so fractions are lost: availMem 3,500,000,000 gives 3337.
            double availableMegs = mi.availMem / 1048576L;
            double totalMegs = mi.totalMem / 1048576L;

            value = res.getString(R.string.status_item_memory_value, (int) availableMegs, (int) totalMegs);
        } else {
            // Without an ActivityManager the value is the literal text "N/A", which is not a
            // localized string.
            value = "N/A";
        }

        item.value = value;

        return item;
    }

    public static ArrayList buildBatteryItems(Context context, long timestamp) {
        // Passing a null receiver returns the current sticky battery intent without registering
        // anything. If there is none, the method returns null, not an empty list.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (batteryStatus == null) {
            return null;
        }

        Resources res = context.getResources();
        ArrayList batteryItems = new ArrayList(2);

        // Battery level.
        int capacity = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        model.EventDetail vBatteryLevelInfo = new model.EventDetail();
        vBatteryLevelInfo.eventId = timestamp;
        vBatteryLevelInfo.iconName = res.getResourceEntryName(R.drawable.si_96_battery);
        vBatteryLevelInfo.labelName = res.getResourceEntryName(R.string.status_item_battery_level_label);
        vBatteryLevelInfo.value = capacity + "%";
        // All three battery rows use category 2; the other builders leave category unset.
        vBatteryLevelInfo.category = 2;
        batteryItems.add(vBatteryLevelInfo);

        // Power source.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery also counts as charging, so it gets the AC label.
        boolean charging = (status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL);
        model.EventDetail vPowerSourceInfo = new model.EventDetail();
        vPowerSourceInfo.eventId = timestamp;
        vPowerSourceInfo.iconName = res.getResourceEntryName(R.drawable.si_96_plug);
        vPowerSourceInfo.labelName = res.getResourceEntryName(R.string.status_item_power_source_label);
        vPowerSourceInfo.value = context.getString(charging ? R.string.status_item_power_source_ac : R.string.status_item_power_source_battery);
        vPowerSourceInfo.category = 2;
        batteryItems.add(vPowerSourceInfo);

        // Temperature.
        int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        // The extra is in tenths of a degree Celsius: 315 gives "31.5", and a missing extra gives
        // "-0.1".
        float temp = temperature / 10.0f;
        model.EventDetail vTemperatureInfo = new model.EventDetail();
        vTemperatureInfo.eventId = timestamp;
        vTemperatureInfo.iconName = res.getResourceEntryName(R.drawable.si_96_temperature);
        vTemperatureInfo.labelName = res.getResourceEntryName(R.string.status_item_temperature_label);
        vTemperatureInfo.value = String.valueOf(temp);
        vTemperatureInfo.category = 2;
        batteryItems.add(vTemperatureInfo);

        return batteryItems;
    }
}
