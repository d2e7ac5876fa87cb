/*
 * Logs a user in through the Privonor login library, either silently with the token the library
 * already holds or by opening its widget from a proxy activity, and it can refresh an earlier
 * login from saved token data. Each library interaction runs inside a block scheduled on the main
 * thread, and its outcome is collected in a CompletableFuture of Either<Error, LoginInfo>.
 * startInternal holds the login flow: start wraps it directly, and refreshToken falls back to it
 * when asked. Both flows first call XLogin.init with the config from Args, and after a success the
 * LoginInfo is rebuilt from XLogin's current state.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Context;

import com.privonor.android.login.LoginConfig;
import com.privonor.android.login.XLogin;
import com.privonor.android.login.callback.FinishPrivonorWidgetAuthCallback;
import com.privonor.android.login.callback.RefreshTokenCallback;
import com.privonor.android.login.callback.StartPrivonorWidgetAuthCallback;

import java.util.Date;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Entry points for logging in through the Privonor widget. Public results are delivered on the main
 * thread.
 */
public final class LoginPrivonorWidget {
    public enum OpenMode {
        Silent, // Use only the current login token, never open the Privonor Widget
        SilentWithInteractiveFallback, // Use the current login token and open the Privonor Widget if there is none
        Interactive // Always open the Privonor Widget
    }

    /**
     * Immutable bundle of login arguments; each with* method returns a modified copy and leaves
     * the original unchanged.
     */
    public static final class Args {
        public Args(final LoginUuid loginUuid, final OAuth2ClientId oauth2ClientId) {
            // The short form uses no locale and the SilentWithInteractiveFallback mode.
            this(loginUuid, oauth2ClientId, null, OpenMode.SilentWithInteractiveFallback);
        }

        public Args(final LoginUuid loginUuid, final OAuth2ClientId oauth2ClientId, final LocaleInfo locale, final OpenMode openMode) {
            this.loginUuid = loginUuid;
            this.oauth2ClientId = oauth2ClientId;
            this.locale = locale;
            this.openMode = openMode;
        }

        public LoginUuid getLoginUuid() {
            return this.loginUuid;
        }

        public OAuth2ClientId getOAuth2ClientId() {
            return this.oauth2ClientId;
        }

        public LocaleInfo getLocale() {
            return this.locale;
        }

        public OpenMode getOpenMode() {
            return this.openMode;
        }

        public Args withLoginUuid(final LoginUuid loginUuid) {
            return new Args(
                    loginUuid,
                    getOAuth2ClientId(),
                    getLocale(),
                    getOpenMode()
            );
        }

        public Args withOAuth2ClientId(final OAuth2ClientId oauth2ClientId) {
            return new Args(
                    getLoginUuid(),
                    oauth2ClientId,
                    getLocale(),
                    getOpenMode()
            );
        }

        public Args withLocale(final LocaleInfo locale) {
            return new Args(
                    getLoginUuid(),
                    getOAuth2ClientId(),
                    locale,
                    getOpenMode()
            );
        }

        public Args withOpenMode(final OpenMode openMode) {
            return new Args(
                    getLoginUuid(),
                    getOAuth2ClientId(),
                    getLocale(),
                    openMode
            );
        }

        /**
         * Only the login UUID and the client ID go into the library config; the locale and open
         * mode are used by the login flow itself.
         */
        LoginConfig toLoginConfig() {
            return AuthUtilsPrivonor.makeLoginConfig(this.loginUuid, this.oauth2ClientId);
        }

        final private LoginUuid loginUuid;
        final private OAuth2ClientId oauth2ClientId;
        final private LocaleInfo locale;
        final private OpenMode openMode;
    }

    public LoginPrivonorWidget() {
    }

    public static void start(final Context context, final Args args, final Consumer<Either<Error, LoginInfo>> callback) {
        // The callback is not invoked during this call; it is handed to the main-thread scheduler
        // once startInternal's future completes.
        FutureUtils.ifCompleted(
                startInternal(context, args),
                either -> MainThreadScheduler.schedule(() -> callback.accept(either))
        );
    }

    public static void refreshToken(final LoginInfo tokenToRefresh, final Context context, final Args args, final boolean fallbackToInteractive, final Consumer<Either<Error, LoginInfo>> callback) {
        // Completed with an Error or with the refreshed LoginInfo, either inside the scheduled
        // block or from a library callback.
        final var future = new CompletableFuture<Either<Error, LoginInfo>>();

        MainThreadScheduler.schedule(() -> {
            final var maybeRefreshToken = tokenToRefresh.getRefreshToken();

            // Without a refresh token the library is never called and the future fails at once,
            // though the widget fallback below can still apply.
            if (maybeRefreshToken.isEmpty()) {
                FutureUtils.completeAsError(
                        future,
                        "A valid refresh token is required to be able to refresh the login token"
                );

                return;
            }

            try {
                final var watch = new StartStopWatch();

                // XLogin is initialized with this config before the saved token data is loaded
                // into it.
                XLogin.init(context, args.toLoginConfig());
                watch.stop(false, "[RefreshToken] Initialized XLogin", Logger::debug);

                final var refreshToken = maybeRefreshToken.get();
                // A missing expiry time is replaced by the current time, so the library receives
                // the present moment as the expiry.
                final var tokenExpiryTime = tokenToRefresh.getTokenExpiryTime().orElseGet(Date::new);

                Logger.debug(String.format(
                        Locale.getDefault(),
                        "[RefreshToken] Updating token data (expiryTime=%s)",
                        tokenExpiryTime
                ));

                // The expiry is passed as whole seconds: a Date at 1,700,000,000,500 ms becomes
                // 1,700,000,000 after integer division by 1000.
                XLogin.setTokenData(
                        tokenToRefresh.getToken().getToken(),
                        refreshToken,
                        tokenExpiryTime.getTime() / 1000
                );

                // Checked after setTokenData, so the library judges the data that was just loaded
                // rather than anything it held before.
                if (!XLogin.canRefreshToken()) {
                    FutureUtils.completeAsError(
                            future,
                            "The login token cannot be refreshed due to the invalid refresh data"
                    );

                    return;
                }

                XLogin.refreshToken(
                        new RefreshTokenCallback() {
                            @Override
                            public void onSuccess() {
                                Logger.debug("[RefreshToken] Received a success callback from Privonor");
                                // The success callback carries no token, so the result is rebuilt
                                // from the library's current state.
                                future.complete(makeResultForCurrentToken());
                            }

                            @Override
                            public void onError(final Throwable throwable, final String error) {
                                final var result = Error.forThrowable(
                                        String.format(Locale.getDefault(), "Received a failure callback from Privonor:\n%s", error),
                                        throwable
                                );

                                Logger.error(result.withPrefix("[RefreshToken]"));

                                FutureUtils.completeAsLeft(future, result);
                            }
                        }
                );
            } catch (final Exception ex) {
                // An exception from init, setTokenData or starting the refresh completes the
                // future with that exception instead of escaping the scheduled runnable.
                Logger.errorD("Failed to refresh the login token", ex);
                FutureUtils.completeAsError(future, "Failed to refresh the login token", ex);
            }
        });

        // When fallbackToInteractive is true, any left result is replaced by a fresh startInternal
        // login; otherwise the same error is passed on. The final result is then posted to the
        // callback on the main thread.
        FutureUtils.ifCompleted(
                FutureUtils.flatMapLeft(future, error -> fallbackToInteractive ? startInternal(context, args) : FutureUtils.completedAsLeft(error)),
                result -> MainThreadScheduler.schedule(() -> callback.accept(result))
        );
    }

    /**
     * The widget can only be shown from an Activity, so any other context fails the future without
     * calling the library.
     */
    static CompletableFuture<Either<Error, LoginInfo>> startInternal(final Context context, final Args args) {
        final var future = new CompletableFuture<Either<Error, LoginInfo>>();

        MainThreadScheduler.schedule(() -> {
            final var watch = new StartStopWatch();

            if (context instanceof final Activity activity) {
                try {
                    XLogin.init(context, args.toLoginConfig());
                    watch.stop(false, "Initialized XLogin", Logger::debug);

                    // open decides whether the widget is shown; Interactive leaves it true and
                    // skips the silent attempt entirely.
                    boolean open = true;

                    if (args.getOpenMode() == OpenMode.Silent || args.getOpenMode() == OpenMode.SilentWithInteractiveFallback) {
                        open = false;

                        // Both silent modes first try the token the library already holds, and a
                        // usable token completes the future without any UI.
                        final var loginInfo = makeResultForCurrentToken().asRight();

                        if (loginInfo.isPresent())
                            FutureUtils.completeAsRight(future, loginInfo.get());
                        else {
                            // Silent stops here with an error, while SilentWithInteractiveFallback
                            // sets open back to true and goes on to the widget.
                            if (args.getOpenMode() == OpenMode.SilentWithInteractiveFallback)
                                open = true;

                            if (!open)
                                FutureUtils.completeAsError(future, "Were unable to login silently as no valid login information was present");
                        }
                    }

                    if (open)
                        ProxyActivity.open(
                                activity,
                                new ProxyActivity.IListener() {
                                    @Override
                                    public void onProxyActivityOpened(final Activity newActivity) {
                                        watch.stop(false, "Opened a proxy activity for authentication widget", Logger::debug);

                                        final String locale;

                                        {
                                            // A null locale is forwarded to the library as null;
                                            // otherwise the string form of LocaleInfo is used.
                                            final var str = Optional.ofNullable(args.getLocale()).map(LocaleInfo::toString);

                                            locale = str.orElse(null);
                                        }

                                        XLogin.startAuthWithPrivonorWidget(
                                                newActivity,
                                                new StartPrivonorWidgetAuthCallback() {

                                                    @Override
                                                    public void onAuthStarted() {
                                                        Logger.verbose("Authentication widget has been successfully opened.");
                                                        // Opening the widget does not complete the future;
                                                        // only an error here or the closing of the proxy
                                                        // activity does that.
                                                        watch.stop(false, "Opened an authentication widget", Logger::debug);
                                                    }

                                                    @Override
                                                    public void onError(final Throwable throwable, final String error) {
                                                        FutureUtils.completeAsError(
                                                                future,
                                                                String.format(Locale.getDefault(), "Failed to open authentication widget (%s)", error),
                                                                throwable
                                                        );
                                                    }
                                                },
                                                locale
                                        );
                                    }

                                    @Override
                                    public void onProxyActivityClosed(final ProxyActivity.Result result) {
                                        watch.stop(false, "Closed the authentication widget's proxy activity", Logger::debug);

                                        // The widget result is finished against the caller's
                                        // original activity, not the proxy. A null result means
                                        // the proxy closed without one, and the login then fails.
                                        if (result != null) XLogin.finishAuthWithPrivonorWidget(
                                                activity,
                                                result.getRequestCode(),
                                                result.getCode(),
                                                result.getData(),
                                                new FinishPrivonorWidgetAuthCallback() {
                                                    @Override
                                                    public void onAuthSuccess() {
                                                        Logger.verbose("Authentication using the widget has been successful.");
                                                        watch.stop(false, "Authentication widget succeeded", Logger::debug);

                                                        // The finish callback carries no token, so the
                                                        // LoginInfo is read from the library's state just as
                                                        // in the silent path.
                                                        future.complete(makeResultForCurrentToken());
                                                    }

                                                    @Override
                                                    public void onAuthCancelled() {
                                                        Logger.verbose("Authentication via the widget has been canceled.");
                                                        watch.stop(false, "Authentication widget cancelled", Logger::debug);
                                                        // A cancellation completes the future as an error,
                                                        // and only its message sets it apart from other
                                                        // failures.
                                                        FutureUtils.completeAsError(future, "Authentication using the widget has been canceled.");
                                                    }

                                                    @Override
                                                    public void onAuthError(final Throwable throwable, final String error) {
                                                        watch.stop(false, "Authentication widget failed", Logger::debug);

                                                        FutureUtils.completeAsError(
                                                                future,
                                                                String.format(Locale.getDefault(), "Authentication using the widget has failed (%s).", error),
                                                                throwable
                                                        );
                                                    }
                                                }
                                        );
                                        else
                                            FutureUtils.completeAsError(future, "Privonor Login activity closed unexpectedly.");
                                    }
                                }
                        );
                } catch (final Exception ex) {
                    // Exceptions from init or from opening the proxy activity become an error
                    // result instead of propagating out of the scheduled runnable.
                    Logger.errorD("Failed to start a proxy activity for the authentication widget.", ex);
                    FutureUtils.completeAsError(future, "Failed to start a proxy activity for the authentication widget.", ex);
                }
            } else {
                Logger.errorD("Failed to open the authentication widget due to the passed context not being a valid activity.");
                FutureUtils.completeAsError(future, "Failed to open the authentication widget due to the passed context not being a valid activity.");
            }
        });

        return future;
    }

    /**
     * A snapshot of a login: the access token plus an optional refresh token and expiry, the
     * inputs that refreshToken later needs.
     */
    public static final class LoginInfo {
        private final AuthToken token;
        private final String refreshToken;
        private final Date tokenExpiryTime;

        public AuthToken getToken() {
            return token;
        }

        /**
         * A null refresh token or expiry is stored as null and exposed as an empty Optional.
         */
        public Optional<String> getRefreshToken() {
            return Optional.ofNullable(this.refreshToken);
        }

        public Optional<Date> getTokenExpiryTime() {
            return Optional.ofNullable(this.tokenExpiryTime);
        }

        public LoginInfo(final AuthToken token, final String refreshToken, final Date tokenExpiryTime) {
            this.token = token;
            this.refreshToken = refreshToken;
            this.tokenExpiryTime = tokenExpiryTime;
        }
    }

    /**
     * Reads the token through AuthUtilsPrivonor and, when that succeeds, attaches the refresh
     * token only if the library reports that a refresh is possible. The library's expiry in
     * seconds is multiplied by 1000 to get the Date's milliseconds, and a null expiry stays null.
     */
    private static Either<Error, LoginInfo> makeResultForCurrentToken() {
        return AuthUtilsPrivonor.getCurrentAuthToken().mapRight(
                token -> new LoginInfo(
                        token,
                        XLogin.canRefreshToken() ? XLogin.getRefreshToken() : null,
                        Optional.ofNullable(XLogin.getTokenExpireTime()).<Date>map(seconds -> new Date(seconds * 1000)).orElseGet(() -> null)
                )
        );
    }
}
