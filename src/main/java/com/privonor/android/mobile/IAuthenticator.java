package com.privonor.android.mobile;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Auth strategy: the caller checks expiry, refreshes when a refresh token is offered, and
 * otherwise authenticates again.
 */
abstract class IAuthenticator {
    // Checks if the auth token has expired.
    public abstract boolean hasAuthTokenExpired(
        @NonNull AuthToken authToken);

    // Checks if the auth token can be refreshed.
    @NonNull
    public abstract Optional<AuthRefreshToken> allowsAuthTokenRefresh(
        @NonNull AuthToken authToken);

    // Authenticates and perform the user login returning the auth token.
    @NonNull
    public abstract CompletableFuture<Either<BillingResult, AuthToken>> authenticate(
        @NonNull Context context,
        @NonNull ThreadPool threads);

    // Refreshes the auth token using refresh token.
    @NonNull
    public abstract CompletableFuture<Either<BillingResult, AuthToken>> refreshAuthToken(
        @NonNull AuthRefreshToken authRefreshToken,
        @NonNull Context context,
        @NonNull ThreadPool threads);
}
