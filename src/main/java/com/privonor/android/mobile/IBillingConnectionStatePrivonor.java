package com.privonor.android.mobile;

import java.util.Optional;

/**
 * Base of the states in BillingConnectionStatePrivonor; the checks go by the state's kind.
 */
abstract class IBillingConnectionStatePrivonor implements IBillingConnectionState {
    abstract Optional<BillingConnectionStatePrivonor.Connecting> asConnecting();

    /**
     * States are told apart with instanceof, so each state class must extend the matching marker
     * type for these checks to hold.
     */
    boolean isClosed() {
        return this instanceof BillingConnectionStatePrivonor.Closed;
    }

    @Override
    public boolean isDisconnected() {
        return this instanceof BillingConnectionStatePrivonor.Disconnected;
    }

    @Override
    public boolean isConnecting() {
        // Connecting is decided by asConnecting, not by type, so each state answers that itself.
        return asConnecting().isPresent();
    }

    @Override
    public boolean isConnected() {
        return this instanceof BillingConnectionStatePrivonor.IConnected;
    }

    boolean isAuthenticated() {
        return this instanceof BillingConnectionStatePrivonor.IAuthenticated;
    }

    /** Runs the action unless the client is closed. */
    void ifNotClosed(final Runnable action) {
        if (!isClosed())
            action.run();
    }
}
