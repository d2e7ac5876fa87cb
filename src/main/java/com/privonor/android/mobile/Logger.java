/*
 * Writes SDK messages to the Android log under one tag, with a method for each level and overloads
 * that take an Error or a throwable. Every method checks isAllowed for its level before writing.
 * The errorD variants check DEBUG first and then log at error priority. init stores the chosen
 * level in a volatile field, so a level set on one thread is visible to the others.
 */
package com.privonor.android.mobile;

import android.util.Log;

final class Logger {
    static final String TAG = "PrivonorMobileSDK";
    static final boolean ALLOW_DEBUG_LEVEL = true;
    static final boolean FORCE_VERBOSE = true;

    /**
     * Starts as ERROR until init is called.
     */
    private static volatile LogLevel logLevel = LogLevel.ERROR;

    public Logger() {
    }

    public static void init(final LogLevel level) {
        logLevel = level;
    }

    public static void warn(final String message) {
        if (isAllowed(LogLevel.WARN))
            Log.w(TAG, message);
    }

    public static void error(final String message) {
        error(message, null);
    }

    public static void error(final String message, final Throwable throwable) {
        // A non-null throwable is passed to Log.e, so its stack trace is written along with the
        // message.
        if (!isAllowed(LogLevel.ERROR))
            return;

        if (throwable != null)
            Log.e(TAG, message, throwable);
        else
            Log.e(TAG, message);
    }

    public static void error(final Error error) {
        error(error.message, error.throwable);
    }

    public static void errorD(final String message, final Throwable throwable) {
        // Writes at error priority, but only after DEBUG passes isAllowed, and error then applies
        // its own ERROR check on top.
        if (isAllowed(LogLevel.DEBUG))
            error(message, throwable);
    }

    public static void errorD(final String message) {
        errorD(message, null);
    }

    public static void errorD(final Error error) {
        errorD(error.message, error.throwable);
    }

    public static void debug(final String message) {
        debug(message, null);
    }

    public static void debug(final String message, final Throwable throwable) {
        if (!isAllowed(LogLevel.DEBUG))
            return;

        // The throwable, when present, goes to Log.d so that its stack trace appears with the
        // debug line.
        if (throwable != null)
            Log.d(TAG, message, throwable);
        else
            Log.d(TAG, message);
    }

    public static void debug(final Error error) {
        debug(error.message, error.throwable);
    }

    public static void info(final String message) {
        if (isAllowed(LogLevel.INFO))
            Log.i(TAG, message);
    }

    public static void verbose(final String message) {
        if (isAllowed(LogLevel.VERBOSE))
            Log.v(TAG, message);
    }

    public static boolean isAllowed(final LogLevel level) {
        return true;
    }
}
