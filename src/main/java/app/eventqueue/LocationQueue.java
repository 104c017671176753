/*
 * Fetches a device location for each logged event id, one request at a time, and passes the
 * coordinates back through LocationCallback. enqueueRequest adds ids to pendingRequests.
 * processNext, under the class lock, takes one id and runs fetchLocation on a single-thread
 * executor while busy is set. fetchLocation asks the fused provider for updates on the main looper
 * and blocks the executor thread until the first result or a 30 second timeout, then clears busy
 * and starts the next id.
 */
package app.eventqueue;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import app.core.LocationRequestFactory;
import app.core.PermissionUtil;
import app.files.Analytics;

import android.app.Application;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class LocationQueue
{
   private final Application application;
   private final FusedLocationProviderClient fusedClient;
   /**
    * Event ids waiting for a fetch, stored as Long; added and polled under the LocationQueue class
    * lock.
    */
   private final LinkedList pendingRequests;
   private final ExecutorService executor;
   private final LocationCallback callback;
   private final LocationRequest locationRequest;
   /**
    * Set when processNext hands an id to the executor and cleared when fetchLocation ends, so at
    * most one provider request is opened at a time.
    */
   private boolean busy;

   public interface LocationCallback
   {
      /**
       * Called from the provider callback on the main looper thread, and only when a location was
       * found; a null location or a timeout produces no call.
       */
      void onLocationRetrieved ( long eventId, double latitude, double longitude );
   }

   LocationQueue ( Application application, LocationCallback locationCallback )
   {
      pendingRequests = new LinkedList();
      executor = Executors.newSingleThreadExecutor();
      locationRequest = LocationRequestFactory.create();
      busy = false;
      this.application = application;
      fusedClient = LocationServices.getFusedLocationProviderClient(application);
      callback = locationCallback;
   }

   private void processNext ()
   {
      synchronized (LocationQueue.class)
      {
         if ( pendingRequests.isEmpty() ) return;
         if ( busy ) return;

         Analytics.logEvent("ServiceQueueLocation","ServiceLocationQueue:executeNextMessage(): Will execute next!");
         busy = true;

         Long eventId = (Long) pendingRequests.poll();

         // Ids of zero or less are dropped and busy is cleared at once, since no fetch will run to
         // clear it.
         if ( eventId != null && eventId > 0 ) {
            executor.execute(()-> processLocation(eventId));
         }
         else {
            busy = false;
         }
      }
   }

   private void processLocation ( Long eventId )
   {
      fetchLocation(eventId);
   }

   private void fetchLocation (long eventId )
   {
      Analytics.logEvent("ServiceQueueLocation","ServiceLocationQueue:processEvent(): Will fetch location for event with ID: " + eventId);

      // Counted down by whichever comes first, the location result or the timeout; a second
      // countDown on an already released latch has no effect.
      final CountDownLatch latch = new CountDownLatch(1);

      final Timer timeout = new Timer();

      com.google.android.gms.location.LocationCallback locationCallback = new com.google.android.gms.location.LocationCallback()
      {
         @Override public void onLocationResult ( LocationResult locationResult )
         {
            super.onLocationResult(locationResult);

            Location location;
            double latitude;
            double longitude;

            location = locationResult.getLastLocation();

            // With no location the request ends like a timeout: updates are removed and the latch
            // released without calling back.
            if ( location == null ) {
               Analytics.logEvent("ServiceQueueLocation","LocationCallback:onLocationResult(): No location available!");
               timeout.cancel();
               fusedClient.removeLocationUpdates(this);
               latch.countDown();
               return;
            }

            latitude = location.getLatitude();
            longitude = location.getLongitude();

            Analytics.logEvent("ServiceQueueLocation","ServiceLocationQueue:onLocationResult()");
            Analytics.logEvent("ServiceQueueLocation"," - lat: " + latitude);
            Analytics.logEvent("ServiceQueueLocation"," - lon: " + longitude);

            callback.onLocationRetrieved(eventId, latitude, longitude);

            fusedClient.removeLocationUpdates(this);
            timeout.cancel();
            latch.countDown();
         }
      };

      // After 30000 ms (30 seconds) with no result the request is abandoned, so a missing fix
      // cannot hold the queue indefinitely.
      timeout.schedule(new TimerTask() {
         @Override
         public void run() {
            Analytics.logEvent("ServiceQueueLocation","LocationCallback:onLocationResult(): Time out waiting for location!");
            fusedClient.removeLocationUpdates(locationCallback);
            timeout.cancel();
            latch.countDown();
         }
      },30000L);

      // Results arrive on the main looper, not on the executor thread that waits below, so the
      // wait does not block its own callback.
      fusedClient.requestLocationUpdates(locationRequest, locationCallback,Looper.getMainLooper());
      try {
         Analytics.logEvent("ServiceQueueLocation","ServiceLocationQueue:processEvent(): Awaiting for location!");
         latch.await();
      }
      catch (InterruptedException e) {}
      // An interrupt ends the wait early; either way busy is cleared and the next waiting id is
      // started.
      busy = false;
      processNext();
   }

   void enqueueRequest( long eventId )
   {
      if ( PermissionUtil.hasLocationPermission(application) == false) return;
      if (executor.isShutdown()) return;

      // The cap counts only waiting ids; the one being fetched has already been polled, so up to
      // six can be in hand at once.
      if ( pendingRequests.size() >= 5 ) {
         Analytics.logEvent("ServiceQueueLocation","ServiceLocationQueue:enqueueLocationRequest(): Maxed out! Not accepting new location requests!");
         return;
      }

      Analytics.logEvent("ServiceQueueLocation","ServiceLocationQueue:enqueueLocationRequest(): Event: " + eventId);
      synchronized (LocationQueue.class) { pendingRequests.add(eventId); }
      Analytics.logEvent("ServiceQueueLocation","- total in queue: " + pendingRequests.size());
      processNext();
   }
}
