/*
 * Drives LoginPrivonorWidget sign-in and token refresh against BillingBackend, and checks each
 * issued token through BillingBackend.isTokenValid. The helpers signIn and refresh start the
 * widget with the activity from BillingTestBase and collect its single Either reply into a list.
 * They then pump the driver until that list fills or TIMEOUT_MS passes, and return the first
 * element: a Right carries LoginInfo, a Left an Error. The tests depend on backend state. A silent
 * sign-in fails with no earlier sign-in and reuses the token an interactive one left, and
 * cancelNextSignIn has to be armed before the call it should hit.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.privonor.android.backend.BillingBackend;
import com.privonor.android.login.XLogin;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginPrivonorWidgetTest extends BillingTestBase {
    @Test
    public void interactiveSignInAnswersWithAnIssuedToken() {
        final LoginPrivonorWidget.LoginInfo info = signIn(LoginPrivonorWidget.OpenMode.Interactive).getRight();
        assertTrue(BillingBackend.isTokenValid(info.getToken().getToken()));
        assertTrue(info.getRefreshToken().isPresent());
        // The expiry must lie after the current wall-clock time, so the issued token is not
        // already expired when it arrives.
        assertTrue(info.getTokenExpiryTime().get().getTime() > System.currentTimeMillis());
    }

    @Test
    public void silentSignInWithoutATokenFails() {
        assertTrue(signIn(LoginPrivonorWidget.OpenMode.Silent).isLeft());
    }

    @Test
    public void silentSignInUsesTheCurrentToken() {
        final String token = signIn(LoginPrivonorWidget.OpenMode.Interactive).getRight().getToken().getToken();
        // The silent call must answer with exactly the token string the earlier interactive call
        // produced, not a newly issued one.
        assertEquals(token, signIn(LoginPrivonorWidget.OpenMode.Silent).getRight().getToken().getToken());
    }

    @Test
    public void silentSignInFallsBackToTheWidget() {
        assertTrue(BillingBackend.isTokenValid(signIn(LoginPrivonorWidget.OpenMode.SilentWithInteractiveFallback).getRight().getToken().getToken()));
    }

    @Test
    public void cancelledSignInFails() {
        // The cancellation is armed on the backend before the call, so it hits this sign-in, and
        // the Left's message must contain the word canceled.
        BillingBackend.cancelNextSignIn();
        final Either<Error, LoginPrivonorWidget.LoginInfo> result = signIn(LoginPrivonorWidget.OpenMode.Interactive);
        assertTrue(result.getLeft().message.contains("canceled"));
    }

    @Test
    public void refreshIssuesANewToken() {
        final LoginPrivonorWidget.LoginInfo info = signIn(LoginPrivonorWidget.OpenMode.Interactive).getRight();
        final LoginPrivonorWidget.LoginInfo refreshed = refresh(info, false).getRight();
        assertNotEquals(info.getToken().getToken(), refreshed.getToken().getToken());
        assertTrue(BillingBackend.isTokenValid(refreshed.getToken().getToken()));
    }

    @Test
    public void refreshWithAnUnknownRefreshTokenFallsBackToTheWidget() {
        // A LoginInfo built by hand around a refresh token the backend never issued, with no
        // expiry.
        final LoginPrivonorWidget.LoginInfo stale = new LoginPrivonorWidget.LoginInfo(
                AuthToken.of(NonEmptyString.of("stale").get()), "unknown-refresh-token", null);
        // Without fallback the unknown refresh token yields a Left. With fallback, the interactive
        // widget runs and issues a valid token.
        assertTrue(refresh(stale, false).isLeft());
        assertTrue(BillingBackend.isTokenValid(refresh(stale, true).getRight().getToken().getToken()));
    }

    @Test
    public void clientSignsInThroughTheWidget() {
        connect(config(new Config.Integration.Privonor.Authentication.ForWidget(PROJECT_ID, LOGIN_UUID, OAUTH2_CLIENT_ID, null), null));
        final List<AuthToken> tokens = new ArrayList<>();
        // The callback adds the token it is given, and the driver below runs until the first one
        // arrives.
        client.getAuthenticationToken((result, token) -> tokens.add(token));
        driver.runUntil(() -> !tokens.isEmpty(), TIMEOUT_MS);
        // The token reaching the client callback must match the one XLogin holds.
        assertEquals(XLogin.getToken(), tokens.get(0).getToken());
        assertTrue(BillingBackend.isTokenValid(tokens.get(0).getToken()));
    }

    private static LoginPrivonorWidget.Args args(LoginPrivonorWidget.OpenMode openMode) {
        return new LoginPrivonorWidget.Args(LOGIN_UUID, OAUTH2_CLIENT_ID, null, openMode);
    }

    private Either<Error, LoginPrivonorWidget.LoginInfo> signIn(LoginPrivonorWidget.OpenMode openMode) {
        final List<Either<Error, LoginPrivonorWidget.LoginInfo>> results = new ArrayList<>();
        LoginPrivonorWidget.start(activity, args(openMode), results::add);
        // runUntil returns once results::add has run or TIMEOUT_MS passes; if nothing arrived,
        // get(0) throws IndexOutOfBoundsException on the empty list.
        driver.runUntil(() -> !results.isEmpty(), TIMEOUT_MS);
        return results.get(0);
    }

    private Either<Error, LoginPrivonorWidget.LoginInfo> refresh(LoginPrivonorWidget.LoginInfo info, boolean fallbackToInteractive) {
        final List<Either<Error, LoginPrivonorWidget.LoginInfo>> results = new ArrayList<>();
        // The args are always built for Interactive mode, whatever fallbackToInteractive says.
        LoginPrivonorWidget.refreshToken(info, activity, args(LoginPrivonorWidget.OpenMode.Interactive), fallbackToInteractive, results::add);
        driver.runUntil(() -> !results.isEmpty(), TIMEOUT_MS);
        return results.get(0);
    }
}
