package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import stubserver.BackendApi.Failure;

/**
 * Stand-in for the backend's BLE button endpoints (the paths ArloBluetoothAPIDataSource names):
 * {@code GET /arlosafe/user/{userId}/devices}, {@code POST .../device/verifydeviceclaim} (issues a
 * claim code for a device whose signature it is given), {@code POST .../device/claimdevice} (adds the
 * device when its answer proves it received that code: SHA-256 of the code followed by the device's
 * signature, Base64), {@code PUT} and {@code DELETE .../device/{deviceId}}.
 * State is in memory. {@link BackendApi} serves these paths: it signs the request in by its session
 * and wraps the answer in its envelope; "4002" is the error of a device the user does not have.
 */
public final class DeviceApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** userId -> (deviceId -> device) */
    private static final Map<String, Map<String, JsonObject>> DEVICES = new LinkedHashMap<>();
    /** deviceId -> the claim code issued for it and whom to */
    private static final Map<String, JsonObject> CLAIMS = new LinkedHashMap<>();

    private DeviceApi() {
    }

    /** Signs a user in under token (the backend's session) for the device endpoints. */
    public static void openSession(String token, String userId) {
        BackendApi.openSession(token, userId);
    }

    /** The user's claimed devices (ClaimDeviceDTO fields as stored), newest last. */
    public static JsonArray devicesOf(String userId) {
        synchronized (BackendApi.class) {
            JsonArray list = new JsonArray();
            DEVICES.getOrDefault(userId, Map.of()).values().forEach(d -> list.add(d.deepCopy()));
            return list;
        }
    }

    /** request: method and the path after the user's, e.g. "POST device/claimdevice"; called under BackendApi's lock. */
    static JsonElement dispatch(String request, String userId, JsonObject body) throws Failure {
        Map<String, JsonObject> devices = DEVICES.computeIfAbsent(userId, id -> new LinkedHashMap<>());
        if (request.equals("GET devices")) return deviceList(devices);
        if (request.equals("POST device/verifydeviceclaim")) {
            String deviceId = BackendApi.str(body, "deviceId");
            String signature = BackendApi.str(body, "signature");
            if (deviceId.isEmpty() || BackendApi.str(body, "birthDocumentId").isEmpty() || !isBase64(signature)) {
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
            claim.addProperty("birthDocumentId", BackendApi.str(body, "birthDocumentId"));
            claim.addProperty("claimCode", Base64.getEncoder().encodeToString(code));
            claim.addProperty("signature", signature);
            CLAIMS.put(deviceId, claim);
            answer.addProperty("claimCode", claim.get("claimCode").getAsString());
            return answer;
        }
        if (request.equals("POST device/claimdevice")) {
            String deviceId = BackendApi.str(body, "deviceId");
            JsonObject claim = CLAIMS.get(deviceId);
            if (claim == null || !claim.get("userId").getAsString().equals(userId)
                    || !claim.get("birthDocumentId").getAsString().equals(BackendApi.str(body, "birthDocumentId"))) {
                throw new Failure(400, "4001", "The device has no claim code issued to this account");
            }
            if (!BackendApi.str(body, "claimCode").equals(answerOf(claim))) {
                throw new Failure(400, "4001", "The device's answer does not match the claim code");
            }
            CLAIMS.remove(deviceId);
            JsonObject device = new JsonObject();
            device.addProperty("deviceName", BackendApi.str(body, "deviceName"));
            device.addProperty("deviceType", BackendApi.str(body, "deviceType"));
            device.addProperty("modelId", BackendApi.str(body, "modelId"));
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

    private static boolean isBase64(String text) {
        try {
            return !text.isEmpty() && Base64.getDecoder().decode(text).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
