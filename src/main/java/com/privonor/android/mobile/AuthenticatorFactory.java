/*
 * Chooses an authenticator for an authentication configuration, runs it, and pairs the resulting
 * token with that authenticator so it can reauthenticate later. An unsupported configuration gives
 * an already-completed future holding a BillingResult, and nothing is run.
 */
package com.privonor.android.mobile;

import android.content.Context;

import java.util.concurrent.CompletableFuture;

final class AuthenticatorFactory {
    public static CompletableFuture<Either<BillingResult, AuthPayload>> authenticate(
            IAuthentication authentication, Context context, ThreadPool threadPool) {
        // A left result from the authenticator passes through unchanged; only a token is wrapped
        // as a new-token payload, on the thread pool's executor.
        return AuthenticatorFactory.createAuthenticator(authentication)
            .fold(
                (error) -> FutureUtils.<BillingResult, AuthPayload>completedAsLeft(
                    error.toBillingResult()),
                (authenticator) -> {
                    return authenticator.authenticate(context, threadPool)
                        .thenApplyAsync(
                            (either) -> either.mapRight(
                                (token) -> AuthPayload.forNewToken(
                                    new AuthenticatorWithToken(token, authenticator))),
                            threadPool.getExecutorService());
                });
    }


    /**
     * Only Privonor authentication configurations are supported.
     */
    private static Either<Error, IAuthenticator>
        createAuthenticator(IAuthentication authentication) {
        if (authentication instanceof Config.Integration.Privonor.Authentication) {
            return Either.right(
                AuthenticatorFactory.<IAuthenticator>createAuthenticatorForPrivonor(
                    (Config.Integration.Privonor.Authentication)authentication));
        }

        // Any other IAuthentication, including null since instanceof is false for it, ends up
        // here.
        return Either.left(
            Error.forMessage("Failed to create an authenticator for an unknown configuration"));
    }

    private static IAuthenticator createAuthenticatorForPrivonor(
            Config.Integration.Privonor.Authentication authentication) {
        // Each variant of the Privonor configuration maps, in the order of its fold, to its own
        // authenticator.
        return authentication.fold(
            AuthenticatorPrivonorWithDeviceId::new,
            AuthenticatorPrivonorWithJWT::new,
            AuthenticatorPrivonorWithAutoJWT::new,
            AuthenticatorPrivonorWithWidget::new);
    }
}
