// Stand-in for WeChat's OAuth API (a sign-in service, not reachable here): the two calls of a WeChat sign-in.
// /sns/oauth2/access_token turns a code into an access token, the user's openid for the app id and unionid;
// /sns/userinfo answers the nickname of the token's user. A code comes from authorize, as WeChat gives one to
// the app when its user agrees. BackendServer.start serves it on its port under /sns.
package stubserver;

import static stubserver.BackendServer.obj;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WeChatOAuth {
    private final Map<String, String> codes = new HashMap<>(); // code → user (its nickname)
    private final Map<String, String[]> tokens = new HashMap<>(); // access token → user, openid
    private final Map<String, String> ids = new HashMap<>(); // user → unionid, app id + "/" + user → openid

    /** The WeChat user with this nickname agrees to an app's sign-in: a code for one use. */
    public synchronized String authorize(String nickname) {
        String code = id();
        codes.put(code, nickname);
        return code;
    }

    synchronized void serve(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = ex.getRequestURI().getPath();
        String[] token = tokens.get(q.get("access_token"));
        JsonObject answer;
        if (path.equals("/sns/oauth2/access_token") && codes.containsKey(q.get("code")) && q.get("appid") != null) {
            String user = codes.remove(q.get("code"));
            String openid = ids.computeIfAbsent(q.get("appid") + "/" + user, k -> "o" + id());
            String accessToken = id();
            tokens.put(accessToken, new String[] {user, openid});
            answer = obj("access_token", accessToken, "expires_in", 7200, "refresh_token", id(), "openid", openid,
                    "scope", "snsapi_userinfo", "unionid", ids.computeIfAbsent(user, k -> "u" + id()));
        } else if (path.equals("/sns/userinfo") && token != null && token[1].equals(q.get("openid"))) {
            answer = obj("openid", token[1], "nickname", token[0], "unionid", ids.get(token[0]));
        } else {
            answer = path.equals("/sns/userinfo") ? obj("errcode", 40001, "errmsg", "invalid credential")
                    : obj("errcode", 40029, "errmsg", "invalid code");
        }
        byte[] body = BackendServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String id() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
