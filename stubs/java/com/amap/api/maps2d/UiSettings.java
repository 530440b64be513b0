// Stand-in for the AMap 2D map's controls settings (a map SDK needing a key and the network).
package com.amap.api.maps2d;

public class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
