/*
 * Verbose and warning logging under one tag, with each message prefixed by the class and method of
 * the code that called the logger.
 */
package com.qualadex.android;

import android.util.Log;

import java.util.Locale;

/**
 * Verbose logging helper. Each message is prefixed with the calling class and method.
 */
public final class Debug {

    private static final String TAG = "Qualadex";

    private Debug() {
    }

    /**
     * Logs the calling method.
     */
    public static void v() {
        Log.v(TAG, caller());
    }

    public static void v(Object object) {
        Log.v(TAG, caller() + ": " + object);
    }

    public static void v(String format, Object... args) {
        Log.v(TAG, caller() + ": " + String.format(Locale.US, format, args));
    }

    public static void w(Throwable throwable) {
        Log.w(TAG, caller(), throwable);
    }

    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // A stack too short to reach the logger's caller gives an empty prefix.
        if (stack.length < 3) {
            return "";
        }
        // Frame 0 is caller() and frame 1 is v or w, so frame 2 is the code that logged. For
        // example, com.qualadex.android.CatalogHelper.openDashboard becomes
        // "CatalogHelper.openDashboard".
        StackTraceElement element = stack[2];
        String className = element.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName();
    }
}
