package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.keys.HmacKey;
import org.jose4j.lang.JoseException;

/**
 * Stand-in for the help center's servers: the token API the app's web extension asks for a JWT
 * ({@code POST api/v2/ocGetJWT}, DreamFactory style: {@code {"meta":{"code"},"data":{"jwt"}}}) and the
 * help-center page, a plain HTML page that calls the JS bridge methods the app gives it, served to the
 * help center's hosts (HelpCenterEnvironment's webpageUrl, https://helpcenter*.camvendor.example/).
 * A token is given only for the access token of a signed-in account of the account stand-in
 * (AccountApi). Tokens are HS256 JWTs signed with a key made at start; the issued ones are kept in memory.
 */
public final class HelpCenterApi implements StubServer.Api {
    private static final long TOKEN_LIFETIME_SECONDS = 3600;
    private static final Gson GSON = new Gson();

    /** Issued token -> the fingerprint id it was asked for with. */
    private static final Map<String, String> ISSUED = new ConcurrentHashMap<>();
    private final byte[] signingKey = new byte[32];

    public HelpCenterApi() {
        new SecureRandom().nextBytes(signingKey);
    }

    /** The fingerprint id the token was issued for, or null for a token this server never issued. */
    public static String fingerprintOf(String jwt) {
        return jwt == null ? null : ISSUED.get(jwt);
    }

    @Override
    public void register(StubServer server) {
        server.route("/api/v2/ocGetJWT", this::getJwt);
        server.route("/", this::page);
    }

    private void getJwt(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            error(exchange, 405, "METHOD_NOT_ALLOWED", "Use POST.");
            return;
        }
        String accessToken = exchange.getRequestHeaders().getFirst("accessToken");
        if (!AccountApi.isSignedIn(accessToken)) {
            error(exchange, 401, "UNAUTHORIZED", "Access token is not valid.");
            return;
        }
        String apiKey = exchange.getRequestHeaders().getFirst("X-DreamFactory-Api-Key");
        if (apiKey == null || apiKey.isBlank()) {
            error(exchange, 401, "INVALID_API_KEY", "Missing API key.");
            return;
        }
        JsonObject body;
        try {
            body = GSON.fromJson(StubServer.body(exchange), JsonObject.class);
        } catch (JsonParseException e) {
            body = null;
        }
        String resourceId = Http.string(body, "resourceId");
        String fingerprintId = Http.string(body, "fingerprintId");
        if (resourceId == null || fingerprintId == null) {
            error(exchange, 400, "BAD_REQUEST", "resourceId and fingerprintId are required.");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("aud", resourceId);
        claims.addProperty("fingerprintId", fingerprintId);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + TOKEN_LIFETIME_SECONDS);
        String jwt = sign(claims);
        ISSUED.put(jwt, fingerprintId);

        JsonObject data = new JsonObject();
        data.addProperty("jwt", jwt);
        JsonObject response = meta(200, null, null);
        response.add("data", data);
        StubServer.json(exchange, 200, response.toString());
    }

    private String sign(JsonObject claims) {
        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claims.toString());
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.HMAC_SHA256);
        jws.setKey(new HmacKey(signingKey));
        try {
            return jws.getCompactSerialization();
        } catch (JoseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject meta(int code, String error, String message) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        if (error != null) {
            meta.addProperty("error", error);
            meta.addProperty("message", message);
        }
        JsonObject response = new JsonObject();
        response.add("meta", meta);
        return response;
    }

    private static void error(HttpExchange exchange, int status, String error, String message) throws IOException {
        StubServer.json(exchange, status, meta(status, error, message).toString());
    }

    /** The page on the help center's hosts (any path: the page routes itself); nothing else is served at "/". */
    private void page(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        if (!host.matches("helpcenter(-[a-z]+)?\\.camvendor\\.example")) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StubServer.send(exchange, 200, "text/html; charset=utf-8", PAGE.getBytes(StandardCharsets.UTF_8));
    }

    /** Lists what the app tells the page and offers the bridge methods the app gives it. */
    private static final String PAGE = String.join("\n",
            "<!DOCTYPE html>",
            "<html><head><meta charset=\"utf-8\"><title>Help center</title></head><body>",
            "<h1>Help center</h1>",
            "<ul id=\"properties\"></ul>",
            "<button onclick=\"ArloExtension.openKBArticle(location.origin + '/articles/1')\">Open article</button>",
            "<button onclick=\"ArloExtension.openDeepConverseChat(JSON.stringify({source: 'help-center'}))\">Chat bot</button>",
            "<button onclick=\"ArloExtension.returnToDashboard()\">Back to the app</button>",
            "<script>",
            "document.addEventListener('onWebviewReady', function () {",
            "  ArloExtension.getAllProperties().then(function (properties) {",
            "    var list = document.getElementById('properties');",
            "    Object.keys(properties).forEach(function (name) {",
            "      var item = document.createElement('li');",
            "      item.textContent = name + ': ' + properties[name];",
            "      list.appendChild(item);",
            "    });",
            "    ArloExtension.onWebViewLoadComplete(true, false);",
            "  }, function () { ArloExtension.onWebViewLoadComplete(false, true); });",
            "});",
            "document.addEventListener('onBack', function () { history.length > 1 ? history.back() : ArloExtension.close(); });",
            "</script>",
            "</body></html>");
}
