// Stand-in for the AMap location SDK 1.x (not served with this API): no fix unless a caller (a test)
// sets one with setLocation; a fix is posted to the listeners on the main thread, which uses it.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class LocationManagerProxy {
    private static final Set<LocationManagerProxy> sLive =
            Collections.newSetFromMap(new WeakHashMap<LocationManagerProxy, Boolean>());
    private static AMapLocation sLocation;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> mListeners = new ArrayList<AMapLocationListener>();

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        LocationManagerProxy proxy = new LocationManagerProxy();
        sLive.add(proxy);
        return proxy;
    }

    // Sets (or with null clears) the device's fix and reports it to the listeners waiting for one.
    public static void setLocation(AMapLocation location) {
        sLocation = location;
        if (location != null) {
            for (LocationManagerProxy proxy : new ArrayList<LocationManagerProxy>(sLive)) {
                for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(proxy.mListeners)) {
                    proxy.post(listener, location);
                }
            }
        }
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        mListeners.add(listener);
        if (sLocation != null) {
            post(listener, sLocation);
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        mListeners.remove(listener);
    }

    public void destroy() {
        mListeners.clear();
        sLive.remove(this);
    }

    // Like the SDK, the fix arrives later on the main thread, and not after removeUpdates.
    private void post(final AMapLocationListener listener, final AMapLocation location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListeners.contains(listener)) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
