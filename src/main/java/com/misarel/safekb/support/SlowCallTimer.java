/*
 * Times calls per thread: startTiming records the current time, and checkElapsed returns the
 * milliseconds since then, logging a warning with a stack trace when more than 100 ms have passed.
 */
package com.misarel.safekb.support;

import android.util.Log;

/**
 * 记录耗时过长的调用
 */
public class SlowCallTimer {

    private static final long SLOW_MS = 100;

    /**
     * One start per thread, so checkElapsed must run on the thread that called startTiming.
     */
    private static final ThreadLocal<Long> START = new ThreadLocal<>();

    public static void startTiming() {
        START.set(System.currentTimeMillis());
    }

    public static long checkElapsed() {
        Long start = START.get();
        // With no start on this thread the result is 0 and nothing is logged. The start is not
        // cleared, so a later check still measures from it: 150 ms after the start, it warns and
        // returns 150.
        long elapsed = null == start ? 0 : System.currentTimeMillis() - start;
        if (elapsed > SLOW_MS) {
            Log.w("SafeKB", "slow call: " + elapsed + "ms", new Throwable());
        }
        return elapsed;
    }
}
