/*
 * parse checks a token's shape and wraps it only if the check passes. toAuthToken then passes the
 * unchanged token string on.
 */
package com.privonor.android.mobile;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * A JSON Web Token: a header, a JSON payload and a signature, Base64url-encoded and joined with
 * dots.
 */
final class JWT {
    private final NonEmptyString token;

    private JWT(final NonEmptyString token) {
        this.token = token;
    }

    static Either<Error, JWT> parse(final String token) {
        return Either.ofOptional(NonEmptyString.of(token), () -> Error.forMessage("JWT is empty"))
                .flatMapRight(tokenNe -> {
                    // The -1 limit keeps trailing empty parts. For example, "a.b." splits into
                    // three parts and is accepted with an empty signature, whereas the default
                    // split would give two parts and reject it.
                    final String[] parts = tokenNe.getString().split("\\.", -1);
                    if (parts.length != 3)
                        return Either.left(Error.forMessage("JWT doesn't have three parts"));
                    try {
                        // Only the middle part is decoded and parsed, and the parsed object is
                        // thrown away. Invalid Base64 as well as invalid JSON ends up in the catch
                        // and becomes a Left.
                        new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        return Either.left(Error.forThrowable("JWT payload is not valid JSON", e));
                    }
                    return Either.right(new JWT(tokenNe));
                });
    }

    AuthToken toAuthToken() {
        return AuthToken.of(token);
    }
}
