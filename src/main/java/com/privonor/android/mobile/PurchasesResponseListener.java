/*
 * Callback giving a billing result together with the queried list of purchases.
 */
package com.privonor.android.mobile;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
