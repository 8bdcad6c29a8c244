package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;

/**
 * Stand-in for the MFA SDK's server (a sign-in service), not a rebuild of it: POST
 * /pingid/phone_access and /pingid/mobileLog. It keeps pairings, devices and authentication
 * sessions in memory and answers each request, and each pairing payload it hands out, with its JSON
 * signed as a compact JWS (RS256) with an RSA key it makes at start; devices learn that key when
 * their activation code is verified, and an activated device pairs again under its own id and key.
 * It checks what it can: the devices' request signatures, the passcodes in test_otp and in the
 * security headers (HOTP of the sid it handed out and the counter the device sent at provisioning).
 * Other stand-ins and tests start pairings and authentications with {@link #startPairing} and
 * {@link #startAuthentication}, learn which paired device signed a payload ({@link #deviceOfPayload}),
 * unpair devices and take the pushes it would send from {@link #takePush}.
 */
public final class MfaApi implements StubServer.Api {
    private static final SecureRandom random = new SecureRandom();
    private static final KeyPair serverKey = newKeyPair();
    private static final Map<String, Device> pairings = new HashMap<>();
    private static final Map<String, Device> devices = new HashMap<>();
    private static final Map<String, String[]> authentications = new HashMap<>();
    private static final Deque<Map<String, String>> pushes = new ArrayDeque<>();

    private static final class Device {
        String id;
        String sessionId;
        PublicKey publicKey;
        String sid;
        long counter;
        String registrationId;
        boolean paired;
    }

    @Override
    public void register(StubServer server) {
        server.route("/pingid/phone_access", this::phoneAccess);
        server.route("/pingid/mobileLog", exchange -> {
            StubServer.body(exchange);
            answer(exchange, status(0));
        });
    }

    /** Starts pairing the device that made clientPayload; returns the server payload the app hands the SDK. */
    public static synchronized String startPairing(String clientPayload) {
        String activationCode = String.format("%012d", (random.nextLong() & Long.MAX_VALUE) % 1_000_000_000_000L);
        pairings.put(activationCode, new Device());
        JsonObject payload = new JsonObject();
        payload.addProperty("activationCode", activationCode);
        payload.addProperty("pairingStatus", 1);
        return signed(payload);
    }

    /** The id the device paired through serverPayload got, once its activation code was verified. */
    public static synchronized String deviceIdOf(String serverPayload) {
        JsonObject payload = JsonParser.parseString(payloadOf(serverPayload)).getAsJsonObject();
        Device device = pairings.get(payload.get("activationCode").getAsString());
        return device == null ? null : device.id;
    }

    public static synchronized boolean isPaired(String deviceId) {
        Device device = devices.get(deviceId);
        return device != null && device.paired;
    }

    /** The paired device that signed clientPayload (the payload of an activated device), null for any other payload. */
    public static synchronized String deviceOfPayload(String clientPayload) {
        try {
            Device device = devices.get(Http.string(JsonParser.parseString(payloadOf(clientPayload)).getAsJsonObject(), "deviceId"));
            return device != null && device.paired && verified(clientPayload, device.publicKey) ? device.id : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The account service removed the device's factor: it is no longer paired. */
    public static synchronized void unpair(String deviceId) {
        Device device = devices.get(deviceId);
        if (device != null) device.paired = false;
    }

    /** Asks the paired device for a decision: queues the authentication push and returns its session id. */
    public static synchronized String startAuthentication(String deviceId, String clientContext) {
        String sessionId = UUID.randomUUID().toString();
        authentications.put(sessionId, new String[] {deviceId, clientContext, null});
        Map<String, String> push = new HashMap<>();
        push.put("pingidsdk", "true");
        push.put("msg_type", "auth");
        push.put("session_id", sessionId);
        pushes.add(push);
        return sessionId;
    }

    /** The user's decision ("approve", "deny", ...) on an authentication, null while there is none. */
    public static synchronized String decision(String sessionId) {
        return authentications.get(sessionId)[2];
    }

    /** The oldest push not yet taken, as FCM data; null when there is none. */
    public static synchronized Map<String, String> takePush() {
        return pushes.poll();
    }

    private void phoneAccess(HttpExchange exchange) throws IOException {
        String body = StubServer.body(exchange);
        try {
            boolean signed = "true".equals(exchange.getRequestHeaders().getFirst("jwt"));
            JsonObject request = JsonParser.parseString(signed ? payloadOf(body) : body).getAsJsonObject();
            JsonObject response;
            synchronized (MfaApi.class) {
                response = handle(request, signed ? body : null);
            }
            answer(exchange, response);
        } catch (Exception e) {
            JsonObject response = status(-1);
            response.addProperty("error_description", String.valueOf(e.getMessage()));
            answer(exchange, response);
        }
    }

    private static JsonObject handle(JsonObject request, String jws) throws Exception {
        String type = request.get("request_type").getAsString();
        switch (type) {
            case "get_api_token": {
                JsonObject response = status(0);
                response.addProperty("public_key", encode(serverKey.getPublic().getEncoded()));
                return response;
            }
            case "verify_activation_code": {
                if (Http.string(request, "id") != null) break;  // an activated device pairing again signs it (below)
                Device device = pairings.get(Http.string(request, "activation_code"));
                if (device == null || device.id != null) return error(-9, "Unknown activation code");
                device.id = UUID.randomUUID().toString();
                device.sessionId = UUID.randomUUID().toString();
                devices.put(device.id, device);
                JsonObject response = status(0);
                response.addProperty("session_id", device.sessionId);
                response.addProperty("device_id", device.id);
                response.addProperty("public_key", encode(serverKey.getPublic().getEncoded()));
                return response;
            }
            case "provision": {
                Device device = devices.get(Http.string(request, "id"));
                if (device == null || !device.sessionId.equals(Http.string(request, "session_id"))) return error(-7, "Unknown session");
                PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(Http.string(request, "public_key"))));
                if (jws != null && !verified(jws, publicKey)) return error(-6, "Wrong signature");
                JsonWebEncryption jwe = new JsonWebEncryption();
                jwe.setCompactSerialization(Http.string(request, "enc_count_reg_id"));
                jwe.setKey(serverKey.getPrivate());
                String counterAndRegistrationId = jwe.getPlaintextString();
                device.publicKey = publicKey;
                device.counter = Long.parseLong(counterAndRegistrationId.substring(0, 10));
                device.registrationId = counterAndRegistrationId.substring(10);
                device.sid = UUID.randomUUID().toString().replace("-", "");
                JsonObject response = status(0);
                if (request.get("pushless").getAsBoolean()) {
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                    response.addProperty("enc_sid", encode(cipher.doFinal(device.sid.getBytes(StandardCharsets.UTF_8))));
                } else {
                    Map<String, String> push = new HashMap<>();
                    push.put("pingidsdk", "true");
                    push.put("msg_type", "onboard");
                    push.put("session_id", device.sessionId);
                    push.put("sid", device.sid);
                    pushes.add(push);
                }
                return response;
            }
            default:
                break;
        }
        // the other requests come from a provisioned device and are signed by it
        String deviceId = request.has("id") ? Http.string(request, "id") : request.getAsJsonObject("security_header").get("id").getAsString();
        Device device = devices.get(deviceId);
        if (device == null || device.publicKey == null) return error(-21, "Device deactivated");
        if (jws == null || !verified(jws, device.publicKey)) return error(-6, "Wrong signature");
        JsonObject securityHeader = request.getAsJsonObject("security_header");
        if (securityHeader == null || !hotp(device, 8).equals(Http.string(securityHeader, "otp"))) return error(-5, "Wrong security header");
        switch (type) {
            case "verify_activation_code": {
                String activationCode = Http.string(request, "activation_code");
                if (pairings.get(activationCode) == null || pairings.get(activationCode).id != null) return error(-9, "Unknown activation code");
                pairings.put(activationCode, device);
                device.sessionId = UUID.randomUUID().toString();
                JsonObject response = status(0);
                response.addProperty("session_id", device.sessionId);
                return response;
            }
            case "test_otp":
                if (!device.sessionId.equals(Http.string(request, "session_id"))) return error(-7, "Unknown session");
                return hotp(device, 6).equals(Http.string(request, "otp")) ? status(0) : error(-8, "Wrong passcode");
            case "finalize_onboarding":
                if (!device.sessionId.equals(Http.string(request, "session_id"))) return error(-7, "Unknown session");
                device.paired = true;
                return status(0);
            case "get_device_info":
                return device.paired ? status(0) : error(-21, "Device deactivated");
            case "update_registration_id": {
                JsonWebEncryption jwe = new JsonWebEncryption();
                jwe.setCompactSerialization(Http.string(request, "enc_count_reg_id"));
                jwe.setKey(serverKey.getPrivate());
                String registrationId = jwe.getPlaintextString();
                device.registrationId = "no_push".equals(registrationId) ? null : registrationId;
                return status(0);
            }
            case "get_session_info": {
                String[] authentication = authentications.get(Http.string(request, "session_id"));
                if (authentication == null || !authentication[0].equals(device.id)) return error(-31, "Token expired or wrong");
                JsonObject response = status(0);
                JsonObject hostingAppData = new JsonObject();
                hostingAppData.addProperty("client_context", authentication[1]);
                response.add("hosting_app_data", hostingAppData);
                return response;
            }
            case "validate_user_input": {
                String[] authentication = authentications.get(Http.string(request, "session_id"));
                if (authentication == null || !authentication[0].equals(device.id)) return error(-31, "Token expired or wrong");
                authentication[2] = Http.string(request, "action_type");
                return status(0);
            }
            default:
                return error(-1, "Unsupported request " + type);
        }
    }

    private static void answer(HttpExchange exchange, JsonObject response) throws IOException {
        StubServer.send(exchange, 200, "text/plain; charset=utf-8", signed(response).getBytes(StandardCharsets.UTF_8));
    }

    /** The JSON as a compact JWS signed with the server's key. */
    private static String signed(JsonObject json) {
        try {
            JsonWebSignature jws = new JsonWebSignature();
            jws.setPayload(json.toString());
            jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
            jws.setKey(serverKey.getPrivate());
            return jws.getCompactSerialization();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean verified(String compact, PublicKey key) throws Exception {
        JsonWebSignature jws = new JsonWebSignature();
        jws.setAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.PERMIT, AlgorithmIdentifiers.RSA_USING_SHA256));
        jws.setCompactSerialization(compact);
        jws.setKey(key);
        return jws.verifySignature();
    }

    /** HOTP (RFC 4226) of the device's sid and counter. */
    private static String hotp(Device device, int digits) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(device.sid.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(device.counter).array());
        int offset = hash[hash.length - 1] & 0xF;
        int binary = ((hash[offset] & 0x7F) << 24) | ((hash[offset + 1] & 0xFF) << 16) | ((hash[offset + 2] & 0xFF) << 8) | (hash[offset + 3] & 0xFF);
        return String.format("%0" + digits + "d", binary % (int) Math.pow(10, digits));
    }

    private static String payloadOf(String compact) {
        String payload = compact.substring(compact.indexOf('.') + 1, compact.lastIndexOf('.'));
        return new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8);
    }

    private static JsonObject status(int status) {
        JsonObject response = new JsonObject();
        response.addProperty("response_status", status);
        return response;
    }

    private static JsonObject error(int status, String description) {
        JsonObject response = status(status);
        response.addProperty("error_description", description);
        return response;
    }

    private static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
