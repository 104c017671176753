package paymentconfig;

import android.content.Context;

import java.util.ArrayList;

import payment.PaymentMethod;

/**
 * The payment methods offered for a product: the in-app purchase and, instead of paying, a
 * rewarded ad.
 */
public final class PaymentMethodLoader {
    private PaymentMethodLoader() {
    }

    /**
     * Returns a new list on each call, with the purchase first and the same two methods for every
     * product.
     */
    public static ArrayList<PaymentMethod> load(Context context, String productId) {
        ArrayList<PaymentMethod> methods = new ArrayList<>();
        methods.add(PaymentMethod.InAppPurchase);
        methods.add(PaymentMethod.RewardedAd);
        return methods;
    }
}
