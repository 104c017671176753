/*
 * Builds and refreshes the ongoing notification for the monitoring service, showing network state
 * as plain text, or as one row per SIM when the device has more than one SIM. The constructor
 * decides the single or multi-SIM mode and creates one builder that all methods share. build()
 * registers the channel and sets the fixed parts: title, icon, tap target and the Logs and Stop
 * actions. getNotification() turns the builder into a Notification without posting it. update()
 * swaps in new content on that same builder and posts it, and does nothing while the screen is off
 * unless forced.
 */
package app.notify;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.files.AndroidUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import connectivity.ConnectivityUtil;

import app.eventqueue.ServiceEventQueue;
import quanovex.biz.noservice.MainActivity;
import quanovex.biz.noservice.R;
import quanovex.biz.noservice.log.list.LogActivity;
import quanovex.biz.noservice.service.MonitoringService;
import quanovex.biz.noservice.service.SimCardInfo;

public final class ServiceNotification {
    /**
     * The companion has no members, and its public constructor only forwards to the private one.
     */
    public static final Companion Companion = new Companion(null);
    private final Context context;
    /**
     * Shared mutable state: build() fills it and update() overwrites the content view and text on
     * each call. Each build() call appends two more actions, so repeating it on one instance
     * duplicates the buttons.
     */
    private final NotificationCompat.Builder builder;
    /**
     * Read once here, so a SIM inserted or removed later does not switch this instance between the
     * text and row layouts.
     */
    private final boolean multiSim;
    private final NotificationManagerCompat notificationManager;

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }

    public ServiceNotification(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.multiSim = ConnectivityUtil.isMultiSimSupported() && ConnectivityUtil.hasMultipleSimCards(context);
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        Intrinsics.checkNotNullExpressionValue(manager, "from(...)");
        this.notificationManager = manager;
        // This channel id must match the one registered in build(), or the notification is posted
        // to a channel that does not exist.
        this.builder = new NotificationCompat.Builder(context, "com.example.noservice.notifications.v2");
    }

    private final PendingIntent createLogPendingIntent() {
        Intent intent = new Intent(this.context, LogActivity.class);
        // An open LogActivity is brought forward instead of being stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("android.intent.action.VIEW");
        intent.putExtra("quanovex.biz.noservice.log.activity.intent.launch.from.notification", true);
        // FLAG_UPDATE_CURRENT makes the cached PendingIntent take the new extra. From API 30,
        // FLAG_IMMUTABLE is added.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 is also used by the main intent, but the target activities differ, so the
        // system keeps the two PendingIntents apart.
        PendingIntent activity = PendingIntent.getActivity(this.context, 0, intent, flags);
        Intrinsics.checkNotNullExpressionValue(activity, "getActivity(...)");
        return activity;
    }

    /**
     * This intent carries no extras, so no FLAG_UPDATE_CURRENT is needed. The flags are 0 below
     * API 30 and FLAG_IMMUTABLE from API 30 on.
     */
    private final PendingIntent createMainPendingIntent() {
        Intent intent = new Intent(this.context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent activity = PendingIntent.getActivity(this.context, 0, intent, Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? 0 : PendingIntent.FLAG_IMMUTABLE);
        Intrinsics.checkNotNullExpressionValue(activity, "getActivity(...)");
        return activity;
    }

    /**
     * The Stop button sends this action to MonitoringService through getService, and no activity
     * is opened.
     */
    private final PendingIntent createStopPendingIntent() {
        Intent intent = new Intent(this.context, MonitoringService.class);
        intent.setAction("quanovex.biz.noservice.intent.action.stop.from.notification");
        PendingIntent service = PendingIntent.getService(this.context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : 0);
        Intrinsics.checkNotNullExpressionValue(service, "getService(...)");
        return service;
    }

    /**
     * Inflates one row from layout layoutId for the SIM and appends it to the container of remoteViews.
     */
    private final void addSimRow(RemoteViews remoteViews, SimCardInfo simCardInfo, int layoutId) {
        RemoteViews row = new RemoteViews(this.context.getPackageName(), layoutId);
        row.setTextViewText(R.id.textSimCardName, simCardInfo.getSlotLabel(this.context));
        row.setTextViewText(R.id.textSimNetworkState, simCardInfo.getServiceStateText(this.context));
        row.setImageViewResource(R.id.imageViewSignalIcon, simCardInfo.getIconResource(true));
        // addView appends, so rows show in the order this method is called.
        remoteViews.addView(R.id.layout_container, row);
    }

    /**
     * Builds a snapshot of the builder's current state without posting it. Before build() runs,
     * the snapshot has only the channel id set.
     */
    public final Notification getNotification() {
        Notification notification = this.builder.build();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        return notification;
    }

    /**
     * Must run before getNotification() or update(), which only change the content of this shared
     * builder.
     */
    public final void build() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The null sound keeps each update silent.
            // Registering an existing id again leaves the user's channel settings in place.
            NotificationChannel channel = new NotificationChannel("com.example.noservice.notifications.v2", "GSM Signal Monitor", NotificationManagerCompat.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setSound(null, null);
            this.notificationManager.createNotificationChannel(channel);
        }
        // The priority only affects devices below API 26. From API 26, the channel importance set
        // above decides this instead.
        this.builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        this.builder.setCategory("service");
        this.builder.setSmallIcon(R.drawable.ic_notification_v2);
        // Hides the timestamp, which would otherwise show the time of each refresh.
        this.builder.setShowWhen(false);
        this.builder.setContentTitle(this.context.getString(R.string.app_name));
        // The default text until update() replaces it with the caller's string.
        this.builder.setContentText(this.context.getString(R.string.v2_notification_content_no_service));
        if (this.multiSim) {
            // The decorated style keeps the system header and action buttons around the custom
            // rows.
            this.builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.v2_notification_multi_sim_template);
            // The placeholder row shows until the first update() call supplies real SIM rows.
            remoteViews.addView(R.id.layout_container, new RemoteViews(this.context.getPackageName(), R.layout.v2_notification_placeholder_row));
            this.builder.setCustomContentView(remoteViews);
        }
        this.builder.setContentIntent(createMainPendingIntent());
        this.builder.addAction(R.drawable.ic_view_24px, this.context.getString(R.string.v2_notification_button_logs), createLogPendingIntent());
        this.builder.addAction(R.drawable.ic_stop_24px, this.context.getString(R.string.v2_notification_button_stop), createStopPendingIntent());
    }

    /**
     * legacyString becomes the content text in both modes. In multi-SIM mode, the SIM list decides
     * the rows: with 1 SIM, one row uses the single-row layout; with 2 SIMs, the loop adds two
     * rows with the regular layout; an empty list leaves the container empty.
     */
    public final void update(String legacyString, ArrayList<SimCardInfo> simCardsInfo, boolean forced) {
        Intrinsics.checkNotNullParameter(legacyString, "legacyString");
        Intrinsics.checkNotNullParameter(simCardsInfo, "simCardsInfo");
        // Updates are skipped while the device is not interactive, unless forced
        if (!AndroidUtils.isScreenOn(this.context) && !forced) {
            // Only the string and the list size are logged, before the early return.
            ServiceEventQueue.getInstance().enqueueEventLog(1, "ServiceNotification:update(" + legacyString + ", " + simCardsInfo.size() + ", skipping update. Device is not interactive!)", null);
            return;
        }
        if (this.multiSim) {
            // A new template on each call makes the old rows and the placeholder disappear instead
            // of piling up.
            RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.v2_notification_multi_sim_template);
            int size = simCardsInfo.size();
            ServiceEventQueue.getInstance().enqueueEventLog(1, "ServiceNotification:update(" + legacyString + ", " + size + ")", null);
            if (size == 1) {
                SimCardInfo simCardInfo = simCardsInfo.get(0);
                Intrinsics.checkNotNullExpressionValue(simCardInfo, "get(...)");
                addSimRow(remoteViews, simCardInfo, R.layout.v2_notification_sim_row_single);
            } else {
                for (int i = 0; i < size; i++) {
                    SimCardInfo simCardInfo = simCardsInfo.get(i);
                    Intrinsics.checkNotNullExpressionValue(simCardInfo, "get(...)");
                    addSimRow(remoteViews, simCardInfo, R.layout.v2_notification_sim_row);
                }
            }
            this.builder.setCustomContentView(remoteViews);
            this.builder.setContentText(legacyString);
        } else {
            this.builder.setContentText(legacyString);
        }
        // Reusing id 1 replaces the posted notification instead of adding a new one. build() must
        // have run first, or the posted notification has no icon.
        this.notificationManager.notify(1, this.builder.build());
    }
}
