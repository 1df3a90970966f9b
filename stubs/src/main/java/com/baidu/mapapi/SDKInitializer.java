// Stand-in for Baidu's SDKInitializer: keeps the application context and the coordinate type.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context applicationContext) { context = applicationContext; }

    /** The context given to initialize, which the SDK's resources are read with. */
    public static Context getContext() { return context; }
    public static void setCoordType(CoordType type) { coordType = type; }
    public static CoordType getCoordType() { return coordType; }
}
