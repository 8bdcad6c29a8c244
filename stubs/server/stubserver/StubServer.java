package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to (its backend REST API, the account and MFA servers, the
 * help center, the crash SDK's endpoints, the firmware host, ...): one program on loopback that keeps
 * its state in memory and answers from it. Each API is an {@link Api} listed in {@link #APIS}; it
 * registers its paths with {@link #route}. Started by the tests that need it and by the README's start.
 */
public final class StubServer {
    /** The port every stand-in URL of this machine's settings names (stubs/ settings files). */
    public static final int PORT = Integer.getInteger("stubserver.port", 8480);

    public interface Api {
        void register(StubServer server);
    }

    private static final List<Api> APIS = List.of(
            new MfaApi(),
            new HelpCenterApi(),
            new NetDiagApi(),
            new CrashSdkApi(),
            new BackendApi(),
            new AccountApi(),
            new FirmwareApi());

    /**
     * Robolectric loads this class once per sandbox; the listening server is one per JVM, kept in the
     * system properties with the paths served and the sandbox's server that serves them. A sandbox's
     * APIs take the paths over when it starts the server.
     */
    private static final String SHARED = "stubserver.shared";
    private static StubServer running;
    private final HttpServer http;
    private final List<String> paths;

    @SuppressWarnings("unchecked")
    private StubServer(int port) throws IOException {
        synchronized (System.getProperties()) {
            Object[] shared = (Object[]) System.getProperties().get(SHARED);
            if (shared == null) {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
                shared = new Object[] {server, new ArrayList<String>(), null};
                System.getProperties().put(SHARED, shared);
            }
            http = (HttpServer) shared[0];
            paths = (List<String>) shared[1];
        }
    }

    /** Starts the server once per JVM and has this sandbox's APIs serve its paths; returns it. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer(PORT);
            } catch (IOException e) {
                throw new IllegalStateException("stub server can't listen on port " + PORT, e);
            }
        }
        synchronized (System.getProperties()) {
            Object[] shared = (Object[]) System.getProperties().get(SHARED);
            if (shared[2] != running) {
                for (String path : running.paths) running.http.removeContext(path);
                running.paths.clear();
                for (Api api : APIS) api.register(running);
                shared[2] = running;
            }
        }
        return running;
    }

    public void route(String pathPrefix, HttpHandler handler) {
        http.createContext(pathPrefix, handler);
        paths.add(pathPrefix);
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void json(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server on http://127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }
}
