/*
 * Serves the JWT that the app supplied as the auth token. authenticate parses it on the calling
 * thread and returns a future that is already complete. A parse Error becomes a BillingResult, and
 * a valid JWT becomes an AuthToken.
 */
package com.privonor.android.mobile;

import android.content.Context;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Authenticates with a JWT that the app got itself. There is nothing to refresh it with.
 */
final class AuthenticatorPrivonorWithJWT extends IAuthenticator {
    private final String jwt;

    AuthenticatorPrivonorWithJWT(Config.Integration.Privonor.Authentication.ForJWT impl) {
        jwt = impl.jwt;
    }

    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> authenticate(Context context, ThreadPool threadPool) {
        // The context and the thread pool are not used. Every call parses the same stored string,
        // so refreshAuthToken gives the same result as the first authentication.
        return CompletableFuture.completedFuture(JWT.parse(jwt).mapBoth(Error::toBillingResult, JWT::toAuthToken));
    }

    @Override
    public boolean hasAuthTokenExpired(AuthToken authToken) {
        return false;
    }

    @Override
    public Optional<AuthRefreshToken> allowsAuthTokenRefresh(AuthToken authToken) {
        return Optional.empty();
    }

    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> refreshAuthToken(AuthRefreshToken refreshToken, Context context, ThreadPool threadPool) {
        return authenticate(context, threadPool);
    }
}
