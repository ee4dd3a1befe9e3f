/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), which Maven
 * Central does not serve. There is no store here: every billing flow ends unpaid, as if the user
 * cancelled, with no purchase. Only a test's own call to payNextFlow makes the next flow paid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    private static boolean nextFlowPaid;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: the next billing flow, whatever its product, ends in a purchase.
     */
    public static void payNextFlow() {
        nextFlowPaid = true;
    }

    /**
     * Reports the flow's outcome to the listener at once and returns the response code.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (nextFlowPaid) {
            nextFlowPaid = false;
            listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(new Purchase(params.getSku())));
            return BillingResponse.OK;
        }
        listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        return BillingResponse.USER_CANCELED;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
