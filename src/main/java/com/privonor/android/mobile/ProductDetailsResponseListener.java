/*
 * Callback giving a billing result together with the list of product details.
 */
package com.privonor.android.mobile;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails);
}
