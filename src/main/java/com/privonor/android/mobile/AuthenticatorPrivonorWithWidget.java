/*
 * Authenticates by starting the login widget, which first tries to log in silently and falls back
 * to an interactive login. A widget error becomes a BillingResult, and the login info supplies the
 * token; both mappings run on the thread pool's executor.
 */
package com.privonor.android.mobile;

import android.content.Context;

import java.util.concurrent.CompletableFuture;

final class AuthenticatorPrivonorWithWidget extends IAuthenticatorPrivonorWithOAuth2 {
    private final LoginPrivonorWidget.Args loginArgs;

    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> authenticate(Context context, ThreadPool threadPool) {
        return FutureUtils.mapBoth(
                LoginPrivonorWidget.startInternal(context, loginArgs),
                Error::toBillingResult,
                LoginPrivonorWidget.LoginInfo::getToken,
                threadPool.getExecutorService()
        );
    }

    AuthenticatorPrivonorWithWidget(Config.Integration.Privonor.Authentication.ForWidget impl) {
        // The arguments are built once and reused for each authenticate call. A missing locale is
        // passed as null.
        loginArgs = new LoginPrivonorWidget.Args(
                impl.loginUuid,
                impl.oauth2ClientId,
                impl.getLocale().orElse(null),
                LoginPrivonorWidget.OpenMode.SilentWithInteractiveFallback
        );
    }
}
