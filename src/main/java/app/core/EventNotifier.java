/*
 * Sends one event report through EventSender, but only when the device has a connection and a
 * device id can be obtained; if either check fails, it returns quietly and sends nothing.
 */
package app.core;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import connectivity.ConnectivityUtil;
import remote.DeviceIdProvider;
import remote.EventSender;

public final class EventNotifier {
    public static final EventNotifier INSTANCE = new EventNotifier();

    private EventNotifier() {
    }

    public static final void reportEvent(Context context, long timestamp, int eventType, String message, String imei, String appVersionInfo) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(message, "message");
        if (!ConnectivityUtil.isConnected(context)) {
            return;
        }
        String deviceId = DeviceIdProvider.getDeviceId(context);
        if (deviceId == null) {
            return;
        }
        // The string resource is passed to sendEvent as its second argument, ahead of the device
        // id.
        String string = context.getString(2131886394);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        EventSender.sendEvent(context, string, deviceId, timestamp, eventType, message, imei);
    }
}
