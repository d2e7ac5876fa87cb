/*
 * Obtains an auth token by asking the server for a JWT tied to a device identity that is created
 * once and then reused for every later request. Both authenticate and refreshAuthToken take the
 * same path: the held or newly created identity is fed to Server.requestJWTAsync, and the outcome
 * is mapped to a BillingResult on error or an AuthToken on success, on the thread pool's executor.
 * Refresh-token renewal is never offered and tokens are never reported as expired. The nested
 * holder guards identity creation with double-checked locking, so concurrent callers share one
 * identity.
 */
package com.privonor.android.mobile;

import android.content.Context;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

final class AuthenticatorPrivonorWithAutoJWT extends IAuthenticator {
    private final LoginUuid loginUuid;
    private final boolean forceLogoutExistingJWTs;
    private final IdentityHolder identityHolder;

    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> authenticate(Context context, ThreadPool threadPool) {
        return authenticateImpl(context, threadPool);
    }

    @Override
    public Optional<AuthRefreshToken> allowsAuthTokenRefresh(AuthToken authToken) {
        return Optional.empty();
    }

    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> refreshAuthToken(
            AuthRefreshToken refreshToken,
            Context context,
            ThreadPool threadPool
    ) {
        // The refresh token is ignored and a full authentication is run again, so a refresh yields
        // a fresh JWT for the same identity.
        return authenticateImpl(context, threadPool);
    }

    AuthenticatorPrivonorWithAutoJWT(Config.Integration.Privonor.Authentication.ForAutoJWT impl) {
        loginUuid = impl.loginUuid;
        forceLogoutExistingJWTs = impl.forceLogoutExistingJWTs;
        identityHolder = new IdentityHolder(impl.method);
    }

    private CompletableFuture<Either<BillingResult, AuthToken>> authenticateImpl(
            Context context,
            ThreadPool threadPool
    ) {
        // The identity is fetched on the caller's thread while the completed future is built, so
        // creating it blocks the caller. The server request runs only when that lookup gives a
        // Right; a Left error passes straight to the final mapping.
        return FutureUtils.flatMapRight(
                CompletableFuture.completedFuture(identityHolder.getIdentity(context)),
                identity -> Server.requestJWTAsync(
                        identity,
                        loginUuid,
                        forceLogoutExistingJWTs,
                        null,
                        threadPool
                ),
                threadPool.getExecutorService()
        ).thenApplyAsync(result -> result.mapBoth(
                Error::toBillingResult,
                JWT::toAuthToken
        ), threadPool.getExecutorService());
    }

    @Override
    public boolean hasAuthTokenExpired(AuthToken authToken) {
        return false;
    }

    private static final class IdentityHolder {
        /**
         * Volatile so the unlocked first read in getIdentity sees an identity written under the
         * lock by another thread.
         */
        private volatile RequestJWTIdentity identity;
        private final Config.Integration.Privonor.Authentication.ForAutoJWT.Method method;

        public Either<Error, RequestJWTIdentity> getIdentity(Context context) {
            Either<Error, RequestJWTIdentity> result;
            var localIdentity = identity;
            if (localIdentity != null) {
                result = Either.right(localIdentity);
            } else {
                // Second check under the lock: a thread that waited here finds the identity
                // another thread just created and does not create a second one.
                synchronized (this) {
                    localIdentity = identity;
                    if (localIdentity != null) {
                        result = Either.right(localIdentity);
                    } else {
                        Logger.debug("AutoJWT method: " + method);
                        result = createIdentity(context, method);
                        // A failed creation stores null, so the next call tries to create the
                        // identity again instead of caching the error.
                        identity = result.getRightOr((RequestJWTIdentity) null);
                    }
                }
            }
            return result;
        }

        private static Either<Error, RequestJWTIdentity> createIdentity(
                Context context,
                Config.Integration.Privonor.Authentication.ForAutoJWT.Method method
        ) {
            switch (method) {
                case RANDOM_UUID:
                    return RequestJWTIdentity.withUuid();
                case NATIVE_DEVICE_ID:
                    return RequestJWTIdentity.withDeviceId(context);
            }
            // Reached for any method value without a case above, and turned into an error result
            // rather than an exception.
            return Either.left(Error.forMessage("Unknown JWT method: " + method));
        }

        public IdentityHolder(Config.Integration.Privonor.Authentication.ForAutoJWT.Method method) {
            this.method = method;
        }
    }
}
