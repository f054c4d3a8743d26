// Stand-in for the account server, which is not part of this project: it serves the protocol of
// the authorization flow on a free loopback port, for runs on this machine. It holds one
// signed-in user's session and issues codes and tokens of its own; nothing is stored.
package app.account.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {
    private final HttpServer server;
    // The session's access token that is good now; null while it has expired.
    private String accessToken;
    private String refreshToken;
    private final Map<String, String> appidByCode = new HashMap<>();
    private final Map<String, String> openIdByAppid = new HashMap<>();

    /**
     * Serves the session of a user signed in with these tokens.
     */
    public AccountServer(String accessToken, String refreshToken) throws IOException {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, route(exchange).toString());
            } catch (JSONException e) {
                answer(exchange, "{\"code\":40000,\"message\":\"bad request\"}");
            }
        });
    }

    /**
     * Starts serving and returns the base URL.
     */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The session's access token expires; the refresh token still renews it.
     */
    public void expire() {
        accessToken = null;
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject route(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        boolean signedIn = accessToken != null
                && ("Bearer " + accessToken).equals(exchange.getRequestHeaders().getFirst("Authorization"));
        if ("/sdk/login/refresh-token".equals(path)) {
            return refresh(body(exchange));
        }
        if (!signedIn) {
            return new JSONObject().put("code", 40055).put("message", "access token expired");
        }
        if ("/oauth2/authorize".equals(path)) {
            return authorize(query(exchange));
        }
        if ("/sdk/auth/token".equals(path)) {
            return token(body(exchange));
        }
        return new JSONObject().put("code", 40400).put("message", "no such path: " + path);
    }

    private JSONObject authorize(Map<String, String> query) throws JSONException {
        String appid = query.getOrDefault("appid", "");
        if (appid.isEmpty()) {
            return new JSONObject().put("errorCode", 40001).put("error_description", "appid is empty");
        }
        String code = "ac" + UUID.randomUUID().toString().replace("-", "");
        appidByCode.put(code, appid);
        return new JSONObject().put("state", query.getOrDefault("state", ""))
                .put("code", code)
                .put("open_id", openIdByAppid.computeIfAbsent(appid, k -> UUID.randomUUID().toString()));
    }

    private JSONObject token(JSONObject params) throws JSONException {
        String appid = params.optString("appid");
        // A code is good once, and only for the app it was issued to.
        if (appid.isEmpty() || !appid.equals(appidByCode.remove(params.optString("code")))) {
            return new JSONObject().put("code", 40102).put("message", "invalid authorization code");
        }
        return success(new JSONObject().put("accessToken", UUID.randomUUID().toString())
                .put("refreshToken", UUID.randomUUID().toString())
                .put("expiresIn", 7200)
                .put("openId", openIdByAppid.get(appid)));
    }

    private JSONObject refresh(JSONObject params) throws JSONException {
        if (!refreshToken.equals(params.optString("refreshToken"))) {
            return new JSONObject().put("code", 40103).put("message", "invalid refresh token");
        }
        accessToken = UUID.randomUUID().toString();
        refreshToken = UUID.randomUUID().toString();
        return success(new JSONObject().put("accessToken", accessToken).put("refreshToken", refreshToken));
    }

    private static JSONObject success(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "success").put("data", data);
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
