/*
 * Bridges XLogin's static token state and LoginConfig's OAuth builder to this package's Either,
 * Error and AuthToken types.
 */
package com.privonor.android.mobile;

import com.privonor.android.login.LoginConfig;
import com.privonor.android.login.XLogin;

import java.util.Optional;

final class AuthUtilsPrivonor {

    public static Either<Error, AuthToken> getCurrentAuthToken() {
        // A null or expired token gives the left error, as does any token NonEmptyString.of
        // rejects. Expiry is asked of XLogin at call time, not of the fetched token.
        return Either.<Error, AuthToken>ofOptional(
            Optional.ofNullable(XLogin.getToken())
                .filter((token) -> XLogin.isTokenExpired() == false)
                .flatMap(NonEmptyString::of)
                .map(AuthToken::of),
            () -> Error.forMessage("Privonor current authentication token is either expired or not available."));
    }

    public static LoginConfig makeLoginConfig(LoginUuid loginUuid, OAuth2ClientId oauth2ClientId) {
        // The login UUID goes in as its string form and the OAuth2 client ID as an integer.
        return new LoginConfig.OauthBuilder().setProjectId(loginUuid.toString())
            .setOauthClientId(oauth2ClientId.toInteger())
            .build();
    }

    public static LoginConfig makeLoginConfig(Config.Integration.Privonor.Authentication.ForOAuth2 privonorAuth) {
        return makeLoginConfig(privonorAuth.loginUuid, privonorAuth.oauth2ClientId);
    }
}
