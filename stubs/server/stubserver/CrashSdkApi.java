package stubserver;

import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.transport.BufferTransport;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the crash-detection SDK's servers (its API hosts and its SQS queue). It keeps every
 * request it receives ({@link #received}) and answers from its state:
 * <ul>
 * <li>GET /v6/authenticate_sdk: a key presented as "Authorization: SDKKEY &lt;key&gt;" that a test
 * gave it ({@link #acceptKey}) gets the SDK configuration as a binary Thrift SdkConfig (schema 3,
 * a collision and a near collision detector, trip summaries uploaded, high-frequency GPS on, the
 * SDK key struct naming this server's queue, logs kept at Debug level without the detector's debug
 * logging); any other key or none, 401 (an invalid key);</li>
 * <li>POST /sdk/v1/dvp_classify: driver when the trip's phone was mostly mounted, else passenger;</li>
 * <li>POST/GET /modefi/v1/trip_classifications: a classification request for the trip's GPS
 * points, then its result: a drive when some point was faster than 12 m/s, else a bicycle trip;</li>
 * <li>POST /sdk/v1/upload_data, /v1/debug_data, /v1/upload_file/..., /sqs/...: kept, 200;</li>
 * <li>/sdk/v1/shift, /v1/beacon, /v2/posted_speed_limit: it knows no shifts, beacons or speed limits
 * (404); /v1/stop_signs, /v4/transit_detection: it has no map data (400). The SDK answers each with
 * its defaults.</li>
 * </ul>
 * The SDK calls https URLs on port 443; the test JVM reaches them through {@link TlsFront}
 * (https.proxyHost settings in pom.xml).
 */
public final class CrashSdkApi implements StubServer.Api {
    /** One request as received; gzip bodies are stored unpacked. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String authorization;
        public final byte[] body;

        Received(String method, String path, String authorization, byte[] body) {
            this.method = method;
            this.path = path;
            this.authorization = authorization;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, Integer> classifications = new ConcurrentHashMap<>();
    private static final Set<String> keys = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger nextRequestId = new AtomicInteger(1);

    /** Detector ids the configuration enables (event types 12 Accident, 13 NearAccident). */
    public static final String COLLISION_DETECTOR = "cdetector_collision_v1";
    public static final String NEAR_COLLISION_DETECTOR = "cdetector_near_collision_v1";

    /** Makes the key one this server accepts, as the SDK's vendor issues one. */
    public static void acceptKey(String key) {
        keys.add(key);
    }

    /** The requests received whose path starts with the prefix. */
    public static List<Received> receivedAt(String pathPrefix) {
        List<Received> matching = new ArrayList<>();
        synchronized (received) {
            for (Received request : received) {
                if (request.path.startsWith(pathPrefix)) {
                    matching.add(request);
                }
            }
        }
        return matching;
    }

    @Override
    public void register(StubServer server) {
        server.route("/v6/authenticate_sdk", this::authenticate);
        server.route("/sdk/v1/dvp_classify", this::classifyDriver);
        server.route("/modefi/v1/trip_classifications", this::classifyTrip);
        for (String path : new String[]{"/sdk/v1/upload_data", "/v1/debug_data", "/v1/upload_file/"}) {
            server.route(path, exchange -> {
                keep(exchange);
                StubServer.json(exchange, 200, "{}");
            });
        }
        server.route("/sqs/", exchange -> {
            keep(exchange);
            StubServer.send(exchange, 200, "text/xml", ("<SendMessageResponse><SendMessageResult><MessageId>"
                    + UUID.randomUUID() + "</MessageId></SendMessageResult></SendMessageResponse>")
                    .getBytes(StandardCharsets.UTF_8));
        });
        for (String path : new String[]{"/sdk/v1/shift", "/v1/beacon", "/v2/posted_speed_limit"}) {
            server.route(path, exchange -> {
                keep(exchange);
                StubServer.json(exchange, 404, "{\"error\":\"not found\"}");
            });
        }
        for (String path : new String[]{"/v1/stop_signs", "/v4/transit_detection"}) {
            server.route(path, exchange -> {
                keep(exchange);
                StubServer.json(exchange, 400, "{\"error\":\"no map data for this area\"}");
            });
        }
        TlsFront.start();
    }

    private static Received keep(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }
        Received request = new Received(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                exchange.getRequestHeaders().getFirst("Authorization"), body);
        received.add(request);
        return request;
    }

    private void authenticate(HttpExchange exchange) throws IOException {
        Received request = keep(exchange);
        String authorization = request.authorization == null ? "" : request.authorization;
        String key = authorization.startsWith("SDKKEY ") ? authorization.substring("SDKKEY ".length()) : "";
        if (!keys.contains(key)) {
            StubServer.json(exchange, 401, "{\"error\":{\"code\":0,\"type\":0,\"message\":\"invalid SDK key\"}}");
            return;
        }
        String userId = Http.query(exchange.getRequestURI()).getOrDefault("user_id", "");
        StubServer.send(exchange, 200, "application/octet-stream", sdkConfig(key, userId));
    }

    /** The binary Thrift SdkConfig for a key and user, written field by field. */
    static byte[] sdkConfig(String key, String userId) throws IOException {
        Buffer buffer = new Buffer();
        Protocol p = new BinaryProtocol(new BufferTransport(buffer));
        p.writeStructBegin("SdkConfig");
        string(p, 1, sdkKey(key, userId));
        p.writeFieldBegin("trip_detection", 2, TType.STRUCT);
        p.writeStructBegin("TripDetectionSdkConfig");
        p.writeFieldBegin("trip_start_detection_mode_android_v2", 9, TType.LIST);
        p.writeListBegin(TType.I32, 1);
        p.writeI32(0); // DetectionSetting.Default
        p.writeListEnd();
        p.writeFieldEnd();
        p.writeFieldStop();
        p.writeStructEnd();
        p.writeFieldEnd();
        p.writeFieldBegin("event_detection", 3, TType.STRUCT);
        p.writeStructBegin("EventDetectionSdkConfig");
        p.writeFieldBegin("v4_config", 6, TType.STRUCT);
        p.writeStructBegin("CollisionDetails");
        p.writeFieldBegin("detectors", 1, TType.LIST);
        p.writeListBegin(TType.STRUCT, 2);
        detector(p, COLLISION_DETECTOR, 12);
        detector(p, NEAR_COLLISION_DETECTOR, 13);
        p.writeListEnd();
        p.writeFieldEnd();
        p.writeFieldStop();
        p.writeStructEnd();
        p.writeFieldEnd();
        p.writeFieldStop();
        p.writeStructEnd();
        p.writeFieldEnd();
        p.writeFieldBegin("upload", 4, TType.STRUCT);
        p.writeStructBegin("UploadSdkConfig");
        p.writeFieldBegin("enabled_types_upload_config", 8, TType.LIST);
        p.writeListBegin(TType.STRUCT, 1);
        p.writeStructBegin("DataTypeUploadConfig");
        bool(p, 1, false); // only on wifi
        bool(p, 2, false); // only when charging
        bool(p, 3, false); // only on debug upload
        p.writeFieldBegin("data_type", 4, TType.I32);
        p.writeI32(17); // DataType.TripSummary, each analysed trip with its events
        p.writeFieldEnd();
        p.writeFieldStop();
        p.writeStructEnd();
        p.writeListEnd();
        p.writeFieldEnd();
        p.writeFieldStop();
        p.writeStructEnd();
        p.writeFieldEnd();
        p.writeFieldBegin("misc", 5, TType.STRUCT);
        p.writeStructBegin("MiscSdkConfig");
        bool(p, 7, true); // enable_high_freq_gps_android
        p.writeFieldStop();
        p.writeStructEnd();
        p.writeFieldEnd();
        p.writeFieldBegin("schema_version", 7, TType.I32);
        p.writeI32(3);
        p.writeFieldEnd();
        p.writeFieldBegin("sdk_log_config", 8, TType.STRUCT);
        p.writeStructBegin("SdkLogConfig");
        p.writeFieldBegin("save_level", 1, TType.I32);
        p.writeI32(3); // SdkLogLevel.Debug
        p.writeFieldEnd();
        p.writeFieldBegin("debug_logging_enabled", 9, TType.BOOL);
        p.writeBool(false);
        p.writeFieldEnd();
        p.writeFieldStop();
        p.writeStructEnd();
        p.writeFieldEnd();
        p.writeFieldStop();
        p.writeStructEnd();
        return buffer.readByteArray();
    }

    /** Base64 of the binary SdkKey struct: the key's owner, queue credentials and a token. */
    private static String sdkKey(String key, String userId) throws IOException {
        Buffer buffer = new Buffer();
        Protocol p = new BinaryProtocol(new BufferTransport(buffer));
        p.writeStructBegin("SdkKey");
        string(p, 1, key);
        string(p, 2, "stub-access-key");
        string(p, 3, UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
        string(p, 4, "stub");
        string(p, 5, "us-east-1");
        string(p, 6, "https://sqs.vendor.example/sqs/" + UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)));
        string(p, 7, userId);
        string(p, 8, UUID.randomUUID().toString());
        p.writeFieldBegin("accessTokenExpiryTimestamp", 9, TType.I64);
        p.writeI64(System.currentTimeMillis() + 24 * 3600_000L);
        p.writeFieldEnd();
        p.writeFieldStop();
        p.writeStructEnd();
        return Base64.getEncoder().encodeToString(buffer.readByteArray());
    }

    private static void detector(Protocol p, String id, int eventType) throws IOException {
        p.writeStructBegin("EnabledEventDetector");
        string(p, 1, id);
        p.writeFieldBegin("event_type", 2, TType.I32);
        p.writeI32(eventType);
        p.writeFieldEnd();
        p.writeFieldBegin("is_prod", 3, TType.BOOL);
        p.writeBool(true);
        p.writeFieldEnd();
        p.writeFieldStop();
        p.writeStructEnd();
    }

    private static void string(Protocol p, int id, String value) throws IOException {
        p.writeFieldBegin("f" + id, id, TType.STRING);
        p.writeString(value);
        p.writeFieldEnd();
    }

    private static void bool(Protocol p, int id, boolean value) throws IOException {
        p.writeFieldBegin("f" + id, id, TType.BOOL);
        p.writeBool(value);
        p.writeFieldEnd();
    }

    private void classifyDriver(HttpExchange exchange) throws IOException {
        Received request = keep(exchange);
        try {
            JSONObject features = new JSONObject(request.bodyText()).getJSONObject("dvp_features");
            int tripType = features.optDouble("mount_fraction", 0) >= 0.5 ? 1 : 2; // Driver : Passenger
            StubServer.json(exchange, 200, new JSONObject(new LinkedHashMap<>(Map.of(
                    "dvp_classification", tripType, "model_id", "stub_dvp_mount_share"))).toString());
        } catch (JSONException e) {
            StubServer.json(exchange, 400, "{\"error\":\"" + e.getMessage().replace('"', '\'') + "\"}");
        }
    }

    private void classifyTrip(HttpExchange exchange) throws IOException {
        Received request = keep(exchange);
        if ("POST".equals(request.method)) {
            String id = Integer.toString(nextRequestId.getAndIncrement());
            double maxSpeed = 0;
            try {
                byte[] packed = Base64.getDecoder().decode(new JSONObject(request.bodyText()).getString("gps_points"));
                try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(packed))) {
                    JSONArray points = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    for (int i = 0; i < points.length(); i++) {
                        maxSpeed = Math.max(maxSpeed, points.getJSONObject(i).optDouble("rawSpeed", 0));
                    }
                }
            } catch (JSONException | IllegalArgumentException e) {
                StubServer.json(exchange, 400, "{\"status\":\"failed\",\"error\":\"no gps_points\"}");
                return;
            }
            classifications.put(id, maxSpeed > 12 ? 0 : 3); // Drive : Bicycle
            StubServer.json(exchange, 200, new JSONObject(new LinkedHashMap<>(Map.of(
                    "request_id", id, "status", "pending", "poll_in", 0.1))).toString());
            return;
        }
        String path = request.path.contains("?") ? request.path.substring(0, request.path.indexOf('?')) : request.path;
        Integer tripType = classifications.get(path.substring(path.lastIndexOf('/') + 1));
        if (tripType == null) {
            StubServer.json(exchange, 404, "{\"status\":\"unknown\",\"error\":\"no such request\"}");
        } else {
            StubServer.json(exchange, 200, new JSONObject(new LinkedHashMap<>(Map.of(
                    "status", "done", "trip_type", tripType))).toString());
        }
    }
}
