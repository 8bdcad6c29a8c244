package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The https side of the stub server for hosts whose URLs the code fixes to https on port 443:
 * an HTTP proxy on loopback (port stubserver.tlsPort, 8443) that accepts CONNECT, answers the
 * TLS handshake itself with the certificate in stubs/tls/stubserver.p12, and passes the
 * decrypted requests to StubServer's port. The test JVM sends https through it with
 * -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=8443 and trusts the certificate with
 * -Djavax.net.ssl.trustStore (pom.xml).
 */
final class TlsFront {
    static final int PORT = Integer.getInteger("stubserver.tlsPort", 8443);
    private static final String KEYSTORE = System.getProperty("stubserver.tlsKeystore", "stubs/tls/stubserver.p12");
    private static final char[] PASSWORD = "stubserver".toCharArray();
    private static boolean started;

    private TlsFront() {
    }

    static synchronized void start() {
        // one listener per JVM, whichever Robolectric sandbox started it
        if (started || System.getProperties().putIfAbsent("stubserver.tlsFront", "started") != null) {
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(keys.getKeyManagers(), null, null);
            initJsseWithoutConscrypt(tls);
            ServerSocket listener = new ServerSocket();
            listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
            Thread acceptor = new Thread(() -> accept(listener, tls), "stub-tls-front");
            acceptor.setDaemon(true);
            acceptor.start();
            started = true;
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("stub server can't serve TLS on port " + PORT, e);
        }
    }

    /**
     * Robolectric puts Conscrypt first among the JVM's security providers while a test runs; the
     * JDK's TLS classes, initialised then, ask it for the binary elliptic curves it does not know
     * and fail for the rest of the JVM. So they are initialised here once with Conscrypt set aside
     * for the moment, and it is put back at the same places.
     */
    private static void initJsseWithoutConscrypt(SSLContext tls) throws IOException {
        java.util.List<java.security.Provider> all = java.util.Arrays.asList(Security.getProviders());
        java.util.List<Integer> places = new java.util.ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getClass().getName().startsWith("org.conscrypt.")) {
                places.add(i + 1);
                Security.removeProvider(all.get(i).getName());
            }
        }
        try {
            tls.getSocketFactory().createSocket().close();
        } finally {
            for (int place : places) {
                Security.insertProviderAt(all.get(place - 1), place);
            }
        }
    }

    private static void accept(ServerSocket listener, SSLContext tls) {
        while (true) {
            try {
                Socket client = listener.accept();
                Thread worker = new Thread(() -> tunnel(client, tls), "stub-tls-tunnel");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the CONNECT request, then serves TLS on the same connection and relays it. */
    private static void tunnel(Socket client, SSLContext tls) {
        try (Socket plain = client) {
            InputStream in = plain.getInputStream();
            String head = readHead(in);
            OutputStream out = plain.getOutputStream();
            if (!head.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, null, plain.getPort(), false);
            secure.setUseClientMode(false);
            try (Socket backend = new Socket(InetAddress.getLoopbackAddress(), StubServer.PORT)) {
                Thread up = new Thread(() -> pump(secure, backend), "stub-tls-up");
                up.setDaemon(true);
                up.start();
                pump(backend, secure);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            int b = in.read();
            if (b < 0) {
                break;
            }
            head.write(b);
            matched = (b == '\r' || b == '\n') && ((matched % 2 == 0) == (b == '\r')) ? matched + 1 : 0;
        }
        return head.toString(StandardCharsets.US_ASCII);
    }

    private static void pump(Socket from, Socket to) {
        byte[] buffer = new byte[16 * 1024];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException | UnsupportedOperationException e) {
            // one side closed; the other side finishes on its own
        }
    }
}
