// Stand-in for Capacitor's Android runtime: the plug-in's log, written to Android's log.
package com.getcapacitor;

import android.util.Log;

public class Logger {
    private static final String TAG = "Capacitor";

    public static String tags(String... subtags) {
        return TAG + "/" + String.join("/", subtags);
    }

    public static void verbose(String message) {
        verbose(TAG, message);
    }

    public static void verbose(String tag, String message) {
        // Always logs, unlike Capacitor's Logger, which writes only when its config enables
        // logging.
        Log.v(tag, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
