// Stand-in for Tapster, the company's A/B test client (not served): init asks the server it is given
// (POST tapster/conditions with the user's token) for this user's conditions on a thread of its own and keeps
// them; getCondition answers the kept value, or the caller's default while none is known. The device name is
// kept in memory.
package cn.nordedor.tapsterlib;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Tapster {
    private static final Tapster sInstance = new Tapster();
    private static String sDeviceName;
    private static String sToken;
    private static JSONObject sConditions = new JSONObject();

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

    /** Drops the conditions kept for an earlier user and fetches this user's. */
    public static synchronized void init(Context context, final String token, final String serverUrl) {
        sToken = token;
        sConditions = new JSONObject();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection http = (HttpURLConnection) new URL(serverUrl + "tapster/conditions").openConnection();
                    http.setDoOutput(true);
                    try (OutputStream out = http.getOutputStream()) {
                        out.write(("access_token=" + URLEncoder.encode(token, "UTF-8")).getBytes(StandardCharsets.UTF_8));
                    }
                    JSONObject data = new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                            .getJSONObject("data");
                    synchronized (Tapster.class) {
                        if (token.equals(sToken)) {
                            sConditions = data;
                        }
                    }
                } catch (IOException | JSONException e) {
                    // nothing kept: the callers' defaults stay in force
                }
            }
        }).start();
    }

    public String getCondition(String key, String defaultValue) {
        synchronized (Tapster.class) {
            return sConditions.optString(key, defaultValue);
        }
    }
}
