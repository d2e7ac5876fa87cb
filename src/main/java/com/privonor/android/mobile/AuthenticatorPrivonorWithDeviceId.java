/*
 * Turns the configured device id into an AuthToken. authenticate wraps the id in a custom-id
 * identity and asks the server for a JWT on the thread pool. It then maps a server Error to a
 * BillingResult and a JWT to an AuthToken. Tokens are never reported as expired and no refresh
 * token is offered, so refreshAuthToken, when called, simply runs the full authentication again.
 */
package com.privonor.android.mobile;

import android.content.Context;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Authenticates with the app's own device id, sent to the server in exchange for a JWT. The same
 * request serves first authentication and refresh.
 */
final class AuthenticatorPrivonorWithDeviceId extends IAuthenticator {
    private final LoginUuid loginUuid;
    private final String deviceId;

    AuthenticatorPrivonorWithDeviceId(Config.Integration.Privonor.Authentication.ForDeviceId impl) {
        loginUuid = impl.loginUuid;
        deviceId = impl.deviceId;
    }

    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> authenticate(Context context, ThreadPool threadPool) {
        // Starts from an already completed future that holds the identity, so the server request
        // can be chained as the next step. Both that step and the final mapping run on the pool's
        // executor service.
        return FutureUtils.flatMapRight(
                CompletableFuture.completedFuture(RequestJWTIdentity.withCustomId(deviceId)),
                identity -> Server.requestJWTAsync(identity, loginUuid, false, null, threadPool),
                threadPool.getExecutorService()
        ).thenApplyAsync(result -> result.mapBoth(Error::toBillingResult, JWT::toAuthToken), threadPool.getExecutorService());
    }

    @Override
    public boolean hasAuthTokenExpired(AuthToken authToken) {
        // Always false: no token is treated as expired by this authenticator.
        return false;
    }

    @Override
    public Optional<AuthRefreshToken> allowsAuthTokenRefresh(AuthToken authToken) {
        // Always empty, so no refresh token is ever handed out from here.
        return Optional.empty();
    }

    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> refreshAuthToken(AuthRefreshToken refreshToken, Context context, ThreadPool threadPool) {
        return authenticate(context, threadPool);
    }
}
