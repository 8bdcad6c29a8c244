package com.fenvoza;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads whatever the session's peer sends until it closes; a broken connection ends the session as
 * forced.
 */
public class ReaderThread extends WorkerThread {
    public final SocketSession session;

    public ReaderThread(SocketSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            InputStream in = SocketSession.getSocket(session).getInputStream();
            // Reading goes on until the peer closes (read returns -1) or the session stops
            // running.
            while (SocketSession.isRunning(session) && in.read(buffer) >= 0) {
                // the peer's answer is not needed, only that the connection holds
            }
        } catch (IOException e) {
            // An error after the session stopped is not acted on. Only an error during the session
            // ends it as forced.
            if (SocketSession.isRunning(session)) SocketSession.terminate(session, false, true);
        }
    }
}
