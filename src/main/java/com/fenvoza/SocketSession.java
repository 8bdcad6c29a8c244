package com.fenvoza;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Greets the peer with a JSON message carrying a random session id, queued for the writer thread.
 */
public class SocketSession {
	public final String host;
	public final int port;
	public final WorkerThread writer;
	public final ConnectionListener listener;
	public WorkerThread reader;
	public boolean keepAlive;
	public int timeout;
	public String sessionId;
	public boolean running = false;
	public final Queue<ByteBuffer> outgoing = new LinkedList<ByteBuffer>();
	public Socket socket;
	public boolean closed = false;

	public SocketSession(String host, int port, ConnectionListener listener) {
		// Defaults to a 15000 ms timeout and no keep-alive.
		this(host, port, 15000, false, listener);
	}

	public SocketSession(String host, int port, int timeout, boolean keepAlive, ConnectionListener listener) {
		this.writer = new WriterThread(this);
		// The reader is created here but not started in this constructor; only the writer starts.
		this.reader = new ReaderThread(this);
		this.timeout = timeout;
		this.keepAlive = keepAlive;
		this.host = host;
		this.port = port;
		this.sessionId = UUID.randomUUID().toString();
		this.listener = listener;

		// running must be true before the writer starts so its loop does not exit immediately.
		running = true;
		writer.start();

		try {
			JSONObject greeting = new JSONObject();
			greeting.put("success", true);
			greeting.put("uuid", sessionId);
			enqueue(greeting.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static Socket getSocket(SocketSession session) {
		return session.socket;
	}

	public static Socket setSocket(SocketSession session, Socket socket) {
		session.socket = socket;
		return socket;
	}

	public static void terminate(SocketSession session, boolean flushed, boolean forced) {
		session.terminate(flushed, forced);
	}

	public static String getHost(SocketSession session) {
		return session.host;
	}

	public static int getPort(SocketSession session) {
		return session.port;
	}

	public static int getTimeout(SocketSession session) {
		return session.timeout;
	}

	public static boolean isKeepAlive(SocketSession session) {
		return session.keepAlive;
	}

	public static WorkerThread getReader(SocketSession session) {
		return session.reader;
	}

	public static boolean isRunning(SocketSession session) {
		return session.running;
	}

	public static String getSessionId(SocketSession session) {
		return session.sessionId;
	}

	public static Queue getOutgoing(SocketSession session) {
		return session.outgoing;
	}

	/**
	 * Clears running first so the threads stop; a socket that was never set surfaces as a caught
	 * NullPointerException.
	 */
	public final void closeSocket() {
		running = false;
		try {
			socket.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	/**
	 * Safe to call repeatedly: the socket close is retried, but the listener is told only once.
	 */
	public final void terminate(boolean flushed, boolean forced) {
		closeSocket();

		if (!closed) {
			closed = true;
			listener.onTerminated(flushed, forced);
		}
	}

	/**
	 * Wakes one thread waiting on the outgoing queue; the lock guards both the add and the notify.
	 */
	public void enqueue(byte[] data) {
		synchronized (outgoing) {
			ByteBuffer rehydrated = ByteBuffer.wrap(data);
			outgoing.add(rehydrated);
			outgoing.notify();
		}
	}

	public interface ConnectionListener {
		void onTerminated(boolean flushed, boolean forced);
	}
}
