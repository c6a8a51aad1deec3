/*
 * Logs at debug, error, info and warning level through android.util.Log with the caller's tag.
 */
package app.utils;

import android.util.Log;

/**
 * The app's log lines, on android.util.Log.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        // String.valueOf makes a null message log as the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warning(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
