/*
 * Stand-in for Google Play Billing's PurchasesUpdatedListener, which Maven Central does not
 * serve: told how each billing flow ended, with the purchases made (null when none).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
