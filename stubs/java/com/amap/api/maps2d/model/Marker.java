// Stand-in for the AMap 2D map's marker (a map SDK needing a key and the network): keeps the
// object the app tags it with.
package com.amap.api.maps2d.model;

public class Marker {
    private Object object;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
