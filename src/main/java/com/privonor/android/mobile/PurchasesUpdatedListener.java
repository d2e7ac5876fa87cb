package com.privonor.android.mobile;

import java.util.List;

/**
 * Gets the purchases that purchase flows and server events report.
 */
public interface PurchasesUpdatedListener {
    /**
     * Each call carries the billing result and the purchases it reports.
     */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
