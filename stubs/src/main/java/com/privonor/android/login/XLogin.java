// Stand-in for the login SDK's entry point (com.privonor.android.login.XLogin): holds the signed-in
// user's token, refreshes it at the stand-in billing backend, and signs in through the stand-in
// sign-in screen (LoginWidgetActivity), started for a result on the given activity.
package com.privonor.android.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.privonor.android.backend.BillingBackend;
import com.privonor.android.login.callback.FinishPrivonorWidgetAuthCallback;
import com.privonor.android.login.callback.RefreshTokenCallback;
import com.privonor.android.login.callback.StartPrivonorWidgetAuthCallback;

public final class XLogin {
    public static final int RC_AUTH_WIDGET = 31001;
    public static final String EXTRA_PROJECT_ID = "privonor.login.project_id";
    public static final String EXTRA_TOKEN = "privonor.login.token";
    public static final String EXTRA_REFRESH_TOKEN = "privonor.login.refresh_token";

    private static LoginConfig config;
    private static String token;
    private static String refreshToken;
    private static long expiresAtSecs;

    private XLogin() {}

    public static synchronized void init(Context context, LoginConfig config) {
        XLogin.config = config;
    }

    public static synchronized String getToken() { return token; }

    public static synchronized boolean isTokenExpired() {
        return token == null || System.currentTimeMillis() / 1000 >= expiresAtSecs;
    }

    public static synchronized boolean canRefreshToken() { return refreshToken != null; }

    public static synchronized String getRefreshToken() { return refreshToken; }

    public static synchronized Long getTokenExpireTime() { return token != null ? expiresAtSecs : null; }

    public static synchronized void setTokenData(String token, String refreshToken, long expiresAtSecs) {
        XLogin.token = token;
        XLogin.refreshToken = refreshToken;
        XLogin.expiresAtSecs = expiresAtSecs;
    }

    public static void refreshToken(RefreshTokenCallback callback) {
        final String newToken = BillingBackend.refresh(getRefreshToken());
        if (newToken == null) {
            callback.onError(new IllegalStateException("Unknown refresh token"), "invalid_grant");
            return;
        }
        setTokenData(newToken, BillingBackend.issueRefreshToken(newToken), BillingBackend.tokenExpiry(newToken));
        callback.onSuccess();
    }

    public static void startAuthWithPrivonorWidget(Activity activity, StartPrivonorWidgetAuthCallback callback, String locale) {
        final LoginConfig current;
        synchronized (XLogin.class) {
            current = config;
        }
        if (current == null) {
            callback.onError(new IllegalStateException("XLogin is not initialized"), "not_initialized");
            return;
        }
        activity.startActivityForResult(
                new Intent(activity, LoginWidgetActivity.class).putExtra(EXTRA_PROJECT_ID, current.getProjectId()),
                RC_AUTH_WIDGET);
        callback.onAuthStarted();
    }

    public static void finishAuthWithPrivonorWidget(Activity activity, int requestCode, int resultCode, Intent data,
                                                    FinishPrivonorWidgetAuthCallback callback) {
        if (requestCode != RC_AUTH_WIDGET) {
            callback.onAuthError(null, "Unexpected request code " + requestCode);
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
            final String newToken = data.getStringExtra(EXTRA_TOKEN);
            setTokenData(newToken, data.getStringExtra(EXTRA_REFRESH_TOKEN), BillingBackend.tokenExpiry(newToken));
            callback.onAuthSuccess();
        } else {
            callback.onAuthCancelled();
        }
    }
}
