// Stand-in for the AMap 2D map's marker icons (a map SDK needing a key and the network).
package com.amap.api.maps2d.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
