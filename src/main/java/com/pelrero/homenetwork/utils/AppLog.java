/*
 * Thin static wrappers over android.util.Log.
 */
package com.pelrero.homenetwork.utils;

import android.util.Log;

/**
 * The app's log calls, over android.util.Log.
 */
public class AppLog {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, Exception e) {
        // Passing the exception as well logs its stack trace after the message.
        Log.e(tag, e.toString(), e);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
