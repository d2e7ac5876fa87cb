// Stand-in for the store SDK's external transaction token settings (com.privonor.android.store).
package com.privonor.android.store.entity.request.payment;

public final class SDKTokenSettings {
    private final String transactionToken;

    public SDKTokenSettings(String transactionToken) { this.transactionToken = transactionToken; }
}
