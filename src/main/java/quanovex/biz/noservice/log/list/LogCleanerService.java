/*
 * Keeps the outcome of the last log-table clean in a bound service, so a client that binds later
 * can still read it. startCleaning hands the SIM slot to LogRequestHelper with an anonymous
 * listener; each callback records an analytics event, moves the state, and forwards to whichever
 * cleanListener is registered at that moment. Clients reach the instance through LocalBinder and
 * read getState and getClearedSlot.
 */
package quanovex.biz.noservice.log.list;

import app.files.Analytics;

import app.log.LogCleanListener;
import app.log.LogRequestHelper;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public final class LogCleanerService extends Service {
   private final IBinder binder;
   /**
    * Starts as Unknown and changes only when a clean callback arrives; nothing sets it back to
    * Unknown.
    */
   private LogCleanerService.CleanState state;
   private int clearedSlot;
   private LogCleanListener cleanListener;

   public final void startCleaning(int simSlot) {
      LogRequestHelper.requestClean(simSlot, new LogCleanListener() {
         @Override
         public void onCleanFailed() {
            Analytics.logEvent("GSMSignalMonitor", "LogCleanerService:onLogTableCleanFailed()");
            // State is set before forwarding, so a listener reading getState inside its callback
            // sees the new value.
            LogCleanerService.this.setState(LogCleanerService.CleanState.Failed);
            LogCleanListener listener = LogCleanerService.this.getCleanListener();
            if (listener != null) {
               listener.onCleanFailed();
            }

         }

         @Override
         public void onCleanStarted() {
            Analytics.logEvent("GSMSignalMonitor", "LogCleanerService:onLogTableCleaningBegins()");
            LogCleanerService.this.setState(LogCleanerService.CleanState.InProgress);
            LogCleanListener listener = LogCleanerService.this.getCleanListener();
            if (listener != null) {
               listener.onCleanStarted();
            }

         }

         @Override
         public void onCleaned(int simSlot) {
            Analytics.logEvent("GSMSignalMonitor", "LogCleanerService:onLogTableCleaned()");
            LogCleanerService.this.setState(LogCleanerService.CleanState.Cleared);
            // Only this callback sets the slot, so it stays -1 unless a clean reported Cleared.
            LogCleanerService.this.setClearedSlot(simSlot);
            LogCleanListener listener = LogCleanerService.this.getCleanListener();
            if (listener != null) {
               listener.onCleaned(simSlot);
            }

         }

         @Override
         public void onNothingToClean() {
            Analytics.logEvent("GSMSignalMonitor", "LogCleanerService:onLogTableNothingToClean()");
            // This leaves clearedSlot alone: clearing slot 1 and then finding nothing on slot 0
            // gives NoActionRequired with clearedSlot still 1.
            LogCleanerService.this.setState(LogCleanerService.CleanState.NoActionRequired);
            LogCleanListener listener = LogCleanerService.this.getCleanListener();
            if (listener != null) {
               listener.onNothingToClean();
            }

         }
      });
   }

   public final LogCleanerService.CleanState getState() {
      return this.state;
   }

   public final void setState(LogCleanerService.CleanState state) {
      this.state = state;
   }

   public final int getClearedSlot() {
      return this.clearedSlot;
   }

   public final void setClearedSlot(int clearedSlot) {
      this.clearedSlot = clearedSlot;
   }

   public final LogCleanListener getCleanListener() {
      return this.cleanListener;
   }

   public final void setCleanListener(LogCleanListener cleanListener) {
      this.cleanListener = cleanListener;
   }

   @Override
   public IBinder onBind(Intent intent) {
      return this.binder;
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      super.onStartCommand(intent, flags, startId);
      // Sticky, so a started service is recreated after its process is killed; the new instance
      // begins again at Unknown and -1.
      return START_STICKY;
   }

   public LogCleanerService() {
      this.binder = new LogCleanerService.LocalBinder();
      this.state = LogCleanerService.CleanState.Unknown;
      // -1 means no cleared slot has been reported yet.
      this.clearedSlot = -1;
   }

   public final class LocalBinder extends Binder {
      private final LogCleanerService service;

      public final LogCleanerService getService() {
         return this.service;
      }

      public LocalBinder() {
         // Captures the outer instance once, so getService hands clients in the same process this
         // service directly.
         this.service = LogCleanerService.this;
      }
   }

   public enum CleanState {
      Unknown,
      InProgress,
      Cleared,
      NoActionRequired,
      Failed
   }
}
