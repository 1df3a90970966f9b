// Stand-in for Baidu's UiSettings: the map's compass and which gestures it takes (all on at first).
package com.baidu.mapapi.map;

public final class UiSettings {
    private boolean compass = true;
    private boolean scroll = true;
    private boolean zoom = true;
    private boolean overlooking = true;
    private boolean rotate = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public boolean isCompassEnabled() { return compass; }
    public void setAllGesturesEnabled(boolean enabled) { scroll = zoom = overlooking = rotate = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scroll = enabled; }
    public boolean isScrollGesturesEnabled() { return scroll; }
    public void setZoomGesturesEnabled(boolean enabled) { zoom = enabled; }
    public boolean isZoomGesturesEnabled() { return zoom; }
    public void setOverlookingGesturesEnabled(boolean enabled) { overlooking = enabled; }
    public boolean isOverlookingGesturesEnabled() { return overlooking; }
    public void setRotateGesturesEnabled(boolean enabled) { rotate = enabled; }
    public boolean isRotateGesturesEnabled() { return rotate; }
}
