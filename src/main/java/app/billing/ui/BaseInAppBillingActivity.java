/*
 * Connects the billing manager's LiveData streams to overridable callbacks and gives subclasses
 * methods to start, query and consume purchases. onCreate subscribes with the activity as
 * lifecycle owner, so updates arrive only while it is started or resumed. Most default callbacks
 * log the update and, when the device is connected, enqueue an event log entry. The error callback
 * also records an analytics event and shows the error through BillingManager. When the inherited
 * facade provides no manager, nothing is observed and every request method returns without acting.
 */
package app.billing.ui;

import android.os.Bundle;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.sylevel.billing.BillingManager;
import com.sylevel.billing.BillingPurchase;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.billing.action.PurchaseAction;
import app.billing.action.QueryAction;
import app.billing.model.PendingBillingAction;
import app.billing.result.BillingError;
import app.billing.result.ConsumeResult;
import app.billing.result.LoadResult;
import app.billing.result.PurchaseList;
import connectivity.ConnectivityUtil;
import app.core.Logger;
import app.eventqueue.ServiceEventQueue;
import quanovex.biz.noservice.BaseActivity;

/**
 * The functionality around In App Billing API.
 */
public abstract class BaseInAppBillingActivity
        extends BaseActivity
{
    /**
     * Stays null when the facade has no manager, which is why each request method checks it first.
     */
    private BillingManager billingManager;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        billingManager = billingFacade.getBillingManager();
        // Returning here leaves every LiveData stream unobserved for this activity.
        if ( null == billingManager ) return;

        billingManager.getProductsLiveData().observe(this, ( skyDetailsMap) -> onProductsLoaded2( skyDetailsMap));
        billingManager.getPurchasesLiveData().observe(this, (purchaseList) -> onPurchasesLoaded2( purchaseList));
        billingManager.getPendingActionsLiveData().observe(this, (bpaList) -> onPendingBillingActionsLoaded2( bpaList));

        billingManager.getNewPurchaseLiveData().observe(this, (result) -> handleNewPurchase( result));
        billingManager.getCanceledLiveData().observe(this, (result) -> handleCanceled( result));
        billingManager.getFlowInProgressLiveData().observe(this, (result) -> handleFlowInProgress( result));
        billingManager.getConsumedLiveData().observe(this, (result) -> handleConsumed( result));
        billingManager.getBillingReadyLiveData().observe(this, (result) -> handleBillingReady( result));
        billingManager.getErrorLiveData().observe(this, (result) -> handlePurchaseError( result));
    }

    /**
     * Each handle method takes the LoadResult's value, casts it to the type its stream carries,
     * and skips the callback when it is null.
     */
    private void handleNewPurchase( LoadResult result )
    {
        BillingPurchase purchase = (BillingPurchase) result.getValue();
        if ( null != purchase ) {
            onNewPurchase2(purchase);
        }
    }

    private void handleCanceled( LoadResult result )
    {
        Boolean canceled = (Boolean) result.getValue();
        if ( null != canceled ) {
            onPurchaseCanceled2(canceled);
        }
    }

    private void handleFlowInProgress( LoadResult result )
    {
        Boolean inProgress = (Boolean) result.getValue();
        if ( null != inProgress ) {
            onPurchaseFlowInProgress2(inProgress);
        }
    }

    private void handleConsumed( LoadResult result )
    {
        ConsumeResult consumeResult = (ConsumeResult) result.getValue();
        if ( null != consumeResult ) {
            onPurchaseConsumed2(consumeResult);
        }
    }

    private void handleBillingReady( LoadResult result )
    {
        // Readiness comes from the result's flag rather than its value; onBillingReady runs only
        // when the flag is true.
        Boolean ready = (Boolean) result.getFlag();
        if ( ready ) {
            onBillingReady();
        }
    }

    private void handlePurchaseError( LoadResult result )
    {
        BillingError error = (BillingError) result.getValue();
        if ( null != error ) {
            onPurchaseError(error);
        }
    }

    public void onProductsLoaded2( HashMap<String, ProductDetails> skyDetailsMap )
    {
        Logger.log( "BaseInAppBillingActivity:onProductsLoaded(): skyDetailsSize: " + skyDetailsMap.size( ));

        // Products are always logged locally, but their ids go to the event queue only while the
        // device is connected.
        if ( ConnectivityUtil.isConnected( this )) {
            Collection<ProductDetails> skyDetailsList = skyDetailsMap.values();
            for ( ProductDetails skuDetail: skyDetailsList) {
                if ( null != skuDetail ) {
                    Logger.log( "Sku: " + skuDetail.getProductId() );
                    ServiceEventQueue.getInstance().enqueueEventLog( 22, "BaseInAppBillingActivity::onProductsLoaded()", skuDetail.getProductId() );
                }
            }
        }
    }

    public void onPurchasesLoaded2( PurchaseList purchasesList )
    {
        Logger.log( "BaseInAppBillingActivity:onPurchasesLoaded(): " + purchasesList.size( ));

        if ( ConnectivityUtil.isConnected( this )) {
            Iterator<Purchase> iterator = purchasesList.iterator();
            while ( iterator.hasNext()) {
                final Purchase purchase = (Purchase) iterator.next();
                if ( null != purchase ) {
                    Logger.log( purchase.toString());
                    ServiceEventQueue.getInstance().enqueueEventLog( 22, "BaseInAppBillingActivity::onPurchasesLoaded()", purchase.toString() );
                }
            }
        }
    }

    public void onPendingBillingActionsLoaded2( List bpaList )
    {
        Logger.log( "BaseInAppBillingActivity:onPendingBillingActionsLoaded(): " + bpaList.size( ));

        if ( ConnectivityUtil.isConnected( this )) {
            // Entries are cast to PendingBillingAction, so this list must contain only that type.
            Iterator<PendingBillingAction> iterator = bpaList.iterator();
            while ( iterator.hasNext()) {
                PendingBillingAction bpa = (PendingBillingAction) iterator.next();
                Logger.log( bpa.toString());
                ServiceEventQueue.getInstance().enqueueEventLog( 22, "BaseInAppBillingActivity::onPendingBillingActionsLoaded()", bpa.toString() );
            }
        }
    }

    public void onPurchaseFlowInProgress2( boolean flag )
    {
        Logger.log( "BaseInAppBillingActivity:onPurchaseFlowInProgress() " + (flag ? "in progress" : "not in progress"));

        ServiceEventQueue.getInstance().enqueueEventLog( 22, "BaseInAppBillingActivity::onPurchaseFlowInProgress()", flag ? "in progress" : "not in progress" );
    }

    public void onPurchaseCanceled2( boolean flag )
    {
        Logger.log( "BaseInAppBillingActivity:onPurchaseCanceled()" );

        ServiceEventQueue.getInstance().enqueueEventLog( 22, "BaseInAppBillingActivity::onPurchaseCanceled()", flag ? "canceled" : "not canceled" );
    }

    public void onNewPurchase2( BillingPurchase billingPurchase )
    {
        Logger.log( "BaseInAppBillingActivity:onNewPurchase(): " + billingPurchase );

        ServiceEventQueue.getInstance().enqueueEventLog( 22, "BaseInAppBillingActivity::onNewPurchase()", billingPurchase.toString() );
    }

    public void onPurchaseError( BillingError error )
    {
        // The analytics event is recorded first, then the code and message are queued, and finally
        // the error is shown to the user.
        billingFacade.logEvent(
                "action",
                "in_app_purchase",
                "error");

        int errorCode = error.getCode();
        String errorMessage = error.getMessage();

        ServiceEventQueue.getInstance().enqueueEventLog( 25, errorMessage, "Code: " + errorCode );

        BillingManager.showPurchaseError( this, error );
    }

    public void onPurchaseConsumed2( ConsumeResult consumeResult )
    {
        Logger.log( "BaseInAppBillingActivity:onPurchaseConsumed(): " + consumeResult );

        // The consume outcome is queued as an event only while the device is connected.
        if ( ConnectivityUtil.isConnected( this )) {
            String message = String.format( Locale.US, "Purchase '%s' consumed with status code: %d",
                    consumeResult.getPurchaseToken(), consumeResult.getResponseCode());

            ServiceEventQueue.getInstance().enqueueEventLog( 22, "BaseInAppBillingActivity::onPurchaseConsumed()", consumeResult.toString() );
        }
    }

    /**
     * Empty hook for subclasses, reached only when the ready flag is true.
     */
    public void onBillingReady()
    {
    }

    protected boolean startPurchaseFlow( String productId )
    {
        if ( null == billingManager ) return false;

        // Returns false when there is no manager; otherwise it returns whatever the manager
        // reports for launching the flow.
        return billingManager.launchPurchaseFlow( productId );
    }

    protected void queryPurchase( String productId )
    {
        if ( null == billingManager ) return;

        // Hands a QueryAction to the manager; nothing comes back through this method.
        billingManager.execute( new QueryAction( productId ));
    }

    protected void consumeToken( String purchaseToken )
    {
        if ( null == billingManager ) return;

        // The token is logged through the facade before the PurchaseAction, built with this
        // activity, is executed.
        billingFacade.logConsume(purchaseToken);
        billingManager.execute( new PurchaseAction( this, purchaseToken ));
    }

    /**
     * Asks the manager to consume the purchase; its answer comes back through handleConsumed.
     */
    protected void consumePurchase( String purchaseToken )
    {
        if ( null == billingManager ) return;

        billingManager.consume( purchaseToken );
    }
}
