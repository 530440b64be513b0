// Stand-in for the AMap 2D map's marker icon (a map SDK needing a key and the network).
package com.amap.api.maps2d.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
