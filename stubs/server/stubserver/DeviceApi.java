package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the backend's BLE button endpoints (the paths ArloBluetoothAPIDataSource names):
 * {@code GET /arlosafe/user/{userId}/devices}, {@code POST .../device/verifydeviceclaim} (issues a
 * claim code for a device whose signature it is given), {@code POST .../device/claimdevice} (adds the
 * device when its answer proves it received that code: SHA-256 of the code followed by the device's
 * signature, Base64), {@code PUT} and {@code DELETE .../device/{deviceId}}.
 * State is in memory. Answers are {"success":true,"data":..}; a failure answers
 * {"success":false,"data":{"error":code,"reason":text}}, "4002" for a device the user does not have.
 * A request is signed in by its Authorization header, a token that {@link #openSession} registered for
 * the user of the path; each such user's device paths are routed here.
 */
public final class DeviceApi implements StubServer.Api {
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static StubServer server;
    /** token -> userId */
    private static final Map<String, String> SESSIONS = new LinkedHashMap<>();
    /** userId -> (deviceId -> device) */
    private static final Map<String, Map<String, JsonObject>> DEVICES = new LinkedHashMap<>();
    /** deviceId -> the claim code issued for it and whom to */
    private static final Map<String, JsonObject> CLAIMS = new LinkedHashMap<>();

    private static final class Failure extends Exception {
        final int status;
        final String code;

        Failure(int status, String code, String reason) {
            super(reason);
            this.status = status;
            this.code = code;
        }
    }

    @Override
    public void register(StubServer server) {
        synchronized (DeviceApi.class) {
            DeviceApi.server = server;
            for (String userId : DEVICES.keySet()) route(userId);
        }
    }

    /** Signs a user in under token for the device endpoints. */
    public static synchronized void openSession(String token, String userId) {
        SESSIONS.put(token, userId);
        if (!DEVICES.containsKey(userId)) {
            DEVICES.put(userId, new LinkedHashMap<>());
            if (server != null) route(userId);
        }
    }

    /** The user's claimed devices (ClaimDeviceDTO fields as stored), newest last. */
    public static synchronized JsonArray devicesOf(String userId) {
        JsonArray list = new JsonArray();
        DEVICES.getOrDefault(userId, Map.of()).values().forEach(d -> list.add(d.deepCopy()));
        return list;
    }

    private static void route(String userId) {
        // covers ".../devices" and ".../device/..."
        server.route("/arlosafe/user/" + userId + "/device", DeviceApi::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer = new JsonObject();
        try {
            JsonElement data;
            synchronized (DeviceApi.class) {
                String[] path = exchange.getRequestURI().getPath().split("/");
                // "", "arlosafe", "user", userId, "devices" | "device", [deviceId | verb]
                String userId = path[3];
                if (!userId.equals(SESSIONS.get(exchange.getRequestHeaders().getFirst("Authorization")))) {
                    throw new Failure(401, "401", "The session is not valid");
                }
                String body = StubServer.body(exchange);
                JsonObject json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                String request = exchange.getRequestMethod() + " " + String.join("/", java.util.Arrays.copyOfRange(path, 4, path.length));
                data = dispatch(request, userId, json);
            }
            answer.addProperty("success", true);
            answer.add("data", data);
        } catch (Failure f) {
            status = f.status;
            answer.addProperty("success", false);
            JsonObject error = new JsonObject();
            error.addProperty("error", f.code);
            error.addProperty("reason", f.getMessage());
            answer.add("data", error);
        } catch (RuntimeException e) {
            status = 400;
            answer.addProperty("success", false);
            JsonObject error = new JsonObject();
            error.addProperty("error", "400");
            error.addProperty("reason", "Bad request: " + e);
            answer.add("data", error);
        }
        StubServer.json(exchange, status, GSON.toJson(answer));
    }

    private static JsonElement dispatch(String request, String userId, JsonObject body) throws Failure {
        Map<String, JsonObject> devices = DEVICES.get(userId);
        if (request.equals("GET devices")) return deviceList(devices);
        if (request.equals("POST device/verifydeviceclaim")) {
            String deviceId = text(body, "deviceId");
            String signature = text(body, "signature");
            if (deviceId.isEmpty() || text(body, "birthDocumentId").isEmpty() || !isBase64(signature)) {
                throw new Failure(400, "4001", "A device id, birth document and signature are required");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("deviceId", deviceId);
            String owner = ownerOf(deviceId);
            if (owner != null && !owner.equals(userId)) {
                answer.addProperty("error", "4003");
                answer.addProperty("message", "The device belongs to another account");
                return answer;
            }
            byte[] code = new byte[150];
            RANDOM.nextBytes(code);
            JsonObject claim = new JsonObject();
            claim.addProperty("userId", userId);
            claim.addProperty("birthDocumentId", text(body, "birthDocumentId"));
            claim.addProperty("claimCode", Base64.getEncoder().encodeToString(code));
            claim.addProperty("signature", signature);
            CLAIMS.put(deviceId, claim);
            answer.addProperty("claimCode", claim.get("claimCode").getAsString());
            return answer;
        }
        if (request.equals("POST device/claimdevice")) {
            String deviceId = text(body, "deviceId");
            JsonObject claim = CLAIMS.get(deviceId);
            if (claim == null || !claim.get("userId").getAsString().equals(userId)
                    || !claim.get("birthDocumentId").getAsString().equals(text(body, "birthDocumentId"))) {
                throw new Failure(400, "4001", "The device has no claim code issued to this account");
            }
            if (!text(body, "claimCode").equals(answerOf(claim))) {
                throw new Failure(400, "4001", "The device's answer does not match the claim code");
            }
            CLAIMS.remove(deviceId);
            JsonObject device = new JsonObject();
            device.addProperty("deviceName", text(body, "deviceName"));
            device.addProperty("deviceType", text(body, "deviceType"));
            device.addProperty("modelId", text(body, "modelId"));
            device.add("deviceProperties", body.has("deviceProperties") ? body.get("deviceProperties") : new JsonObject());
            device.addProperty("deviceId", deviceId);
            JsonArray clients = new JsonArray();
            if (body.has("connectedClient")) clients.add(body.get("connectedClient"));
            device.add("connectedClients", clients);
            devices.put(deviceId, device);
            return deviceList(devices);
        }
        if (request.startsWith("PUT device/") || request.startsWith("DELETE device/")) {
            String deviceId = request.substring(request.indexOf('/') + 1);
            JsonObject device = devices.get(deviceId);
            if (device == null) throw new Failure(404, "4002", "Device not found");
            if (request.startsWith("DELETE")) {
                devices.remove(deviceId);
                return null;
            }
            if (body.has("deviceName") && !body.get("deviceName").isJsonNull()) device.add("deviceName", body.get("deviceName"));
            if (body.has("deviceProperties")) {
                JsonObject properties = device.getAsJsonObject("deviceProperties");
                body.getAsJsonObject("deviceProperties").entrySet().forEach(e -> {
                    if (!e.getValue().isJsonNull()) properties.add(e.getKey(), e.getValue());
                });
            }
            return deviceList(devices);
        }
        throw new Failure(404, "404", "No such endpoint");
    }

    private static JsonObject deviceList(Map<String, JsonObject> devices) {
        JsonArray list = new JsonArray();
        devices.values().forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.add("userDeviceSafeList", list);
        return answer;
    }

    /** What a device that received the claim code answers: SHA-256(code bytes, signature bytes), Base64. */
    private static String answerOf(JsonObject claim) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(Base64.getDecoder().decode(claim.get("claimCode").getAsString()));
            sha.update(Base64.getDecoder().decode(claim.get("signature").getAsString()));
            return Base64.getEncoder().encodeToString(sha.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String ownerOf(String deviceId) {
        for (Map.Entry<String, Map<String, JsonObject>> user : DEVICES.entrySet()) {
            if (user.getValue().containsKey(deviceId)) return user.getKey();
        }
        return null;
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean isBase64(String text) {
        try {
            return !text.isEmpty() && Base64.getDecoder().decode(text).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
