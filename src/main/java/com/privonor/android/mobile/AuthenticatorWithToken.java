/*
 * Pairs a token with the authenticator that produced it, so the token is renewed by that same
 * authenticator. reauthenticate keeps the token while it is valid. Otherwise it tries a refresh
 * where the authenticator allows one, falls back to full authentication, and wraps any new token
 * in a new pair.
 */
package com.privonor.android.mobile;

import android.content.Context;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

final class AuthenticatorWithToken {
    public final AuthToken authToken;
    private final IAuthenticator authenticator;

    public AuthenticatorWithToken(AuthToken authToken, IAuthenticator authenticator) {
        this.authToken = authToken;
        this.authenticator = authenticator;
    }

    public CompletableFuture<Either<BillingResult, AuthPayload>> reauthenticate(
            Context context, ThreadPool threadPool) {
        // A still-valid token gives an already-completed future, with no refresh or
        // authentication.
        if (this.authenticator.hasAuthTokenExpired(this.authToken) == false) {
            return FutureUtils.<BillingResult, AuthPayload>completedAsRight(
                AuthPayload.forOldToken(this));
        }

        final ExecutorService es = threadPool.getExecutorService();
        // Only a success is mapped: the new token gets a new pair with the same authenticator, and
        // this instance is left unchanged.
        return FutureUtils.mapRight(
            OptionalUtils.fold(
                this.authenticator.allowsAuthTokenRefresh(this.authToken),
                (originalToken) -> {
                    // A failed refresh is logged and replaced by a full authenticate, whose own
                    // failure becomes the final result.
                    return FutureUtils.flatMapLeft(
                        this.authenticator.refreshAuthToken(originalToken, context, threadPool),
                        (error) -> {
                            Logger.debug(
                                "Failed to refresh authentication token, will try a fully-fledged authentication flow instead.\n" +
                                error.toString());

                            return this.authenticator.authenticate(context, threadPool);
                        },
                        es);
                },
                () -> {
                    return this.authenticator.authenticate(context, threadPool);
                }),
            (token) -> AuthPayload.forNewToken(this.withAuthToken(token)),
            es);
    }

    private AuthenticatorWithToken withAuthToken(AuthToken authToken) {
        return new AuthenticatorWithToken(authToken, this.authenticator);
    }
}
