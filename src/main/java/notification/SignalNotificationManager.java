/*
 * Walks the app's currently shown notifications and cancels each one whose channel id starts with
 * the signal channel prefix or equals the single lost-signal id. It returns without doing anything
 * before Android O or when no NotificationManager is available.
 */
package notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

/**
 * Removes the signal lost / low / restored notifications still shown (the channels SignalNotifier
 * posts them on); the monitoring notification stays.
 */
public final class SignalNotificationManager {
    private SignalNotificationManager() {
    }

    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel ids and getActiveNotifications both need API 26 or higher, so older devices skip
        // the scan.
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            String channel = shown.getNotification().getChannelId();
            if (channel != null && (channel.startsWith("com.sylevel.noservice.signal.notifications.")
                    || channel.equals("com.sylevel.noservice.notifications.signal.lost"))) {
                // Both tag and id are passed, since a tagged notification can only be cancelled
                // with its tag.
                manager.cancel(shown.getTag(), shown.getId());
            }
        }
    }
}
