package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the button's firmware host: per environment ("dev", "production") the update rules of
 * each model ({@code GET /arlo/fw/fw_deployed/{env}/updaterules/{modelId}_UpdateRules.json}, a bare
 * document {@code {"models":[{"modelId","version","defaultPath":[{file,md5sum,version,urgent,date,
 * description}]}],"schemaVersion"}}) and the files they name ({@code GET /arlo/fw/fw_deployed/{env}/{file}}).
 * Firmware is published into memory with {@link #publish}; the newest file of a model comes first.
 */
public final class FirmwareApi implements StubServer.Api {
    private static final String PREFIX = "/arlo/fw/fw_deployed/";
    private static final String RULES_SUFFIX = "_UpdateRules.json";

    /** "env/file" -> the file's bytes. */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    /** "env/modelId" -> the model's entry of the update rules. */
    private static final Map<String, JsonObject> MODELS = new ConcurrentHashMap<>();

    /**
     * Publishes a firmware file for a model in an environment. The host writes its version as
     * "release.build.firmware version" (e.g. "1.0.1.0.9" for the button's "1.0.9"); the app reads what
     * follows the second dot.
     */
    public static synchronized void publish(String env, String modelId, String version, String file, byte[] image) {
        version = "1.0." + version;
        FILES.put(env + "/" + file, image.clone());
        JsonObject path = new JsonObject();
        path.addProperty("file", file);
        path.addProperty("md5sum", md5(image));
        path.addProperty("version", version);
        path.addProperty("urgent", false);
        path.addProperty("date", System.currentTimeMillis());
        path.addProperty("description", "Firmware " + version);
        JsonObject model = MODELS.computeIfAbsent(env + "/" + modelId, key -> {
            JsonObject created = new JsonObject();
            created.addProperty("modelId", modelId);
            created.add("defaultPath", new JsonArray());
            return created;
        });
        JsonArray paths = new JsonArray();
        paths.add(path);
        paths.addAll(model.getAsJsonArray("defaultPath"));
        model.add("defaultPath", paths);
        model.addProperty("version", version);
    }

    @Override
    public void register(StubServer server) {
        server.route(PREFIX, this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String rest = exchange.getRequestURI().getRawPath().substring(PREFIX.length());
        int slash = rest.indexOf('/');
        if (slash < 0) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String env = rest.substring(0, slash);
        String path = rest.substring(slash + 1);
        if (path.startsWith("updaterules/") && path.endsWith(RULES_SUFFIX)) {
            String modelId = path.substring("updaterules/".length(), path.length() - RULES_SUFFIX.length());
            JsonObject model = MODELS.get(env + "/" + modelId);
            if (model == null) {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            JsonObject rules = new JsonObject();
            JsonArray models = new JsonArray();
            models.add(model);
            rules.add("models", models);
            rules.addProperty("schemaVersion", "1");
            StubServer.json(exchange, 200, rules.toString());
            return;
        }
        byte[] image = FILES.get(env + "/" + path);
        if (image == null) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            StubServer.send(exchange, 200, "application/octet-stream", image);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
