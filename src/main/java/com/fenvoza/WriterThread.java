package com.fenvoza;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Queue;

/**
 * Connects the session's socket, starts its reader and writes the queued messages; once the queue
 * is empty a session without keep-alive ends as flushed.
 */
public class WriterThread extends WorkerThread {
    public final SocketSession session;

    public WriterThread(SocketSession session) {
        this.session = session;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            Socket socket = new Socket();
            SocketSession.setSocket(session, socket);
            socket.connect(new InetSocketAddress(SocketSession.getHost(session), SocketSession.getPort(session)), SocketSession.getTimeout(session));
            // The same timeout bounds the connect and each blocking read on this socket.
            socket.setSoTimeout(SocketSession.getTimeout(session));
            // The reader starts only after a successful connect; a failed connect goes straight to
            // terminate.
            SocketSession.getReader(session).start();
            OutputStream out = socket.getOutputStream();
            Queue<ByteBuffer> outgoing = SocketSession.getOutgoing(session);
            while (SocketSession.isRunning(session)) {
                ByteBuffer next;
                synchronized (outgoing) {
                    next = outgoing.poll();
                    if (next == null) {
                        if (!SocketSession.isKeepAlive(session)) break;
                        // Waits at most one second, so a session that stops running is noticed
                        // even without a notify.
                        outgoing.wait(1000);
                        continue;
                    }
                }
                // Writes only the buffer's remaining bytes from its backing array, outside the
                // lock, so producers can keep queueing meanwhile.
                out.write(next.array(), next.arrayOffset() + next.position(), next.remaining());
                out.flush();
            }
            // Still running here means the queue drained without keep-alive, so the session ends
            // as flushed.
            if (SocketSession.isRunning(session)) {
                SocketSession.terminate(session, true, false);
            }
        } catch (IOException e) {
            SocketSession.terminate(session, false, true);
        } catch (InterruptedException e) {
            SocketSession.terminate(session, false, true);
        }
    }
}
