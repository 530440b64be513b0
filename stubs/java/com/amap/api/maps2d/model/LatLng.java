// Stand-in for the AMap 2D map's coordinate (a map SDK needing a key and the network); the empty
// map has no use for it.
package com.amap.api.maps2d.model;

public class LatLng {
    public LatLng(double latitude, double longitude) {
    }
}
