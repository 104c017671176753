/*
 * Serializes the app's event log writes. Public enqueue methods pack each request into an Android
 * Message, with a Bundle or arg1 and obj, add it to pendingMessages under the class lock and call
 * processNext. processNext hands one message at a time to a single-thread executor while busy is
 * set, and processMessage dispatches on message.what, writes through LogDao, then clears busy and
 * pulls the next message. Service events may also start a location fetch through LocationQueue,
 * whose result returns here as a what 6 message, and may park their id in three per-subscription
 * maps until a later network type, override type or operator update arrives. Export, query,
 * forwarding and notification calls bypass the message queue and go straight to their helper
 * objects, each refusing work once the executor is shut down.
 */
package app.eventqueue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;

import androidx.preference.PreferenceManager;

import app.files.Analytics;
import app.log.LogDao;
import app.rating.RatingPrefs;

import model.EventDetail;
import data.EventData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import connectivity.ConnectivityUtil;

import quanovex.biz.noservice.log.export.LogExportConfig;
import quanovex.biz.noservice.service.SimCardInfo;
import quanovex.biz.noservice.service.StatusItemFactory;

public class ServiceEventQueue implements LocationQueue.LocationCallback
{
   /**
    * Single shared instance, created by init and returned by getInstance; both methods synchronize
    * on the class.
    */
   private static ServiceEventQueue instance;
   private final Application application;
   private final SharedPreferences preferences;
   /**
    * Messages not yet run, in arrival order; added and polled under the ServiceEventQueue class
    * lock.
    */
   private final LinkedList pendingMessages;
   private final ExecutorService executor;

   /**
    * Filled by executeEvent for event types 5 and 3 with details, and cleared one subscription at
    * a time by enqueueNetworkTypeUpdate, enqueueOverrideTypeUpdate and enqueueOperatorUpdate
    * respectively.
    */
   private final SparseArray networkTypeEvents;
   private final SparseArray overrideTypeEvents;
   private final SparseArray operatorNameEvents;

   private final LocationQueue locationQueue;
   private final EventForwarder eventForwarder;
   private final EventDispatcher notifier;
   private final EventExporter exporter;

   /**
    * True while a message is scheduled or running on the executor; set in processNext under the
    * class lock and cleared when each message ends.
    */
   private boolean busy;

   /**
    * Throws until init has run once, so init must be called before any other use of the queue.
    */
   public static synchronized ServiceEventQueue getInstance() {
      if (instance != null) return instance;
      throw new RuntimeException("ServiceEventQueue not initialized! Did you call init() first!");
   }

   public static synchronized void init ( Application application )
   {
      // Later calls are ignored, so the Application passed first stays in use.
      if (instance != null) return;
      instance = new ServiceEventQueue(application);
   }

   private ServiceEventQueue ( Application application )
   {
      pendingMessages = new LinkedList();
      executor = Executors.newSingleThreadExecutor();
      networkTypeEvents = new SparseArray();
      overrideTypeEvents = new SparseArray();
      operatorNameEvents = new SparseArray();
      busy = false;
      this.application = application;
      preferences = PreferenceManager.getDefaultSharedPreferences(application);
      // Passing this as the callback makes every found location come back through
      // onLocationRetrieved.
      locationQueue = new LocationQueue(application, this);
      eventForwarder =  new EventForwarder(application);
      notifier = new EventDispatcher(application);
      exporter = new EventExporter(application);
   }

   private void runMessage ( Message message )
   {
      // Entry point for each message on the executor thread; after the queue is restarted the
      // exception is rethrown, so it still reaches the executor.
      try {
         processMessage(message);
      }
      catch (RuntimeException ex) {
         // A message that throws skips the reset at the end of processMessage, so it is done
         // here before the exception goes on; otherwise no later message would ever run.
         busy = false;
         processNext();
         throw ex;
      }
   }

   private void processMessage ( Message message )
   {
      Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:processEvent(): What: " + message.what);

      // Codes: 1 service event, 2 info event, 3 network type, 4 override type, 5 operator, 6
      // location, 7 delete one entry, 8 delete by SIM slot; any other code is just recycled before
      // moving on.
      if ( message.what == 1 ) {
         executeEvent(message);
      }
      else if ( message.what == 2 ) {
         int eventType = message.getData().getInt("extra_event_type");
         long eventTimeStamp = message.getData().getLong("extra_event_time_stamp");
         String eventDetails = message.getData().getString("extra_event_message");

         // Info events with no text are not stored, but the message still completes and the queue
         // moves on.
         if ( eventDetails != null && !eventDetails.isEmpty() ) {
            Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:processEvent(): What: " + message.what + ", " + eventType + ", " + eventDetails);
            // Info events are stored with SIM index 99, which lies outside the 0..99 range
            // clearSimLog accepts only at its upper edge, so it sits beside real slot
            // numbers.
            logEvent(eventType,eventTimeStamp,eventDetails,99);
         }
      }
      else if ( message.what == 3 ) {
         long eventId = message.getData().getLong("extra_event_id");
         int networkType = message.getData().getInt("extra_event_network_type");
         int networkClass = message.getData().getInt("extra_event_network_class");

         // Bundle.getLong returns 0 for an absent key, so a missing id fails this check and
         // nothing is written.
         if ( eventId > 0 ) {
            Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:processEvent(): What: " + message.what + ", " + eventId);
            updateNetworkType(eventId, networkType, networkClass);
         }
      }
      else if ( message.what == 4 ) {
         long eventId = message.getData().getLong("extra_event_id");
         int networkType = message.getData().getInt("extra_override_network_type");

         if ( eventId > 0 ) {
            Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:processEvent(): What: " + message.what + ", " + eventId);
            updateOverrideNetwork(eventId, networkType);
         }
      }
      else if ( message.what == 5 ) {
         long eventId = message.getData().getLong("extra_event_id");
         SimCardInfo simCardInfo;

         // From Android 13 (TIRAMISU) the typed getParcelable is used; older versions fall back to
         // the untyped call.
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            simCardInfo = message.getData().getParcelable("extra_sim_card_info", SimCardInfo.class);
         } else {
            simCardInfo = message.getData().getParcelable("extra_sim_card_info");
         }

         // If the sender had no SimCardInfo the key is absent, the read gives null and no operator
         // detail is written.
         if ( simCardInfo != null && eventId > 0 ) {
            Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:processEvent(): What: " + message.what + ", " + eventId);
            updateOperator(eventId, simCardInfo);
         }
      }
      else if ( message.what == 6 ) {
         long eventId = message.getData().getLong("extra_event_id");
         double latitude = message.getData().getDouble("extra_event_lat");
         double longitude = message.getData().getDouble("extra_event_lon");

         if ( eventId > 0 ) {
            Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:processEvent(): Location update for: " + eventId);
            LogDao.updateLocation(eventId, latitude, longitude);
         }
      }
      else if ( message.what == 7 ) {
         long eventId;

         // The id travels in arg1, an int, as set by deleteEvent.
         eventId = message.arg1;
         if ( eventId > 0 ) {
            Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:processEvent(): Deleting event: " + eventId);
            // The callback runs on the executor thread, not on the thread that called deleteEvent.
            DeleteCallback deleteCallback = (DeleteCallback) message.obj;
            boolean result = LogDao.deleteEntry(eventId);
            if ( result == false ) deleteCallback.onError();
            else deleteCallback.onDeleted(eventId);
         }
      }
      else if ( message.what == 8 ) {
         int simIndex;

         simIndex = message.arg1;
         OperationCallback operationCallback = (OperationCallback) message.obj;
         // Result codes: 0 calls onNone, 1 calls onDeleted, anything else calls onError; for
         // example 2 or -1 both report an error.
         int result = LogDao.deleteBySimSlot(simIndex);

         if ( result == 0 ) operationCallback.onNone();
         else if ( result == 1 ) operationCallback.onDeleted();
         else operationCallback.onError();
      }

      try {
         // Recycling returns the Message to the pool; an IllegalStateException from it is ignored
         // so the queue keeps going.
         message.recycle();
      }
      catch (IllegalStateException ex) {}

      // busy must be reset before processNext, or the queue stalls with messages pending. An
      // exception thrown earlier in this method skips this reset; runMessage then does it.
      busy = false;
      processNext();
   }

   public void exportLogs ( LogExportConfig config, ExportCallback callback )
   {
      // Answers with an empty list once the executor is shut down; otherwise the exporter handles
      // the request outside the message queue.
      if (executor.isShutdown()) {
         callback.onExported(new ArrayList());
         return;
      }
      exporter.exportLogs(config, callback);
   }

   public void queryEvents ( String filter, String searchText, String sortColumn, StatsCallback callback )
   {
      if (executor.isShutdown()) {
         // An empty breakup with first and last ids of 0 stands for no result.
         callback.onResult((new ArrayList()),0L,0L);
         return;
      }
      exporter.queryEvents(filter, searchText, sortColumn, callback);
   }

   @Override
   public void onLocationRetrieved ( long eventId, double latitude, double longitude )
   {
      // Runs on the main looper thread that delivers the provider result; the database write is
      // deferred to the executor as a what 6 message, so it runs in order with the other writes.
      if (executor.isShutdown()) return;
      Analytics.logEvent("ServiceQueueEvent", "ServiceEventQueue:onEventLocationRetrieved(): Event ID: " + eventId);
      Message message = Message.obtain();
      message.what = 6; // Location udpate
      Bundle bundle = new Bundle();
      bundle.putLong("extra_event_id",eventId);
      bundle.putDouble("extra_event_lat",latitude);
      bundle.putDouble("extra_event_lon",longitude);
      message.setData(bundle);
      synchronized (ServiceEventQueue.class) { pendingMessages.add(message); }
      processNext();
   }

   public interface DeleteCallback
   {
      void onDeleted ( long id );
      void onError();
   }

   public interface StatsCallback
   {
      void onResult (ArrayList breakup, long firstId, long lastId );
   }

   public void deleteEvent (long eventId, DeleteCallback deleteCallback )
   {
      if (executor.isShutdown()) {
         deleteCallback.onError();
         return;
      }

      // Ids of 0 or less fail at once on the caller's thread; valid ids report later from the
      // executor.
      if ( eventId <= 0 ) {
         deleteCallback.onError();
         return;
      }

      Message message = Message.obtain();

      message.what = 7;
      message.arg1 = (int) eventId;
      message.obj = deleteCallback;
      synchronized (ServiceEventQueue.class) { pendingMessages.add(message); }
      processNext();
   }

   public interface OperationCallback
   {
      void onNone();
      void onDeleted();
      void onError();
   }

   public void clearSimLog ( int simIndex, OperationCallback operationCallback )
   {
      if (executor.isShutdown()) {
         operationCallback.onError();
         return;
      }

      // Only slots 0 through 99 pass; for example -1 or 100 call onError at once without queuing
      // anything.
      if ( simIndex < 0 || simIndex > 99 ) {
         operationCallback.onError();
         return;
      }
      Message message = Message.obtain();

      message.what = 8;
      message.arg1 = simIndex;
      message.obj = operationCallback;
      synchronized (ServiceEventQueue.class) { pendingMessages.add(message); }
      processNext();
   }

   public void enqueueInfoEvent ( int eventType, String eventDetails )
   {
      if (executor.isShutdown()) return;
      Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:enqueueInfoEvent(): Type: " + eventType + ",Message: " + eventDetails);
      Message message = Message.obtain();
      message.what = 2; // info event
      Bundle bundle = new Bundle();
      bundle.putInt("extra_event_type",eventType);
      // The timestamp is taken when the event is enqueued, not when it is written.
      bundle.putLong("extra_event_time_stamp",System.currentTimeMillis());
      bundle.putString("extra_event_message",eventDetails);
      message.setData(bundle);
      synchronized (ServiceEventQueue.class) { pendingMessages.add(message); }
      processNext();
   }

   public void enqueueOperatorUpdate ( int subscriptionId, SimCardInfo simCardInfo )
   {
      if (executor.isShutdown()) return;

      // Each SparseArray maps a subscription id to the event still waiting for that kind of
      // update; 0 marks none waiting. These maps are written on the executor and on callers'
      // threads, so every access takes the class lock.
      Long eventId;
      synchronized (ServiceEventQueue.class) { eventId = (Long) operatorNameEvents.get(subscriptionId); }

      // Only an id above 0 counts as waiting: null means this subscription never parked one, and 0
      // means it was already used.
      if ( eventId != null && eventId > 0) {
         Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:enqueueNetworkOperatorUpdate()");
         Message message = Message.obtain();
         message.what = 5;
         Bundle bundle = new Bundle();
         bundle.putLong("extra_event_id",eventId);
         // A null simCardInfo still uses up the waiting entry, but case 5 then writes nothing.
         if ( simCardInfo != null ) bundle.putParcelable("extra_sim_card_info",simCardInfo);
         message.setData(bundle);
         synchronized (ServiceEventQueue.class) { pendingMessages.add(message); }
         Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:enqueueNetworkOperatorUpdate(): Removing event: " + eventId + " from waiting for operator name updates");
         // Clearing the entry after queuing means later operator updates for this subscription
         // find nothing waiting until a new event parks its id.
         synchronized (ServiceEventQueue.class) { operatorNameEvents.put(subscriptionId, 0L); }
         processNext();
      }
      else {
         Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:enqueueNetworkOperatorUpdate(): No events waiting for operator name updates for subscription: " + subscriptionId);
      }
   }

   public void enqueueNetworkTypeUpdate ( int subscriptionId, int networkType, int networkClass )
   {
      if (executor.isShutdown()) return;

      Long eventId;
      // Same consume-once lookup as enqueueOperatorUpdate, on the network type map; case 3 then
      // writes a detail only when networkType is above 0.
      synchronized (ServiceEventQueue.class) { eventId = (Long) networkTypeEvents.get(subscriptionId); }

      if ( eventId != null && eventId > 0) {
         Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:enqueueNetworkTypeUpdate()");
         Message message = Message.obtain();
         message.what = 3;
         Bundle bundle = new Bundle();
         bundle.putLong("extra_event_id",eventId);
         bundle.putInt("extra_event_network_type",networkType);
         bundle.putInt("extra_event_network_class",networkClass);
         message.setData(bundle);
         synchronized (ServiceEventQueue.class) { pendingMessages.add(message); }
         Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:enqueueNetworkTypeUpdate(): Removing event: " + eventId + " from waiting for network type updates");
         synchronized (ServiceEventQueue.class) { networkTypeEvents.put(subscriptionId, 0L); }
         processNext();
      }
      else {
         Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:enqueueNetworkTypeUpdate(): No events waiting for network type updates for subscription: " + subscriptionId);
      }
   }

   public void enqueueOverrideTypeUpdate ( int subscriptionId, int overrideNetworkType )
   {
      if (executor.isShutdown()) return;
      // Checked before the lookup, so a value of 0 or less leaves the waiting entry for a later,
      // real value.
      if ( overrideNetworkType <= 0 ) {
         Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:enqueueOverrideNetworkTypeUpdate(): Request with 0 override network type for subscription: " + subscriptionId + ". Ignoring!");
         return;
      }

      Long eventId;
      synchronized (ServiceEventQueue.class) { eventId = (Long) overrideTypeEvents.get(subscriptionId); }

      if ( eventId != null && eventId > 0) {
         Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:enqueueOverrideNetworkTypeUpdate()");
         Message message = Message.obtain();
         message.what = 4;
         Bundle bundle = new Bundle();
         bundle.putLong("extra_event_id",eventId);
         bundle.putInt("extra_override_network_type",overrideNetworkType);
         message.setData(bundle);
         synchronized (ServiceEventQueue.class) { pendingMessages.add(message); }
         Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:enqueueOverrideNetworkTypeUpdate(): Removing event: " + eventId + " from waiting for network type updates");
         synchronized (ServiceEventQueue.class) { overrideTypeEvents.put(subscriptionId, 0L); }
         processNext();
      }
      else {
         Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:enqueueOverrideNetworkTypeUpdate(): No events waiting for override network type updates for subscription: " + subscriptionId);
      }
   }

   public void enqueueEventLog( int type, String group, String message )
   {
      saveEvent(type, group, message, null);
   }

   public void saveEvent ( int type, String group, String message, String identifier )
   {
      // Goes to eventForwarder rather than the message queue, and is dropped without notice when
      // the executor is shut down or there is no network connection.
      if (executor.isShutdown()) {
         return;
      }
      if (!ConnectivityUtil.isConnected(application)) {
         return;
      }
      eventForwarder.enqueue(System.currentTimeMillis(), type, group, message, identifier);
   }

   public void saveEventSimple( String group, String message )
   {
      // Uses type 1 and no identifier.
      saveEvent(1, group, message, null);
   }

   public void enqueueServiceEvent (int eventType, String eventDetails, int simIndex, int subscriptionId, int networkType, int networkClass, int overrideNetworkType, SimCardInfo simCardInfo, boolean location, boolean details, boolean notify, boolean hasActiveCalls )
   {
      if (executor.isShutdown()) return;
      Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:enqueueServiceEvent(): Type: " + eventType + ",Message: " + eventDetails);
      Message message = Message.obtain();
      message.what = 1; // Service event
      Bundle bundle = new Bundle();
      bundle.putInt("extra_event_type",eventType);
      bundle.putLong("extra_event_time_stamp",System.currentTimeMillis());
      bundle.putString("extra_event_message",eventDetails);
      bundle.putInt("extra_event_sim_index",simIndex);
      bundle.putInt("extra_event_subscription_id",subscriptionId);
      bundle.putInt("extra_event_network_type",networkType);
      bundle.putInt("extra_event_network_class",networkClass);
      bundle.putInt("extra_override_network_type",overrideNetworkType);
      // The SIM info key is written only when non-null, so executeEvent reads null back for a
      // missing one.
      if ( simCardInfo != null ) bundle.putParcelable("extra_sim_card_info",simCardInfo);
      bundle.putBoolean("extra_request_location",location);
      bundle.putBoolean("extra_collect_details",details);
      bundle.putBoolean("extra_should_notify",notify);
      bundle.putBoolean("extra_has_active_calls",hasActiveCalls);
      message.setData(bundle);
      synchronized (ServiceEventQueue.class) { pendingMessages.add(message); }
      processNext();
   }

   public interface EventsCallback
   {
      void onEvents ( ArrayList events );
   }

   public interface ExportCallback
   {
      void onExported(ArrayList files);
   }

   public void enqueueEventWithSim ( int eventType, String eventDetails, int simIndex, int subscriptionId, SimCardInfo simCardInfo, boolean location, boolean details, boolean notify, boolean hasActiveCalls )
   {
      // Passes -1 for network type, class and override, so collectDetails adds no operator item
      // for these events.
      enqueueServiceEvent(eventType,eventDetails,simIndex, subscriptionId, -1, -1, -1, simCardInfo, location, details, notify, hasActiveCalls);
   }

   public void enqueueNotification ( boolean showNotification, long eventId, int eventType, long eventTimeStamp, String eventDetails )
   {
      if (executor.isShutdown()) return;
      Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:enqueueServiceEventNotification(): Type: " + eventType + ",Message: " + eventDetails);
      // Hands off to the dispatcher directly; executeEvent also calls this from the executor
      // thread when notify is set.
      notifier.enqueue(showNotification, eventId, eventType, eventTimeStamp, eventDetails);
   }

   public void loadEvents ( EventsCallback callback )
   {
      if (executor.isShutdown()) {
         callback.onEvents(new ArrayList());
         return;
      }
      exporter.loadEvents(callback);
   }

   public interface IdCallback
   {
      void onId( long id );
   }

   public void countEvents (  LogExportConfig config, IdCallback callback )
   {
      if (executor.isShutdown()) {
         callback.onId(0L);
         return;
      }
      exporter.countEvents(config, callback);
   }

   public boolean hasOperatorUpdate( int subscriptionId )
   {
      // Reads under the class lock, as the executor may be writing the map at the same time.
      Long eventId;
      synchronized (ServiceEventQueue.class) { eventId = (Long) operatorNameEvents.get(subscriptionId); }

      // True only while an id above 0 is stored, that is between a logged type 5 or 3 event with
      // details and the matching operator update.
      if ( eventId == null ) return false;
      if ( eventId <= 0 ) return false;
      return true;
   }

   public boolean hasOverrideUpdate( int subscriptionId )
   {
      Long eventId;
      // Same check as hasOperatorUpdate, against the override type map.
      synchronized (ServiceEventQueue.class) { eventId = (Long) overrideTypeEvents.get(subscriptionId); }

      if ( eventId == null ) return false;
      if ( eventId <= 0 ) return false;
      return true;
   }

   public interface EventCallback
   {
      void onEvent ( EventData<quanovex.biz.noservice.db.types.LogRecord, ArrayList<EventDetail>, ArrayList<EventDetail>> eventData );
      void onError();
   }

   public interface EventListCallback
   {
      void onEventList ( ArrayList eventList );
   }

   public void fetchEvent ( long eventId, EventCallback eventCallback )
   {
      if (executor.isShutdown()) {
         eventCallback.onError();
         return;
      }
      exporter.fetchEvent(eventId, eventCallback);
   }

   public void fetchEventList ( long eventId, EventListCallback callback )
   {
      if (executor.isShutdown()) {
         callback.onEventList(new ArrayList());
         return;
      }
      exporter.fetchEventList(eventId, callback);
   }

   private void updateNetworkType ( long eventId, int networkType, int networkClass )
   {
      // A network type of 0 or less leaves the stored details unchanged.
      if (networkType > 0) {
         EventDetail networkTypeDetail = StatusItemFactory.buildOperatorItem(application, eventId, networkType, networkClass, 0);
         networkTypeDetail.category = 1;
         LogDao.updateEventDetails(networkTypeDetail);
      }
   }

   private void updateOperator ( long eventId, SimCardInfo simCardInfo )
   {
      // Builds the SIM item with its flag false, while collectDetails passes true for event types
      // 2 and 7.
      EventDetail operatorDetail = StatusItemFactory.buildSimItem(application, false, eventId, simCardInfo);
      operatorDetail.category = 1;
      LogDao.updateEventDetails(operatorDetail);
   }

   private void updateOverrideNetwork ( long eventId, int networkClass )
   {
      if (networkClass > 0 ) {
         // The value arrives as the override network type and fills buildOperatorItem's last
         // argument, with type and class passed as 0.
         EventDetail networkTypeDetail = StatusItemFactory.buildOperatorItem(application, eventId, 0, 0, networkClass);
         networkTypeDetail.category = 1;
         LogDao.updateEventDetails(networkTypeDetail);
      }
   }

   /*
       Event handlers
    */

   private long logEvent ( int eventType, long eventTimeStamp, String eventDetails, int simIndex )
   {
      // Returns -1 when logging is turned off; the preference counts as on when unset. Callers
      // treat any id of 0 or less as not stored.
      if ( preferences.getBoolean("pref_log_notifications", true) == false) return -1;
      return LogDao.insertEntry(eventType, eventTimeStamp, eventDetails, simIndex);
   }

   private void collectDetails (long eventId, int eventType, int subscriptionId, int networkType, int networkClass, int overrideNetworkType, SimCardInfo simCardInfo )
   {
      // Runs only for ids from a stored entry, so details are not written against a failed or
      // skipped insert.
      if ( eventId <= 0 ) return;

      ArrayList details = new ArrayList();
      EventDetail item;
      ArrayList batteryItems;

      if ( simCardInfo != null ) {
         // Categories: 1 for SIM, network, data and toggle items, 2 for memory; battery items keep
         // what the factory set. For example, type 3 with SIM info and network type 13 gives SIM,
         // operator, data, memory and battery items, but no toggle item.
         item = StatusItemFactory.buildSimItem(application, eventType == 2 || eventType == 7, eventId, simCardInfo);
         item.category = 1;
         details.add(item);
      }

      if ( networkType > 0) {
         item = StatusItemFactory.buildOperatorItem(application, eventId, networkType, networkClass, overrideNetworkType);
         item.category = 1;
         details.add(item);
      }

      // Type 4 leaves out the data item and type 3 leaves out the toggle item.
      if ( eventType != 4) {
         item = StatusItemFactory.buildDataItem(application, eventId, subscriptionId);
         item.category = 1;
         details.add(item);
      }

      if ( eventType != 3) {
         item = StatusItemFactory.buildToggleItem(application, eventId, subscriptionId);
         item.category = 1;
         details.add(item);
      }

      item = StatusItemFactory.buildMemoryItem(application, eventId);
      item.category = 2;
      details.add(item);

      batteryItems = StatusItemFactory.buildBatteryItems(application, eventId);
      // buildBatteryItems may return null, in which case no battery rows are added.
      if ( batteryItems != null ) details.addAll(batteryItems);

      // All details go to LogDao in one call once the list is complete.
      LogDao.insertEventDetails(details);
   }

   /* Queue Processing */

   private void processNext ()
   {
      synchronized (ServiceEventQueue.class)
      {
         // The emptiness check, the busy check and the poll share one lock, so two callers cannot
         // both start a message.
         if ( pendingMessages.isEmpty() ) return;
         if ( busy ) return;

         busy = true;
         Message message = (Message) pendingMessages.poll();

         if ( message != null ) {
            // With a single executor thread, a message scheduled from the end of processMessage
            // waits until the current task returns.
            executor.execute(()-> runMessage(message));
         }
         else {
            busy = false;
         }
      }
   }

   private void executeEvent ( Message message )
   {
      Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:executeServiceEvent()");

      Bundle bundle = message.getData();
      int eventType = bundle.getInt("extra_event_type");
      long eventTimeStamp = bundle.getLong("extra_event_time_stamp");
      String eventDetails = bundle.getString("extra_event_message");

      // A message with no text ends here, before logging, location, details or notification.
      if ( eventDetails == null || eventDetails.isEmpty() ) return;
      Analytics.logEvent("ServiceQueueEvent","ServiceEventQueue:executeServiceEvent(): Event Type: " + eventType + ", message: " + eventDetails);

      int simIndex = bundle.getInt("extra_event_sim_index");
      int subscriptionId = bundle.getInt("extra_event_subscription_id");
      int networkType = bundle.getInt("extra_event_network_type");
      int networkClass = bundle.getInt("extra_event_network_class");
      int overrideNetworkType = bundle.getInt("extra_override_network_type");
      SimCardInfo simCardInfo;

      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
         simCardInfo = bundle.getParcelable("extra_sim_card_info", SimCardInfo.class);
      } else {
         simCardInfo = bundle.getParcelable("extra_sim_card_info");
      }

      boolean location = bundle.getBoolean("extra_request_location");
      boolean details = bundle.getBoolean("extra_collect_details");
      boolean notify = bundle.getBoolean("extra_should_notify");
      boolean hasActiveCalls = bundle.getBoolean("extra_has_active_calls");
      long eventId = logEvent(eventType,eventTimeStamp,eventDetails,simIndex);

      // An id of 0 or less, from logging turned off or a non-positive insert result, skips the
      // rating count, location and details, but the notification below still runs with that id.
      if ( eventId > 0 ) {
         RatingPrefs.incrementEventsLoggedCount(application);
         if ( location ) {
            // The location is fetched on LocationQueue's own executor; its result returns later as
            // a what 6 message.
            locationQueue.enqueueRequest(eventId);
         }

         if ( details ) {
            collectDetails(eventId,eventType,subscriptionId,networkType,networkClass,overrideNetworkType,simCardInfo);

            // Only types 5 and 3 park their id, so a later network type, operator or override
            // update for this subscription is written onto this event; a newer event replaces an
            // older waiting id.
            if ( eventType == 5 || eventType == 3 ) {
               synchronized (ServiceEventQueue.class) {
                  networkTypeEvents.put(subscriptionId, eventId);
                  operatorNameEvents.put(subscriptionId, eventId);
                  overrideTypeEvents.put(subscriptionId, eventId);
               }
            }
         }
      }

      if (notify) {
         enqueueNotification(hasActiveCalls, eventId, eventType, eventTimeStamp, eventDetails);
      }
   }
}
