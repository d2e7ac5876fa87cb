// Stand-in for the store SDK's order payment options (com.privonor.android.store).
package com.privonor.android.store.entity.request.payment;

public final class PaymentOptions {
    private final String currency;
    private final String locale;
    private final Object shippingData;
    private final boolean isSandbox;
    private final PaymentProjectSettings settings;
    private final CustomParameters customParameters;
    private final TrackingId trackingId;

    public PaymentOptions(String currency, String locale, Object shippingData, boolean isSandbox,
                          PaymentProjectSettings settings, CustomParameters customParameters, TrackingId trackingId) {
        this.currency = currency;
        this.locale = locale;
        this.shippingData = shippingData;
        this.isSandbox = isSandbox;
        this.settings = settings;
        this.customParameters = customParameters;
        this.trackingId = trackingId;
    }

    public CustomParameters getCustomParameters() { return customParameters; }
}
