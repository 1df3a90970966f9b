/*
 * Writes info-level log lines under the SafeKB tag.
 */
package com.misarel.safekb.support;

import android.util.Log;

public class SafeKBLog {

    public static void logInfo(String msg) {
        Log.i("SafeKB", msg);
    }
}
