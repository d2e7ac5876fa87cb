/*
 * Wraps a java.util.UUID as a login identifier; outside this package it is built only through
 * parse, which trims the text and returns a left Error instead of throwing.
 */
package com.privonor.android.mobile;

import java.util.UUID;

public final class LoginUuid {
    private final UUID uuid;

    public UUID toUuid() {
        return this.uuid;
    }

    public static Either<Error, LoginUuid> parse(final String string) {
        final UUID uuid;

        try {
            uuid = UUID.fromString(string.trim());
        } catch (final Exception e) {
            return Either.left(Error.forThrowable("Failed to parse login UUID", e));
        }

        return Either.right(new LoginUuid(uuid));
    }

    @Override
    public String toString() {
        return this.uuid.toString();
    }

    LoginUuid(final UUID uuid) {
        this.uuid = uuid;
    }
}
