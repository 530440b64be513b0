// Stand-in for Tapster, the company's A/B test client (not served): no experiment server is
// reached, so every condition is the caller's default; the device name is kept in memory.
package cn.nordedor.tapsterlib;

import android.content.Context;

public class Tapster {
    private static final Tapster sInstance = new Tapster();
    private static String sDeviceName;

    private Tapster() {
    }

    public static void setDeviceName(Context context, String deviceName) {
        sDeviceName = deviceName;
    }

    public static String getDeviceName(Context context) {
        return sDeviceName;
    }

    public static Tapster getInstance(Context context, String token, String serverUrl) {
        return sInstance;
    }

    // The real client fetches this user's assignments here.
    public static void init(Context context, String token, String serverUrl) {
    }

    public String getCondition(String key, String defaultValue) {
        return defaultValue;
    }
}
