/*
 * Reads the screen's pixel width from the context's current display metrics, so the value follows
 * the current orientation.
 */
package com.lorrarix.csii.utils;

import android.content.Context;

public class ScreenUtils {

    /**
     * The screen's width in px.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
