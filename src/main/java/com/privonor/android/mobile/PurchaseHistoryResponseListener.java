/*
 * Package-private callback giving a billing result together with a list of purchases.
 */
package com.privonor.android.mobile;

import java.util.List;

interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<Purchase> purchases);
}
