/*
 * Wraps android.util.Log so debug, error, info and verbose messages are written only when
 * BuildConfig.DEBUG is true; String.valueOf turns a null message into the text "null" before it
 * reaches Log.
 */
package com.evlatia.musichype.utils;

import android.util.Log;

import com.evlatia.uberhype.BuildConfig;

/**
 * Logging that goes to android.util.Log only in debug builds.
 */
public class CommonLog {

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.v(tag, String.valueOf(msg));
        }
    }
}
