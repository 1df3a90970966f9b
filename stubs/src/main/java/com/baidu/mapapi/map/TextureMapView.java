// Stand-in for Baidu's TextureMapView: the same map view as MapView (here nothing is drawn, on a
// texture or otherwise).
package com.baidu.mapapi.map;

import android.content.Context;

public class TextureMapView extends MapView {
    public TextureMapView(Context context) { super(context); }
}
