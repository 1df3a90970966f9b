/*
 * Thin wrappers over android.util.Log; the one-argument debug call uses the fixed MADP tag, and
 * the others take the caller's tag.
 */
package tech.belnevex.core.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class MADPLogger {
    private static final String TAG = "MADP";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
