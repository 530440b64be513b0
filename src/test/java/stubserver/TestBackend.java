package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * One replacement backend per test JVM. Its URL goes into the app's server setting, and its WeChat OAuth stand-in's
 * into the WeChat API setting, before any sandbox loads ApiEndpoints; AppTestRunner keeps this package out of
 * Robolectric's sandbox so every test sees this one instance.
 */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer get() {
        if (server == null) {
            try {
                server = new BackendServer();
                System.setProperty("autoexpert.server", server.start(0));
                System.setProperty("autoexpert.wxapi", server.baseUrl().replace(BackendServer.PATH, ""));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** A value the backend keeps on the user with this phone, for what no screen reads back. */
    public static String userValue(String phone, String key) {
        synchronized (get().store) {
            JsonObject user = get().store.where("users", "phone", phone).get(0);
            return user.has(key) ? user.get(key).getAsString() : null;
        }
    }
}
