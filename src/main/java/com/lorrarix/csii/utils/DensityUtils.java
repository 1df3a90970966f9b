package com.lorrarix.csii.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp to px at the screen's density, rounded, e.g. 15 dp at density 3 gives 45 px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
