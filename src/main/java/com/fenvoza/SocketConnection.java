package com.fenvoza;

import android.content.Context;

import java.io.IOException;
import java.net.Socket;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A SocketConnection represents an individual socket connection, and handles sending and receiving from that socket
 */
public class SocketConnection {
    public final ServerInfo parentClient;
    public Socket socket;
    public final Listener listener;
    /**
     * Guarded by its own monitor; a null entry is the stop signal for the writer.
     */
    public Queue<SocketFrame> outgoingQueue = new LinkedList<SocketFrame>();
    public WorkerThread readThread = new SocketReaderThread(this);
    public WorkerThread writeThread = new SocketWriteThread(this);
    public AtomicInteger sentCount;
    public AtomicInteger receivedCount;
    public boolean closed = false;
    public boolean closing = false;
    public Context context;

    /**
     * Creates a connection that reports its events to the given listener
     *
     * @param parentClient The server this connection belongs to
     * @param listener An object implementing the Listener interface, so events can be handled and sent back to the parent
     * @param context the context of this connection
     */
    public SocketConnection(ServerInfo parentClient, Listener listener, Context context) {
        this.parentClient = parentClient;
        this.listener = listener;
        sentCount = new AtomicInteger();
        receivedCount = new AtomicInteger();
        this.context = context;
    }
	
    /**
     * Defines callbacks to be executed when network activity is detected, or when this object closes
     * 
     */
   public interface Listener {
		void onMessage(SocketConnection conn, SocketFrame m);
		void onClosed(SocketConnection conn);
	}

    /**
     * Enqueues a request to stop the engine
     */
    public void enqueueStop() {
        // Set before the stop signal is queued so a close that follows knows the stop was
        // requested.
        closing = true;
        synchronized (this.outgoingQueue) {
            // The writer is woken for both data and stop, so callers never have to notify it
            // themselves.
            this.outgoingQueue.add(null);
            this.outgoingQueue.notify();
        }
    }

    /**
     * Enqueues data to be sent over the connection as a frame
     */
    public void enqueueData(int id, int hdr, byte[] buffer) {
        this.enqueueFrame(new SocketFrame(id , hdr, buffer));
    }

    /**
     * Enqueues a frame to be sent
     *
     * @param pb the frame to send
     */
    public void enqueueFrame(SocketFrame pb) {
        synchronized (this.outgoingQueue) {
            this.outgoingQueue.add(pb);
            this.outgoingQueue.notify();
        }
    }

    /**
     * Closes the socket, and invokes the onClosed callback on the listener
     * to notify the parent that this object has closed
     *
     * @param automatic true if the socket closed automatically/without a request to do so
     */
    public final void close(boolean automatic) {
        Logger.log("GarnoLix:Sock", "close: " + automatic);
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //We don't want to fire onClosed if we already requested a close
        if (automatic && !closing) {
            closed = false;
            listener.onClosed(this);
        }
        // Set after the check so a repeated close does not notify the listener again.
        closing = true;
    }

    /**
     * Returns the received count of this connection
     *
     * @return the received count
     */
    // Accessors used by the reader and writer threads.
    public static Socket setSocket(SocketConnection connection, Socket socket) {
        connection.socket = socket;
        return socket;
    }

    public static Socket getSocket(SocketConnection connection) {
        return connection.socket;
    }

    public static boolean setClosed(SocketConnection connection, boolean closed) {
        connection.closed = closed;
        return closed;
    }

    public static boolean isClosed(SocketConnection connection) {
        return connection.closed;
    }

    public static WorkerThread getWriteThread(SocketConnection connection) {
        return connection.writeThread;
    }

    public static AtomicInteger getReceivedCounter(SocketConnection connection) {
        return connection.receivedCount;
    }

    public static void closeSocket(SocketConnection connection, boolean automatic) {
        connection.close(automatic);
    }

    public int getReceivedCount() {
        return receivedCount.get();
    }

    /**
     * Returns the sent count of this connection
     *
     * @return the sent count
     */
    public int getSentCount() {
        return sentCount.get();
    }


    public boolean isClosed() {
        return closed;
    }

    /**
     * Starts the read thread
     */
    public void openConnection() {
        Logger.logWithDetail("GarnoLix:Sock", "open", parentClient.toString());

        // Only the read thread starts here; the write thread is started elsewhere.
        readThread.start();
    }
}
