/*
 * Builds prefixed log tags capped at 23 characters and forwards info, warning and error messages
 * to Android's Log, while debug and verbose calls do nothing.
 */
package com.miberex.token.util;

import android.util.Log;

public class LogUtils {

    /**
     * Tag length limit; with the five-character prefix, at most 18 characters of the name fit.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;
    private static final String LOG_PREFIX = "ezpk_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();

    private LogUtils() {
    }

    public static String makeLogTag(final String str) {
        // Names over 18 characters are cut to their first 17, so a 20-character name gives a
        // 22-character tag; shorter names are kept whole, e.g. "HashUtils" gives "ezpk_HashUtils".
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    public static String makeLogTag(final Class clazz) {
        // Uses the simple class name, without the package.
        return makeLogTag(clazz.getSimpleName());
    }

    // debug and verbose output is disabled
    public static void debug(final String tag, final String message) {
    }

    public static void debug(final String tag, final String message, final Throwable throwable) {
    }

    public static void verbose(final String tag, final String message) {
    }

    public static void verbose(final String tag, final String message, final Throwable throwable) {
    }

    /**
     * The info, warning and error overloads pass straight through to the matching android.util.Log
     * level.
     */
    public static void info(final String tag, final String message) {
        Log.i(tag, message);
    }

    public static void info(final String tag, final String message, final Throwable throwable) {
        Log.i(tag, message, throwable);
    }

    public static void warning(final String tag, final String message) {
        Log.w(tag, message);
    }

    public static void warning(final String tag, final String message, final Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void error(final String tag, final String message) {
        Log.e(tag, message);
    }

    public static void error(final String tag, final String message, final Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
