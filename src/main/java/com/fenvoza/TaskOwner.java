/*
 * Runs one UDP session to a host and port. The constructor marks it running, starts the receiver
 * thread, and queues a JSON message with the session uuid, a success flag and any positive delay.
 * It also schedules a TimedStopTask for delay plus five seconds. Outgoing buffers go into a
 * lock-guarded queue that enqueue fills and notifies. The worker threads and stop timer reach the
 * socket, address and flags through the static accessors. close stops the session, closes any
 * socket, and calls onFinished once.
 */
package com.fenvoza;

import java.io.UnsupportedEncodingException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskOwner {
    public final String host;
    public final int port;
    public final Queue<ByteBuffer> pendingQueue = new LinkedList<>();
    /**
     * A random UUID string per session, sent in the first queued message.
     */
    public String uuid;
    public final UdpSessionCallback listener;
    public InetAddress address;
    public DatagramSocket socket;
    /**
     * True from construction until close; worker threads read it through isRunning.
     */
    public boolean running = false;
    /**
     * Lets onFinished run only once, however often close is called.
     */
    public boolean closed = false;
    /**
     * In seconds: it is reported in the first message when positive and decides when the stop
     * timer fires.
     */
    public final int delay;

    public final WorkerThread receiver = new UdpReceiverThread(this);

    public WorkerThread sender = new UdpSenderThread(this);

    public void enqueue(byte[] data) {
        synchronized (pendingQueue) {
            final ByteBuffer buf = ByteBuffer.wrap(data);
            pendingQueue.add(buf);
            // Only notifies a waiting thread; nothing here starts the sender.
            pendingQueue.notify();
        }
    }

    public final void close(boolean service) {
        // Locking on this makes concurrent close calls run one at a time, so only one sees closed
        // still false.
        synchronized (this) {
            running = false;
            // socket is null until setSocket runs, so an early close skips it.
            if (socket != null) {
                try {
                    socket.close();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            if (!closed) {
                closed = true;
                // service is passed on as onFinished's success argument.
                listener.onFinished(service);
            }
        }
    }

    public TaskOwner(String host, int port, int delay, UdpSessionCallback listener) {
        this.host = host;
        this.port = port;
        this.delay = delay;
        this.uuid = UUID.randomUUID().toString();
        this.running = true;
        this.listener = listener;
        // running is already true when the receiver thread starts.
        receiver.start();
        try {
            JSONObject json = new JSONObject();
            // A delay of zero or less is omitted: delay 3 yields fields delay 3, success true and
            // uuid, while 0 yields only success and uuid.
            if (delay > 0)
                json.put("delay", delay);
            json.put("success", true);
            json.put("uuid", uuid);
            // Queued before any socket or address is set.
            enqueue(json.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Milliseconds in int arithmetic, e.g. delay 10 fires the stop task after 15000 ms.
        new Timer().schedule(new TimedStopTask(this), (delay + 5) * 1000);
    }

    // Accessors used by the worker threads and the stop timer.
    public static DatagramSocket getSocket(TaskOwner owner) {
        return owner.socket;
    }

    public static DatagramSocket setSocket(TaskOwner owner, DatagramSocket socket) {
        owner.socket = socket;
        return socket;
    }

    public static InetAddress setAddress(TaskOwner owner, InetAddress address) {
        owner.address = address;
        return address;
    }

    public static void closeSession(TaskOwner owner, boolean service) {
        owner.close(service);
    }

    public static InetAddress getAddress(TaskOwner owner) {
        return owner.address;
    }

    public static String getHost(TaskOwner owner) {
        return owner.host;
    }

    public static WorkerThread getSender(TaskOwner owner) {
        return owner.sender;
    }

    public static String getUuid(TaskOwner owner) {
        return owner.uuid;
    }

    public static boolean setRunning(TaskOwner owner, boolean running) {
        owner.running = running;
        return running;
    }

    public static boolean isRunning(TaskOwner owner) {
        return owner.running;
    }

    public static Queue<ByteBuffer> getPendingQueue(TaskOwner owner) {
        return owner.pendingQueue;
    }

    public static int getPort(TaskOwner owner) {
        return owner.port;
    }

    public static interface UdpSessionCallback {
        void onFinished(boolean success);
    }
}
