// Stand-in for the store SDK's payment settings of an order (com.privonor.android.store).
package com.privonor.android.store.entity.request.payment;

public final class PaymentProjectSettings {
    private final UiProjectSetting ui;
    private final Integer paymentMethod;
    private final String returnUrl;
    private final SettingsRedirectPolicy redirectPolicy;
    private final String externalId;
    private final SDKTokenSettings sdk;

    public PaymentProjectSettings(UiProjectSetting ui, Integer paymentMethod, String returnUrl,
                                  SettingsRedirectPolicy redirectPolicy, String externalId, SDKTokenSettings sdk) {
        this.ui = ui;
        this.paymentMethod = paymentMethod;
        this.returnUrl = returnUrl;
        this.redirectPolicy = redirectPolicy;
        this.externalId = externalId;
        this.sdk = sdk;
    }
}
