/*
 * Static logging front end over android.util.Log, plus a simple stopwatch. Every level has
 * overloads that fill in the default TAG, an empty message or a null throwable, and they all
 * funnel into that level's three-argument method. That method compares the level with
 * logLevelThreshold, and only then formats the text through logAndFormat and writes it with the
 * matching Log call. logAndFormat runs formatMessage and then emit, so any extra output hook sees
 * the same text that reaches Log. markStartTime and logElapsedSinceMark share lastMarkMillis and
 * report through warn, so timing output obeys the same threshold.
 */
package com.evvivex.elnevex.util;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;

public class AppLogger {

    private static final String TAG = "LQLauncherS3";
    private static final String LOG_FILE_SUFFIX = "_" + TAG + ".log";
    private static final boolean ENABLE_FILE_LOG = false;
    private static final boolean ENABLE_CONSOLE_LOG = false;

    /**
     * Wall-clock time of the last mark. It stays 0 until markStartTime runs, so an elapsed report
     * before any mark prints the whole epoch time in milliseconds.
     */
    private static long lastMarkMillis = 0;

    public static void markStartTime() {
        lastMarkMillis = System.currentTimeMillis();
    }

    /**
     * Reports the time since the previous mark and then moves the mark forward, so consecutive
     * calls time consecutive steps. With a mark at 1000 ms, a call at 1250 gives "name cost 250",
     * and a further call at 1400 gives "name cost 150".
     */
    public static void logElapsedSinceMark(String name) {
        long currentTime = System.currentTimeMillis();
        warn(name + " cost " + (currentTime - lastMarkMillis));
        lastMarkMillis = currentTime;
    }

    // log levels
    private static final int LEVEL_VERBOSE = 0;
    /**
     * Levels rise with severity, and a message passes when its level is greater than or equal to
     * logLevelThreshold. A threshold of 3 would let warn and error through but drop verbose, debug
     * and info.
     */
    private static final int LEVEL_DEBUG = 1;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_WARN = 3;
    private static final int LEVEL_ERROR = 4;

    // above every level, so nothing is logged
    private static int logLevelThreshold = LEVEL_ERROR + 1;

    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    private static Context appContext = null;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void verbose(String message) {
        verbose(TAG, message);
    }

    /**
     * Named apart from verbose(String, Throwable), where the string is the tag; here the string is
     * the message and the default tag is used. The other WithDefaultTag methods follow the same
     * pattern.
     */
    public static void verboseWithDefaultTag(String message, Throwable ex) {
        verbose(TAG, message, ex);
    }

    public static void verbose(Throwable ex) {
        verbose(TAG, ex);
    }

    public static void verbose(String tag, String message) {
        verbose(tag, message, null);
    }

    public static void verbose(String tag, Throwable ex) {
        verbose(tag, "", ex);
    }

    /**
     * The threshold test comes first, so disabled levels skip formatting entirely. The throwable
     * goes straight to Log rather than into the formatted text.
     */
    public static void verbose(String tag, String message, Throwable ex) {
        if (LEVEL_VERBOSE >= logLevelThreshold) {
            String log = logAndFormat(tag, "v", message, ex);
            Log.v(tag, log, ex);
        }
    }

    public static void debug(String tag, String message) {
        debug(tag, message, null);
    }

    public static void debug(String tag, String message, Throwable ex) {
        if (LEVEL_DEBUG >= logLevelThreshold) {
            String log = logAndFormat(tag, "d", message, ex);
            Log.d(tag, log, ex);
        }
    }

    public static void info(String message) {
        info(TAG, message);
    }

    public static void infoWithDefaultTag(String message, Throwable ex) {
        info(TAG, message, ex);
    }

    public static void info(Throwable ex) {
        info(TAG, ex);
    }

    public static void info(String tag, String message) {
        info(tag, message, null);
    }

    public static void info(String tag, Throwable ex) {
        info(tag, "", ex);
    }

    public static void info(String tag, String message, Throwable ex) {
        if (LEVEL_INFO >= logLevelThreshold) {
            String log = logAndFormat(tag, "i", message, ex);
            Log.i(tag, log, ex);
        }
    }

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void debugWithDefaultTag(String message, Throwable ex) {
        debug(TAG, message, ex);
    }

    public static void debug(Throwable ex) {
        debug(TAG, ex);
    }

    public static void debug(String tag, Throwable throwable) {
        debug(tag, "", throwable);
    }

    public static void warn(String message) {
        warn(TAG, message);
    }

    public static void warnWithDefaultTag(String message, Throwable ex) {
        warn(TAG, message, ex);
    }

    public static void warn(Throwable ex) {
        warn(TAG, ex);
    }

    public static void warn(String tag, String message) {
        warn(tag, message, null);
    }

    public static void warn(String tag, Throwable ex) {
        warn(tag, "", ex);
    }

    public static void warn(String tag, String message, Throwable ex) {
        if (LEVEL_WARN >= logLevelThreshold) {
            String log = logAndFormat(tag, "w", message, ex);
            Log.w(tag, log, ex);
        }
    }

    public static void error(String message) {
        error(TAG, message);
    }

    public static void errorWithDefaultTag(String message, Throwable ex) {
        error(TAG, message, ex);
    }

    public static void error(Throwable ex) {
        error(TAG, ex);
    }

    public static void error(String tag, String message) {
        error(tag, message, null);
    }

    public static void error(String tag, Throwable ex) {
        error(tag, "", ex);
    }

    public static void error(String tag, String message, Throwable ex) {
        if (LEVEL_ERROR >= logLevelThreshold) {
            String log = logAndFormat(tag, "e", message, ex);
            Log.e(tag, log, ex);
        }
    }

    /**
     * Formats once and returns that string, so emit and the caller's Log call receive identical
     * text.
     */
    private static String logAndFormat(String tag, String level, String message, Throwable ex) {
        String formattedLog = formatMessage(message, ex);
        emit(tag, level, formattedLog);
        return formattedLog;
    }

    /**
     * Returns the message unchanged and ignores the throwable, which the level methods pass to Log
     * themselves.
     */
    private static String formatMessage(String message, Throwable ex) {
        return message;
    }

    // no extra console or file output
    private static void emit(String tag, String level, String log) {
    }

}
