package com.privonor.android.mobile;

/**
 * The connection state of a billing client, as BillingClient.getConnectionState reports it.
 */
interface IBillingConnectionState {
    boolean isDisconnected();

    boolean isConnecting();

    boolean isConnected();
}
