/*
 * Validates and holds a country code plus an optional administrative area for an external
 * transaction. create is the only way to build one. It parses the code into a
 * Locale.IsoCountryCode and, for codes listed in CODES_WITH_ADMINISTRATIVE_AREAS, requires a
 * non-empty area. Each failure is reported as a Left error instead of being thrown.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;
import java.util.Locale.IsoCountryCode;
import java.util.Optional;

final class ExternalTransactionAddress {
    @NonNull
    public IsoCountryCode getCode() {
        return code;
    }

    /**
     * Empty when no area was stored.
     */
    @NonNull
    public Optional<String> getAdministrativeArea() {
        return Optional.ofNullable(administrativeArea);
    }

    /**
     * When no area is required, the area is kept exactly as given, so an empty string stays an
     * empty string instead of becoming null.
     */
    static Either<Error, ExternalTransactionAddress> create(
            @Nullable String code,
            @Nullable String administrativeArea) {
        // Null, empty and unparseable codes all yield a Left carrying the raw input in its
        // message; a null code reads "Invalid external transaction address code (null)".
        return Either.ofOptional(
            Optional.ofNullable(code)
                .filter(value -> !TextUtils.isEmpty(value))
                .flatMap(value -> {
                    try {
                        // valueOf accepts only the exact name of an enum constant and otherwise
                        // throws IllegalArgumentException, which the catch turns into an empty
                        // Optional.
                        return Optional.of(IsoCountryCode.valueOf(value));
                    } catch (IllegalArgumentException ignore) { }

                    return Optional.empty();
                }),
            () -> Error.forMessage(String.format(Locale.getDefault(),
                "Invalid external transaction address code (%s)", code))
        ).flatMapRight(parsedCode -> Either
            .ofBoolean(
                !requiresAdministrativeArea(parsedCode) || !TextUtils.isEmpty(administrativeArea),
                () -> Error.forMessage(String.format(Locale.getDefault(),
                    "External transaction administrative area is required (country=%s)", parsedCode)),
                () -> Optional.ofNullable(administrativeArea)
            ).mapRight(parsedAdministrativeArea -> new ExternalTransactionAddress(parsedCode, parsedAdministrativeArea.orElse(null)))
        );
    }

    @NonNull
    private final IsoCountryCode code;

    @Nullable
    private final String administrativeArea;

    private ExternalTransactionAddress(
            @NonNull IsoCountryCode code,
            @Nullable String administrativeArea) {
        this.code = code;
        this.administrativeArea = administrativeArea;
    }

    private static boolean requiresAdministrativeArea(@NonNull IsoCountryCode code) {
        // Enum constants are singletons, so == is enough to match a list entry.
        return CODES_WITH_ADMINISTRATIVE_AREAS.stream().anyMatch(value -> value == code);
    }

    /**
     * Built once at class load; any code placed here makes create reject that country when it
     * comes without an area.
     */
    @NonNull
    private static final List<IsoCountryCode> CODES_WITH_ADMINISTRATIVE_AREAS = List.of(
        IsoCountryCode.valueOf("IN")
    );
}
