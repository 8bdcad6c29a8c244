package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the GarnoLix network-diagnosis backend (com.garnolix.androidsdk's HttpApi): its REST
 * API under /api and /browser-api, whose /server-list names the realtime stand-in (RealtimeServer),
 * and the self-help page of an analysis (/self-help). It keeps clients, analyses and the results each
 * analysis received in memory. The SDK reaches it at its own address
 * (GarnoLixApiInternal.DEFAULT_API_URL, https://global.service.example/api; the browser API on
 * resolve.service.example) through the https front (TlsFront). It accepts only the SDK keys a test
 * gave it ({@link #acceptKey}) and refuses the rest with 401 "invalid api key".
 *
 * Also a device of the local network for the scans: a router's web page (/lan-device/) and its
 * HNAP device settings (/HNAP1/, with a Basic login).
 */
public final class NetDiagApi implements StubServer.Api {
    public static final String API = "/api";
    public static final String BROWSER_API = "/browser-api";
    public static final String SELF_HELP = "https://resolve.service.example/self-help";

    /** False: the backend answers 503 to everything, as when it can't be reached. */
    public static volatile boolean available = true;

    /** The configuration /config answers; tests may replace it. */
    public static volatile JSONObject config = defaultConfig();

    public static final Map<String, Client> clients = new ConcurrentHashMap<>();
    public static final Map<String, Analysis> analyses = new ConcurrentHashMap<>();
    private static final java.util.Set<String> keys = ConcurrentHashMap.newKeySet();

    /** An SDK key the backend accepts from now on, as issued to an app. */
    public static void acceptKey(String key) {
        keys.add(key);
    }

    public static final class Client {
        public final String id;
        public final Map<String, String> properties = new ConcurrentHashMap<>();
        public final List<byte[]> photos = Collections.synchronizedList(new ArrayList<>());

        Client(String id) {
            this.id = id;
        }
    }

    public static final class Analysis {
        public final String id;
        public final String clientId;
        public final JSONObject request;
        /** Each result the analysis received: its name and data, in arrival order. */
        public final List<JSONObject> results = Collections.synchronizedList(new ArrayList<>());

        Analysis(String id, String clientId, JSONObject request) {
            this.id = id;
            this.clientId = clientId;
            this.request = request;
        }

        public List<JSONObject> results(String name) {
            List<JSONObject> named = new ArrayList<>();
            synchronized (results) {
                for (JSONObject result : results) {
                    if (name.equals(result.optString("name"))) named.add(result);
                }
            }
            return named;
        }
    }

    public static JSONObject defaultConfig() {
        try {
            return new JSONObject()
                    .put("analysisTimeoutMs", 60000)
                    .put("selfHelpUrl", SELF_HELP);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void reset() {
        available = true;
        config = defaultConfig();
        clients.clear();
        analyses.clear();
        keys.clear();
    }

    public static Analysis lastAnalysis() {
        Analysis last = null;
        for (Analysis analysis : analyses.values()) {
            if (last == null || analysis.request.optLong("receivedAt") > last.request.optLong("receivedAt")) last = analysis;
        }
        return last;
    }

    static Client client(String id) {
        return clients.computeIfAbsent(id, Client::new);
    }

    @Override
    public void register(StubServer server) {
        server.route(API + "/", exchange -> {
            try {
                handleApi(exchange);
            } catch (JSONException e) {
                StubServer.json(exchange, 400, "{\"success\":false}");
            }
        });
        server.route("/lan-device/", exchange -> StubServer.send(exchange, 200, "text/html",
                "<html><head><title>Stub Router</title></head><body>Stub Router</body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        server.route("/HNAP1/", NetDiagApi::hnap);
        server.route("/self-help", NetDiagApi::selfHelp);
        server.route(BROWSER_API + "/", exchange -> {
            try {
                handleBrowserApi(exchange);
            } catch (JSONException e) {
                StubServer.json(exchange, 400, "{\"success\":false}");
            }
        });
    }

    private static void handleApi(HttpExchange exchange) throws IOException, JSONException {
        if (!available) {
            StubServer.json(exchange, 503, "{\"success\":false}");
            return;
        }
        String key = exchange.getRequestHeaders().getFirst("X-RT-API-KEY");
        if (key == null || !keys.contains(key)) {
            StubServer.json(exchange, 401, "{\"success\":false,\"error\":\"invalid api key\"}");
            return;
        }
        URI uri = exchange.getRequestURI();
        String path = uri.getPath().substring(API.length());
        String method = exchange.getRequestMethod();
        String body = StubServer.body(exchange);
        switch (method + " " + path) {
            case "GET /server-list":
                StubServer.json(exchange, 200, new JSONArray().put(new JSONObject().put("host", "localhost")
                        .put("port", RealtimeServer.start().port()).put("secure", false)).toString());
                return;
            case "GET /config":
                StubServer.json(exchange, 200, config.toString());
                return;
            case "GET /generate-username": {
                String clientId = Http.query(uri).get("clientId");
                String name = "user-" + clientId.substring(0, 8);
                client(clientId).properties.put("username", name);
                StubServer.json(exchange, 200, new JSONObject().put("username", name).toString());
                return;
            }
            case "POST /create-client":
                client(new JSONObject(body).getString("clientId"));
                success(exchange);
                return;
            case "POST /user-event":
            case "PUT /wifi-password-details":
                success(exchange);
                return;
            case "PUT /user-property": {
                JSONObject property = new JSONObject(body);
                JSONObject values = property.getJSONObject("obj");
                Client client = client(property.getString("clientId"));
                for (java.util.Iterator<String> it = values.keys(); it.hasNext(); ) {
                    String name = it.next();
                    client.properties.put(name, values.getString(name));
                }
                success(exchange);
                return;
            }
            case "POST /user-photo": {
                JSONObject photo = new JSONObject(body);
                byte[] bytes = java.util.Base64.getMimeDecoder().decode(photo.getString("base64"));
                client(photo.getString("clientId")).photos.add(bytes);
                success(exchange);
                return;
            }
            case "POST /track-client-exception":
                StubServer.json(exchange, 200, "{}");
                return;
            case "POST /analysis": {
                String clientId = exchange.getRequestHeaders().getFirst("X-RT-CLIENT-ID");
                JSONObject request = new JSONObject(body).put("receivedAt", System.nanoTime());
                String id = UUID.randomUUID().toString();
                analyses.put(id, new Analysis(id, clientId, request));
                StubServer.json(exchange, 200, new JSONObject().put("analysisId", id).toString());
                return;
            }
            case "PUT /analysis/handle-bulk": {
                JSONObject bulk = new JSONObject(body);
                Analysis analysis = analyses.get(bulk.optString("analysisId"));
                if (analysis == null) {
                    StubServer.json(exchange, 404, "{\"success\":false,\"error\":\"unknown analysis\"}");
                    return;
                }
                JSONArray requests = bulk.getJSONArray("requests");
                for (int i = 0; i < requests.length(); i++) {
                    analysis.results.add(requests.getJSONObject(i));
                }
                success(exchange);
                return;
            }
            default:
                StubServer.json(exchange, 404, "{\"success\":false}");
        }
    }

    private static void handleBrowserApi(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().substring(BROWSER_API.length());
        if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/feedback/")) {
            new JSONObject(StubServer.body(exchange));
            success(exchange);
            return;
        }
        StubServer.json(exchange, 404, "{\"success\":false}");
    }

    /** The results an analysis received, for its client; 404 for another client's or an unknown one. */
    private static void selfHelp(HttpExchange exchange) throws IOException {
        Map<String, String> query = Http.query(exchange.getRequestURI());
        Analysis analysis = analyses.get(String.valueOf(query.get("analysisId")));
        if (analysis == null || !String.valueOf(analysis.clientId).equals(query.get("clientId"))) {
            StubServer.send(exchange, 404, "text/html", new byte[0]);
            return;
        }
        StringBuilder page = new StringBuilder("<html><head><title>Network check</title></head><body><h1>Network check</h1><ul>");
        synchronized (analysis.results) {
            for (JSONObject result : analysis.results) page.append("<li>").append(result.optString("name")).append("</li>");
        }
        StubServer.send(exchange, 200, "text/html; charset=utf-8", page.append("</ul></body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static void hnap(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        StubServer.body(exchange);
        if (auth == null || !auth.startsWith("Basic ")) {
            StubServer.send(exchange, 401, "text/xml", new byte[0]);
            return;
        }
        if (action == null || !action.endsWith("GetDeviceSettings")) {
            StubServer.send(exchange, 500, "text/xml", new byte[0]);
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><GetDeviceSettingsResponse xmlns=\"http://purenetworks.com/HNAP1/\">"
                + "<GetDeviceSettingsResult>OK</GetDeviceSettingsResult><Type>GatewayWithWiFi</Type><DeviceName>stub-router</DeviceName>"
                + "<VendorName>Stub</VendorName><ModelName>SR-1</ModelName><FirmwareVersion>1.0.0</FirmwareVersion>"
                + "</GetDeviceSettingsResponse></soap:Body></soap:Envelope>";
        StubServer.send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static void success(HttpExchange exchange) throws IOException {
        StubServer.json(exchange, 200, "{\"success\":true}");
    }
}
