// Stand-in for the AMap 2D map's marker options (a map SDK needing a key and the network).
package com.amap.api.maps2d.model;

public class MarkerOptions {
    public MarkerOptions position(LatLng latLng) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
