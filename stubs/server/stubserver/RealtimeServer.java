package stubserver;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the GarnoLix realtime server (the socket protocol of com.fenvoza.ClientSession), on a
 * loopback port of its own that NetDiagApi's /server-list names. Frames are three big-endian ints
 * (type, timestamp, length) and a payload: type 1 the client's hello (answered with the RPC event
 * "connection-success"), type 2 RPC as JSON arrays with "cb:::" reply ids, type 3 proxy streams.
 * For the port tests it opens TCP and UDP echo ports on loopback, and a UDP session that answers
 * after the requested delay. It keeps each session and what the client sent.
 */
public final class RealtimeServer {
    private static RealtimeServer running;

    public final List<Session> sessions = Collections.synchronizedList(new ArrayList<>());
    private final ServerSocket listener;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "realtime-stub");
        thread.setDaemon(true);
        return thread;
    });

    private RealtimeServer() throws IOException {
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        threads.execute(this::accept);
    }

    public static synchronized RealtimeServer start() {
        if (running == null) {
            try {
                running = new RealtimeServer();
            } catch (IOException e) {
                throw new IllegalStateException("realtime stand-in can't listen", e);
            }
        }
        return running;
    }

    public int port() {
        return listener.getLocalPort();
    }

    /** Every RPC array the clients sent (events and requests), in order. */
    public List<String> received() {
        List<String> all = new ArrayList<>();
        synchronized (sessions) {
            for (Session session : sessions) {
                synchronized (session.received) {
                    for (JSONArray message : session.received) all.add(message.toString());
                }
            }
        }
        return all;
    }

    private void accept() {
        while (true) {
            try {
                Socket socket = listener.accept();
                Session session = new Session(socket);
                sessions.add(session);
                threads.execute(session::serve);
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One client connection. */
    public final class Session {
        public final Socket socket;
        public final List<JSONArray> received = Collections.synchronizedList(new ArrayList<>());
        private DataOutputStream out;

        Session(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try (Socket s = socket) {
                out = new DataOutputStream(s.getOutputStream());
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                while (true) {
                    int type = in.readInt();
                    in.readInt();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    if (type == 1) {
                        emit("connection-success");
                    } else if (type == 2) {
                        rpc(new JSONArray(new String(payload, StandardCharsets.UTF_8)));
                    }
                }
            } catch (IOException | JSONException e) {
                // the client closed the session
            }
        }

        /** Sends an RPC event to the client. */
        public void emit(String event, Object... args) {
            JSONArray message = new JSONArray().put(event);
            for (Object arg : args) message.put(arg);
            send(2, message.toString().getBytes(StandardCharsets.UTF_8));
        }

        synchronized void send(int type, byte[] payload) {
            try {
                out.writeInt(type);
                out.writeInt((int) System.currentTimeMillis());
                out.writeInt(payload.length);
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                // the client is gone
            }
        }

        private void rpc(JSONArray message) throws JSONException {
            received.add(message);
            String last = message.optString(message.length() - 1, "");
            if (!last.startsWith("cb:::")) return;
            JSONArray reply = new JSONArray().put(last);
            String request = message.getString(0);
            switch (request) {
                case "identify":
                    reply.put(true);
                    break;
                case "open-tcp-port-for-test":
                    answerOpened(reply, tcpEcho(message.getInt(1)));
                    break;
                case "open-udp-port-for-test":
                    answerOpened(reply, udpEcho(message.getInt(1)));
                    break;
                case "get-udp-host-and-port-for-session-test": {
                    int port = udpSession();
                    answerOpened(reply, port > 0);
                    reply.put(port);
                    break;
                }
                default:
                    reply.put("unknown request " + request);
            }
            send(2, reply.toString().getBytes(StandardCharsets.UTF_8));
        }

        private void answerOpened(JSONArray reply, boolean opened) {
            if (opened) {
                reply.put(JSONObject.NULL).put("127.0.0.1");
            } else {
                reply.put("can't open the port");
            }
        }
    }

    /** Echoes what the first connection to the port sends; the port closes after 30 s. */
    private boolean tcpEcho(int port) {
        final ServerSocket echo;
        try {
            echo = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            return false;
        }
        closeLater(echo::close);
        threads.execute(() -> {
            try (ServerSocket server = echo; Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
            } catch (IOException e) {
                // closed
            }
        });
        return true;
    }

    /** Echoes the first datagram to the port; the port closes after 30 s. */
    private boolean udpEcho(int port) {
        final DatagramSocket echo;
        try {
            echo = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            return false;
        }
        closeLater(echo::close);
        threads.execute(() -> {
            try (DatagramSocket socket = echo) {
                DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
                socket.receive(packet);
                socket.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
            } catch (IOException e) {
                // closed
            }
        });
        return true;
    }

    /** A UDP port that answers a session's hello with its uuid after the hello's delay (seconds). */
    private int udpSession() {
        final DatagramSocket session;
        try {
            session = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            return -1;
        }
        closeLater(session::close);
        threads.execute(() -> {
            try (DatagramSocket socket = session) {
                DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
                socket.receive(packet);
                JSONObject hello = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                Thread.sleep(hello.optInt("delay", 0) * 1000L);
                byte[] answer = new JSONObject().put("uuid", hello.getString("uuid")).toString().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException | JSONException | InterruptedException e) {
                // closed
            }
        });
        return session.getLocalPort();
    }

    private static void closeLater(Closer closer) {
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    closer.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }, 30000);
    }

    private interface Closer {
        void close() throws IOException;
    }
}
