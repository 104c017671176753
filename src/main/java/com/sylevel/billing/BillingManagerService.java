/*
 * Runs a BillingManager inside an Android service and relays its billing callbacks to one
 * PurchaseListener. Activities bind through LocalBinder to reach the service, then call its
 * methods, which forward to the manager. The manager is created in onCreate and released in
 * onDestroy. queryAllItems is held back with the pendingQuery flag until the manager reports that
 * setup has finished. Any callback that arrives while no listener is set is logged and dropped,
 * and it is not replayed later.
 */
package com.sylevel.billing;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class BillingManagerService extends Service implements BillingManager.BillingCallbacks {
    /**
     * Handed to each binding client so that in-process callers get this same service instance.
     */
    private final IBinder binder = new LocalBinder();
    private BillingManager billingManager;
    private PurchaseListener listener;
    /**
     * Set once setup finishes and never cleared in this class, so later queries run at once.
     */
    private boolean clientReady;
    /**
     * Several queryAllItems calls made before setup collapse into this one flag, so only one query
     * runs when setup finishes.
     */
    private boolean pendingQuery;

    public void forwardToManager(String description) {
        billingManager.handleRequest(description);
    }

    public boolean isConnected() {
        // Returns false when onCreate has not yet built the manager, or when its connection state
        // equals 3; any other state counts as connected.
        return billingManager != null && billingManager.getConnectionState() != 3;
    }

    public class LocalBinder extends Binder {
        public BillingManagerService getService() {
            return BillingManagerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BillingManager.log("BillingManagerService:onCreate()");
        billingManager = new BillingManager(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BillingManager.log("BillingManagerService:onDestroy()");
        // Guards against onDestroy running when onCreate did not assign the manager.
        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        BillingManager.log("BillingManagerService:onStartCommand()");
        // Asks the system to recreate the service if its process is killed; onStartCommand ignores
        // the intent, so a null intent on restart is harmless.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        BillingManager.log("BillingManagerService:onTaskRemoved()");
        // Stops the service when the app's task is removed, which leads to onDestroy releasing the
        // manager.
        stopSelf();
    }

    public void launchBillingFlow(Activity activity, String product) {
        billingManager.launchBillingFlow(activity, product);
    }

    public void queryAllItems() {
        BillingManager.log("BillingManagerService:queryAllItems()");
        // Before setup finishes, calling the manager directly would hit a client that is not
        // ready, so the request is recorded instead.
        if (clientReady) {
            billingManager.queryAllItems();

        } else {
            // Deferred until the billing client finishes setup
            pendingQuery = true;
        }
    }

    public void queryDetails(ArrayList<String> skuList, ArrayList<String> typeList) {
        billingManager.queryDetails(skuList, typeList);
    }

    /**
     * Replaces any earlier listener, since only one is held; passing null silences every relay.
     */
    public void setListener(PurchaseListener purchaseListener) {
        listener = purchaseListener;
    }

    public void sendPurchaseData(String type, String signature, String signedData, String productId) {
        billingManager.sendPurchaseData(type, signature, signedData, productId);
    }

    @Override
    public void onPurchaseFlowInProgress(Purchase purchase, boolean purchaseFlowInProgress) {
        BillingManager.log("BillingManagerService:onPurchaseFlowInProgress()");
        if (listener != null) {
            listener.onPurchaseFlowInProgress(purchase, purchaseFlowInProgress);
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
        BillingManager.log("BillingManagerService:onBillingClientSetupFinished()");
        // Set before the pending query is issued, so a queryAllItems call from here on goes
        // straight to the manager.
        clientReady = true;
        if (pendingQuery) {
            BillingManager.log("- Executing pending query!");
            // Cleared before the query is issued, so the deferred request runs only once.
            pendingQuery = false;
            billingManager.queryAllItems();
        }
        // A listener set after this point never receives this event, though it can call
        // isConnected to check the state.
        if (listener != null) {
            listener.onBillingClientSetupFinished();
        }
    }

    @Override
    public void onBillingClientError(int errorCode, String errorResult) {
        BillingManager.log("BillingManagerService:onBillingClientError(): error code: " + errorCode + " error message: " + errorResult);
        if (listener != null) {
            listener.onBillingClientError(errorCode, errorResult);
        }
    }

    @Override
    public void onPurchaseCanceled() {
        BillingManager.log("BillingManagerService:onPurchaseCanceled()");
        if (listener != null) {
            listener.onPurchaseCanceled();
        }
    }

    @Override
    public void onProductsLoaded(List<SkuDetails> details) {
        BillingManager.log("BillingManagerService:onProductsLoaded()");
        if (listener != null) {
            listener.onProductsLoaded(details);
        }
    }

    @Override
    public void onProductsFailedToLoad(int responseCode, String error) {
        BillingManager.log("BillingManagerService:onProductsFailedToLoad()");
        if (listener != null) {
            listener.onProductsFailedToLoad(responseCode, error);
        }
    }

    @Override
    public void onPurchasesLoaded(List<Purchase> purchases) {
        BillingManager.log("BillingManagerService:onPurchasesLoaded()");
        if (listener != null) {
            listener.onPurchasesLoaded(purchases);
        }
    }

    @Override
    public void onPurchaseAcknowledged(Purchase purchase, boolean purchaseIsStarted) {
        BillingManager.log("BillingManagerService:onPurchaseAcknowledged()");
        if (listener != null) {
            listener.onPurchaseAcknowledged(purchase, purchaseIsStarted);
        }
    }

    @Override
    public void onPurchaseConsumed(String consumedToken, String result, int responseCode) {
        BillingManager.log("BillingManagerService:onPurchaseConsumed()");
        if (listener != null) {
            listener.onPurchaseConsumed(consumedToken, result, responseCode);
        }
    }
}
