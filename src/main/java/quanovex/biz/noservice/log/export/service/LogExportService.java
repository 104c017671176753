/*
 * Runs a log export as a started foreground service and reports it both in the notification shade
 * and to an in-process client. Callers go through the static Companion: startExport sends an
 * intent carrying a LogExportConfig, onStartCommand creates and executes the task, and the service
 * then goes foreground with the progress notification. The task calls back into the listener
 * methods here, which forward to the bound listener, update the progress notification, and on
 * finish or cancel remove the foreground notification and stop the service. Bound clients reach
 * the instance through LocalBinder to poll status, read the last progress event or request
 * cancellation.
 */
package quanovex.biz.noservice.log.export.service;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.app.TaskStackBuilder;

import errordisplay.ProgressEvent;
import errordisplay.TextResource;

import kotlin.Unit;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import quanovex.biz.noservice.NoServiceApplication;
import quanovex.biz.noservice.R;
import quanovex.biz.noservice.log.export.ExportFileList;
import quanovex.biz.noservice.log.export.LogExportActivity;
import quanovex.biz.noservice.log.export.LogExportConfig;

import app.core.Logger;
import app.core.PermissionUtil;

/**
 * Foreground service that runs one LogExportAsyncTask at a time and relays its events to a single
 * bound listener. Progress and completion use separate channels and ids (1042013, 1042014), so the
 * completion alert survives stopForeground removing the progress notification.
 */
public final class LogExportService extends Service implements LogExportAsyncTask.ExportListener {
   /**
    * Null until a valid start intent arrives, and reset after onExportFinished; its status decides
    * whether onStartCommand starts, refuses or stops.
    */
   private LogExportAsyncTask exportTask;
   private final LocalBinder binder;
   private NotificationManagerCompat notificationManager;
   /**
    * Created once in onCreate and reused for every update, so text set in onStatusChanged carries
    * into later builds.
    */
   private NotificationCompat.Builder progressBuilder;
   /**
    * Holds one listener; setListener replaces it, and each forwarding method skips the call while
    * it is null.
    */
   private LogExportService.ExportListener listener;
   /**
    * Static entry point for code that holds only a Context and not a bound instance.
    */
   public static final LogExportService.ExportControl Companion = new LogExportService.ExportControl();

   @Override
   public IBinder onBind(Intent intent) {
      return this.binder;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      Logger.log("LogExportService:onCreate()");
      this.notificationManager = NotificationManagerCompat.from(this);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         NotificationChannel channel = new NotificationChannel("quanovex.biz.noservice.log.export.notifications", "GSM Signal Monitor Log Export", NotificationManager.IMPORTANCE_DEFAULT);
         channel.setShowBadge(true);
         channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
         // The progress channel is silent, so its status updates make no sound; the completion
         // channel below keeps the default sound.
         channel.setSound(null, null);
         if (this.notificationManager != null) {
            this.notificationManager.createNotificationChannel(channel);
         }

         NotificationChannel completionChannel = new NotificationChannel("quanovex.biz.noservice.log.export.complete.notifications", "GSM Signal Monitor Log Export Completion Alert", NotificationManager.IMPORTANCE_DEFAULT);
         completionChannel.setShowBadge(true);
         completionChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
         if (this.notificationManager != null) {
            this.notificationManager.createNotificationChannel(completionChannel);
         }
      }

      this.progressBuilder = new NotificationCompat.Builder(this, "quanovex.biz.noservice.log.export.notifications");
      this.progressBuilder.setCategory("progress");

      if (this.progressBuilder != null) {
         this.progressBuilder.setSmallIcon(R.drawable.ic_stat_export);
      }

      if (this.progressBuilder != null) {
         this.progressBuilder.setContentTitle(this.getString(R.string.log_export_notification_title));
      }

      if (this.progressBuilder != null) {
         // A max of zero with indeterminate true shows a moving bar rather than a percentage;
         // later updates change only the text.
         this.progressBuilder.setProgress(0, 0, true);
      }

      if (this.progressBuilder != null) {
         this.progressBuilder.setContentIntent(this.buildContentIntent());
      }

      if (this.progressBuilder != null) {
         this.progressBuilder.addAction(R.drawable.ic_stat_stop, this.getString(R.string.cancel), this.buildStopIntent());
      }

   }

   private final PendingIntent buildContentIntent() {
      Intent intent = new Intent(this, LogExportActivity.class);
      // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls share one PendingIntent,
      // refreshing it instead of adding another.
      int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
      TaskStackBuilder builder = TaskStackBuilder.create(this);
      // Adds the activity's declared parent stack, so Back after a notification tap lands on the
      // parent screen.
      builder.addNextIntentWithParentStack(intent);
      return builder.getPendingIntent(0, flags);
   }

   private final PendingIntent buildStopIntent() {
      Intent intent = new Intent(this, LogExportService.class);
      intent.setAction("com.sylevel.export.stop");
      return PendingIntent.getService(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : 0);
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      super.onStartCommand(intent, flags, startId);
      Logger.log("LogExportService:onStartCommand()");
      if (intent != null) {
         String action = intent.getAction();
         // An intent without an action, or the null intent of a sticky restart, skips both
         // branches and reaches the stop check below.
         if (action != null && action.length() > 0) {
            if (Intrinsics.areEqual(action, "com.sylevel.export.stop")) {
               // The flag is written before cancelling so wasCanceledFromNotification can tell
               // this path apart; this branch neither stops the service nor leaves foreground,
               // which onExportCanceled does.
               Companion.markCanceledFromNotification(this);
               this.cancelExport();
               return START_NOT_STICKY;
            }

            if (Intrinsics.areEqual(action, "com.sylevel.start.export")) {
               LogExportAsyncTask task = this.exportTask;
               // A second start while a task runs is ignored, keeping the first config and
               // notification.
               if ((task != null ? task.getStatus() : null) == AsyncTask.Status.RUNNING) {
                  Logger.log("LogExportService:onStartCommand(): Log export in progress! Can't start new one!");
                  return START_NOT_STICKY;
               }

               LogExportConfig config = intent.getParcelableExtra("com.sylevel.export.config");
               // A missing or invalid config starts nothing, and the service stops below.
               if (config != null && config.isValid()) {
                  this.exportTask = new LogExportAsyncTask(new WeakReference<>(this), config, this);
                  // AsyncTask sets its status to RUNNING inside execute, so the check below sees
                  // the new task as running.
                  this.exportTask.execute(new Unit[0]);
               }
            }
         }
      }

      // Nothing to export (no intent on a sticky restart, or no valid config): stop instead of going
      // foreground with no task.
      if (this.exportTask == null || this.exportTask.getStatus() != AsyncTask.Status.RUNNING) {
         this.stopSelf(startId);
         return START_NOT_STICKY;
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
         NotificationCompat.Builder builder = this.progressBuilder;
         this.startForeground(1042013, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
      } else {
         Notification notification;
         if (this.progressBuilder != null) {
            notification = this.progressBuilder.build();
         } else {
            notification = null;
         }

         this.startForeground(1042013, notification);
      }

      // After a process death, the sticky restart arrives with a null intent and no task, so it
      // ends at the stop check above.
      return START_STICKY;
   }

   @Override
   public void onDestroy() {
      // A task still running (stopExport mid-export) is canceled, deletes its files and no longer
      // calls back into this service.
      this.cancelExport();
      if (this.exportTask != null) {
         this.exportTask.cancel(false);
      }
      super.onDestroy();
   }

   @Override
   public void onExportCanceled() {
      LogExportService.ExportListener exportListener = this.listener;
      if (exportListener != null) {
         exportListener.onExportAbortedListener();
      }

      // Clears the persisted file list, whereas onExportFinished saves one.
      ExportFileList.Companion.clearPersisted(this);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         this.stopForeground(STOP_FOREGROUND_REMOVE);
      } else {
         this.stopForeground(true);
      }

      // exportTask is not reset here, so getExportStatus keeps reporting the old task rather than
      // PENDING.
      this.stopSelf();
   }

   @Override
   public void onExportStarted() {
      LogExportService.ExportListener exportListener = this.listener;
      if (exportListener != null) {
         exportListener.onExportStartedListener();
      }

   }

   @Override
   public void onProgress(ProgressEvent exportProgress) {
      LogExportService.ExportListener exportListener = this.listener;
      if (exportListener != null) {
         exportListener.onProgressListener(exportProgress);
      }

   }

   @Override
   public void onStatusChanged(ProgressEvent exportProgress) {
      // Without notification permission updates are skipped and the notification keeps its
      // previous text.
      if (PermissionUtil.hasNotificationPermission(this)) {
         NotificationCompat.Builder builder = this.progressBuilder;
         if (builder != null) {
            TextResource resource = (TextResource)exportProgress.getMessage();
            if (resource != null) {
               // The params are the format arguments: params [42] with a string "%1$d rows" give
               // "42 rows". A null message leaves the text unchanged.
               builder.setContentText(this.getString(resource.getResId(), Arrays.copyOf(resource.getParams(), resource.getParams().length)));

               NotificationManagerCompat manager = this.notificationManager;
               if (manager != null) {
                  // Reusing the foreground id replaces the progress notification in place instead
                  // of posting a second one.
                  manager.notify(1042013, builder.build());
               }
            }
         }
      }

   }

   @Override
   public void onExportFinished(ExportFileList files) {
      // The config is reread from preferences, not taken from the start intent; with none saved
      // the file list gets a null uuid.
      LogExportConfig config = LogExportConfig.CREATOR.loadFromPreferences(this);
      files.setUuid(config != null ? config.getUuid() : null);
      files.save(this);
      LogExportService.ExportListener exportListener = this.listener;
      if (exportListener != null) {
         exportListener.onExportFinishedSuccessfully();
      }

      // Resetting the task makes getExportStatus return PENDING and getLastProgress null, so the
      // next start is accepted.
      this.exportTask = null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         this.stopForeground(STOP_FOREGROUND_REMOVE);
      } else {
         this.stopForeground(true);
      }

      this.stopSelf();
      Application application = this.getApplication();
      NoServiceApplication noServiceApplication;
      // An application of another type gives a null current activity, so the completion
      // notification is posted.
      if (application instanceof NoServiceApplication) {
         noServiceApplication = (NoServiceApplication)application;
      } else {
         noServiceApplication = null;
      }

      // Only notify when the export screen is not in the foreground
      Activity currentActivity = noServiceApplication != null ? noServiceApplication.getCurrentActivity() : null;
      if (!(currentActivity instanceof LogExportActivity)) {
         this.showCompletionNotification();
      }

   }

   private final void showCompletionNotification() {
      if (PermissionUtil.hasNotificationPermission(this)) {
         NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "quanovex.biz.noservice.log.export.complete.notifications");
         builder.setPriority(NotificationCompat.PRIORITY_LOW);
         builder.setCategory("status");
         builder.setContentTitle(this.getString(R.string.export_finished_notification_title));
         builder.setContentText(this.getString(R.string.export_finished_notification_text));
         builder.setSmallIcon(R.drawable.ic_stat_export_done);
         // Auto-cancel removes the alert on tap; ExportControl.cancelNotification removes it by
         // the same id otherwise.
         builder.setAutoCancel(true);
         builder.setContentIntent(this.buildContentIntent());
         NotificationManagerCompat manager = this.notificationManager;
         if (manager != null) {
            manager.notify(1042014, builder.build());
         }
      }

   }

   /**
    * Only sets the task's canceled flag; it neither stops the service nor removes the
    * notification, and does nothing when no task exists.
    */
   public final void cancelExport() {
      LogExportAsyncTask task = this.exportTask;
      if (task != null) {
         task.setCanceled(true);
      }

   }

   public final ProgressEvent getLastProgress() {
      LogExportAsyncTask task = this.exportTask;
      return task != null ? task.getLastEvent() : null;
   }

   /**
    * PENDING covers both never started and successfully finished, since exportTask is reset after
    * success.
    */
   public final AsyncTask.Status getExportStatus() {
      LogExportAsyncTask task = this.exportTask;
      AsyncTask.Status status;
      if (task != null) {
         Logger.log("Status is " + task.getStatus());
         status = task.getStatus();
      } else {
         status = AsyncTask.Status.PENDING;
      }

      return status;
   }

   public final void setListener(LogExportService.ExportListener listener) {
      this.listener = listener;
   }

   public LogExportService() {
      this.binder = new LocalBinder();
   }

   public static final class ExportControl {
      public final boolean wasCanceledFromNotification(Context context) {
         SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
         return preferences.getBoolean("com.sylevel.export.canceled.from.notification", false);
      }

      public final void markCanceledFromNotification(Context context) {
         SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
         SharedPreferences.Editor editor = preferences.edit();
         editor.putBoolean("com.sylevel.export.canceled.from.notification", true);
         editor.apply();
      }

      public final void clearCanceledFlag(Context context) {
         SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
         SharedPreferences.Editor editor = preferences.edit();
         // Removing the key rather than writing false makes wasCanceledFromNotification fall back
         // to its default of false.
         editor.remove("com.sylevel.export.canceled.from.notification");
         editor.apply();
      }

      public final void cancelNotification(Context context) {
         NotificationManagerCompat manager = NotificationManagerCompat.from(context);
         manager.cancel(1042014);
      }

      public final void startExport(Context context, LogExportConfig exportConfig) {
         Intent intent = new Intent(context, LogExportService.class);
         intent.setAction("com.sylevel.start.export");
         // onStartCommand ignores the start when this extra is missing or fails isValid.
         intent.putExtra("com.sylevel.export.config", exportConfig);
         context.startService(intent);
      }

      public final void stopExport(Context context) {
         this.cancelNotification(context);
         // Stopping runs onDestroy, which cancels any running task; the completion alert of an
         // earlier export is removed first.
         context.stopService(new Intent(context, LogExportService.class));
      }

      private ExportControl() {
      }
   }

   /**
    * Mirrors the task callbacks for a bound client; status text changes go only to the
    * notification and are not forwarded.
    */
   public interface ExportListener {
      void onExportFinishedSuccessfully();

      void onExportStartedListener();

      void onExportAbortedListener();

      void onProgressListener(ProgressEvent exportProgress);
   }

   public final class LocalBinder extends Binder {
      public final LogExportService getService() {
         // Returns the instance itself, so this binder serves only clients in the same process.
         return LogExportService.this;
      }
   }
}
