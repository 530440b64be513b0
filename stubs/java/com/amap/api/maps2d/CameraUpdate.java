// Stand-in for the AMap 2D map's camera move (a map SDK needing a key and the network).
package com.amap.api.maps2d;

public class CameraUpdate {
    CameraUpdate() {
    }
}
