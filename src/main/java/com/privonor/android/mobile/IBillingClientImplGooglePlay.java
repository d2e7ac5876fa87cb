package com.privonor.android.mobile;

/**
 * Base of the Google Play integration modes, which this SDK does not support: the client never
 * connects and hands out no token.
 */
abstract class IBillingClientImplGooglePlay extends IBillingClientImpl {
    private final GooglePlayBillingClient billingClient;

    protected IBillingClientImplGooglePlay(GooglePlayBillingClient billingClient, BillingClientImplArgsBase<ConfigWithoutIntegration> args) {
        super(args);
        this.billingClient = billingClient;
    }

    @Override
    protected IBillingConnectionState getBillingConnectionState() {
        return BillingConnectionStatePrivonor.Disconnected.getInstance();
    }

    /**
     * Does nothing, so the callback is never called.
     */
    @Override
    public void getAuthenticationToken(IAuthenticationTokenCallback callback) {
    }
}
