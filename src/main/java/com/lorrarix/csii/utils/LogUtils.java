/*
 * Debug-logs messages under one fixed tag through a single shared instance, since the constructor
 * is private.
 */
package com.lorrarix.csii.utils;

import android.util.Log;

public class LogUtils {
    public static final LogUtils INSTANCE = new LogUtils();
    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public void log(String msg) {
        Log.d(TAG, msg);
    }
}
