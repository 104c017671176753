package com.sylevel.billing;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.billing.action.PurchaseAction;
import app.billing.model.PendingBillingAction;
import app.billing.result.BillingError;
import app.billing.result.ConsumeResult;
import app.billing.result.LoadResult;
import app.billing.result.PurchaseList;

/**
 * Stand-in for the billing manager over Google Play Billing, which this machine does not have.
 * It reports billing as ready with no products and no purchases: nothing can be bought, every
 * purchase flow ends in a "billing unavailable" error, and no purchase is ever granted. Only a
 * test's own call may post a product or a purchase into its LiveData; a consume answers for a
 * purchase it holds and drops it.
 */
public class BillingManager {
    /** Play Billing's BILLING_UNAVAILABLE response code. */
    public static final int BILLING_UNAVAILABLE = 3;
    /** Play Billing's ITEM_NOT_OWNED response code. */
    public static final int ITEM_NOT_OWNED = 8;

    private final MutableLiveData<HashMap<String, ProductDetails>> products = new MutableLiveData<>(new HashMap<>());
    private final MutableLiveData<PurchaseList> purchases = new MutableLiveData<>(new PurchaseList());
    private final MutableLiveData<List<PendingBillingAction>> pendingActions = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<LoadResult> newPurchase = new MutableLiveData<>();
    private final MutableLiveData<LoadResult> canceled = new MutableLiveData<>();
    private final MutableLiveData<LoadResult> flowInProgress = new MutableLiveData<>();
    private final MutableLiveData<LoadResult> consumed = new MutableLiveData<>();
    private final MutableLiveData<LoadResult> billingReady = new MutableLiveData<>();
    private final MutableLiveData<LoadResult> error = new MutableLiveData<>();

    public BillingManager(Context context) {
        refresh();
    }

    /** Reloads the (empty) store state and reports billing ready again. */
    public void refresh() {
        purchases.setValue(purchases.getValue());
        billingReady.setValue(new LoadResult(null, Boolean.TRUE));
    }

    public LiveData<HashMap<String, ProductDetails>> getProductsLiveData() {
        return products;
    }

    public LiveData<PurchaseList> getPurchasesLiveData() {
        return purchases;
    }

    public LiveData<List<PendingBillingAction>> getPendingActionsLiveData() {
        return pendingActions;
    }

    public LiveData<LoadResult> getNewPurchaseLiveData() {
        return newPurchase;
    }

    public LiveData<LoadResult> getCanceledLiveData() {
        return canceled;
    }

    public LiveData<LoadResult> getFlowInProgressLiveData() {
        return flowInProgress;
    }

    public LiveData<LoadResult> getConsumedLiveData() {
        return consumed;
    }

    public LiveData<LoadResult> getBillingReadyLiveData() {
        return billingReady;
    }

    public LiveData<LoadResult> getErrorLiveData() {
        return error;
    }

    /** No store to open a purchase flow in: the caller falls back to a purchase action. */
    public boolean launchPurchaseFlow(String productId) {
        return false;
    }

    public boolean isPurchaseInProgress(String productId) {
        return false;
    }

    /**
     * Runs a billing action: a purchase fails as unavailable, a query reloads the purchases. An
     * error is delivered once: it is cleared right after, so later screens do not show it again.
     */
    public void execute(Object action) {
        if (action instanceof PurchaseAction) {
            postError(BILLING_UNAVAILABLE, "Billing is not available on this device");
        } else {
            purchases.setValue(purchases.getValue());
        }
    }

    /** Consumes a held purchase (only a test posts one): it is dropped and its result posted; any other token is an error. */
    public void consume(String purchaseToken) {
        PurchaseList held = new PurchaseList();
        for (Purchase purchase : purchases.getValue()) {
            if (!purchaseToken.equals(purchase.getPurchaseToken())) held.add(purchase);
        }
        if (held.size() == purchases.getValue().size()) {
            postError(ITEM_NOT_OWNED, "This purchase is not owned");
            return;
        }
        purchases.setValue(held);
        consumed.setValue(new LoadResult(new ConsumeResult(purchaseToken, 0), null));
    }

    private void postError(int code, String message) {
        error.setValue(new LoadResult(new BillingError(code, message), null));
        error.setValue(new LoadResult(null, null));
    }

    public static void showPurchaseError(Activity activity, BillingError error) {
        Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
    }
}
