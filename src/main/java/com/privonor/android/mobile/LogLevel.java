/*
 * Maps the SDK's five log levels to android.util.Log priority constants and parses them from text.
 * Parsing trims and lower-cases the input, and it reports failure as a left Error instead of
 * throwing.
 */
package com.privonor.android.mobile;

public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR;

    public int toLevel() {
        switch (this) {
            case ERROR:
                return android.util.Log.ERROR;
            case WARN:
                return android.util.Log.WARN;
            case INFO:
                return android.util.Log.INFO;
            case DEBUG:
                return android.util.Log.DEBUG;
            case VERBOSE:
                return android.util.Log.VERBOSE;
        }

        // Reachable only if a constant is added without a matching case, because every current
        // constant returns above.
        throw new IllegalStateException();
    }

    public static Either<Error, LogLevel> parse(final String string) {
        // Surrounding whitespace is ignored and letter case does not matter, so " Warn " parses to
        // WARN.
        final var normalized = string.trim();

        if (normalized.isEmpty())
            return Either.left(Error.forMessage("Failed to parse LogLevel due to the string being empty."));

        switch (normalized.toLowerCase()) {
            case "verbose":
                return Either.right(LogLevel.VERBOSE);
            case "debug":
                return Either.right(LogLevel.DEBUG);
            case "info":
                return Either.right(LogLevel.INFO);
            case "warn":
                return Either.right(LogLevel.WARN);
            case "error":
                return Either.right(LogLevel.ERROR);
            default:
                // The error message quotes the trimmed text in its original case, not the
                // lower-cased form.
                return Either.left(Error.forMessage(String.format("Wrong LogLevel '%s'", normalized)));
        }
    }
}
