/*
 * Implements the token-expiry, refresh-eligibility and refresh steps of IAuthenticator on top of
 * the login library's static token state. A refresh is started through XLogin.refreshToken and
 * handed back as a future. The library callbacks complete that future either with the token read
 * back through AuthUtilsPrivonor or with an ERROR BillingResult. The static helpers are protected
 * so that subclasses complete their own futures in the same Either shape.
 */
package com.privonor.android.mobile;

import android.content.Context;

import com.privonor.android.login.XLogin;
import com.privonor.android.login.callback.RefreshTokenCallback;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Shared Privonor OAuth2 token handling. Expiry and refresh state come from the token held inside
 * XLogin, not from the AuthToken passed in.
 */
abstract class IAuthenticatorPrivonorWithOAuth2 extends IAuthenticator {
    @Override
    public boolean hasAuthTokenExpired(final AuthToken token) {
        return XLogin.isTokenExpired();
    }

    @Override
    public Optional<AuthRefreshToken> allowsAuthTokenRefresh(final AuthToken token) {
        // Empty when XLogin reports that the current token cannot be refreshed; otherwise it wraps
        // the token that was passed in.
        return OptionalUtils.of(
                XLogin.canRefreshToken(),
                () -> new AuthRefreshToken(token)
        );
    }

    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> refreshAuthToken(final AuthRefreshToken refreshToken, final Context context, final ThreadPool threadPool) {
        // Returned uncompleted; only the XLogin callback that fires later completes it, and
        // context and threadPool play no part in that.
        final var future = new CompletableFuture<Either<BillingResult, AuthToken>>();

        XLogin.refreshToken(new RefreshTokenCallback() {
            @Override
            public void onSuccess() {
                Logger.verbose("Privonor authenticator successfully refreshed the token.");
                // The success callback carries no token, so the result is read back from the
                // current login state.
                completeFutureForCurrentAuthToken(future);
            }

            @Override
            public void onError(final Throwable throwable, final String message) {
                completeFutureForError(future, String.format("Privonor authentication token refreshing has failed ('%s')", message), throwable);
            }
        });

        return future;
    }

    protected static void completeFutureForCurrentAuthToken(final CompletableFuture<Either<BillingResult, AuthToken>> future) {
        // A failure to read the current token is converted from Error into a BillingResult, so the
        // left side matches the future's declared type.
        final var result = AuthUtilsPrivonor.getCurrentAuthToken().mapLeft(Error::toBillingResult);

        result.ifRight(authToken -> Logger.debug("AuthToken has been obtained."));

        future.complete(result);
    }

    protected static void completeFutureForError(final CompletableFuture<Either<BillingResult, AuthToken>> future, final String message, final Throwable throwable) {
        // Both overloads complete with the ERROR response code; this one also keeps the throwable
        // as the cause.
        future.complete(Either.left(BillingResult.create(BillingClient.BillingResponseCode.ERROR, message, throwable)));
    }

    protected static void completeFutureForError(final CompletableFuture<Either<BillingResult, AuthToken>> future, final String message) {
        future.complete(Either.left(BillingResult.create(BillingClient.BillingResponseCode.ERROR, message)));
    }
}
