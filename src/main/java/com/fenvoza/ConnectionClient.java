package com.fenvoza;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives one connection: fetch the server list, open a session, then fan disconnects out to
 * listeners; state moves DISCONNECTED, CONNECTING_SERVER_LIST, CONNECTING_SESSION, CONNECTED.
 */
public class ConnectionClient implements StreamChannel.Listener, SocketManager.Listener, ClientSession.DisconnectListener {
    public Set<DisconnectListener> listeners = new HashSet<DisconnectListener>();

    public SocketManager transport;
    public JSONObject params;
    public HttpApi httpClient;

    public final UUID clientId;
    public ClientSession session;

    public ServerInfo sessionCallback;
    public Set<GarnoLixCallback<Boolean>> pendingCallbacks;

    public final Context context;
    public ConnectionState state = ConnectionState.DISCONNECTED;

    public final String clientName;
    public final String apiKey;

    public final DeviceIdStore transportFactory;

    public ConnectionClient(Context ctx, DeviceIdStore transportFactory, HttpApi httpClient, String apiKey, UUID clientId, String client) {
        params = new JSONObject();
        this.context = ctx;
        this.transportFactory = transportFactory;
        this.apiKey = apiKey;

        this.clientId = clientId;
        this.clientName = client;

        this.httpClient = httpClient;

        transport = new SocketManager(ctx);
        transport.setListener(this);

        ErrorReporter telemetryUploader = ErrorReporter.getInstance();
        telemetryUploader.setHttpApi(this.httpClient);
        telemetryUploader.setClientId(clientId);

        String appVersion = null;

        try {
            // A missing version leaves appVersion null, and the "appVersion" key is then left out.
            appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            params.put("apiKey", apiKey);
            params.put("clientVersion", "9.5.1");
            params.put("client", client);
            params.put("appId", this.context.getPackageName());
            params.put("hasTLSProxy", true);

            if (appVersion != null) {
                params.put("appVersion", appVersion);
            }

            params.put("osVersion", Build.VERSION.RELEASE);

            JSONObject deviceType = new JSONObject();
            deviceType.put("brand", Build.BRAND);
            deviceType.put("manufacturer", Build.MANUFACTURER);
            deviceType.put("product", Build.PRODUCT);
            deviceType.put("model", Build.MODEL);

            params.put("deviceType", deviceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ServerInfo setSessionCallback(ConnectionClient client, ServerInfo server) {
        client.sessionCallback = server;
        return server;
    }

    public static ConnectionState setState(ConnectionClient client, ConnectionState state) {
        client.state = state;
        return state;
    }

    public static Set<GarnoLixCallback<Boolean>> getPendingCallbacks(ConnectionClient client) {
        return client.pendingCallbacks;
    }

    public static Set<GarnoLixCallback<Boolean>> setPendingCallbacks(ConnectionClient client, Set<GarnoLixCallback<Boolean>> callbacks) {
        client.pendingCallbacks = callbacks;
        return callbacks;
    }

    public static JSONObject getParams(ConnectionClient client) {
        return client.params;
    }

    /**
     * Clears sessionCallback first, then unwinds whatever step the state machine is on; waiting
     * callbacks hear false.
     */
    public synchronized void abortConnection() {
        sessionCallback = null;

        switch (state) {
            case CONNECTING_SERVER_LIST: {
                httpClient.cancelPending();

                // pendingCallbacks is always set by connect() before this state is entered.
                for (GarnoLixCallback<Boolean> cb : pendingCallbacks) {
                    cb.onResponse(false);
                }
                break;
            }
            case CONNECTING_SESSION:
            case CONNECTED: {
                // In these states session was created by connectSession(); its disconnect leads on
                // to onDisconnected().
                session.disconnect();
                break;
            }
            case DISCONNECTED:
                if (pendingCallbacks != null) {
                    for (GarnoLixCallback<Boolean> cb : pendingCallbacks) {
                        cb.onResponse(false);
                    }
                }
                break;
        }
    }

    public void connect(GarnoLixCallback<Boolean> callback) {
        synchronized (this) {
            // An open session answers at once; a connect already under way just queues the
            // callback and receives its result later.
            if (session != null && state == ConnectionState.CONNECTED) {
                callback.onResponse(true);
                return;
            } else if (state == ConnectionState.CONNECTING_SERVER_LIST || state == ConnectionState.CONNECTING_SESSION) {
                pendingCallbacks.add(callback);
                return;
            }

            // State and the new callback set are fixed under the lock so a second caller sees the
            // attempt in progress.
            state = ConnectionState.CONNECTING_SERVER_LIST;

            pendingCallbacks = new HashSet<GarnoLixCallback<Boolean>>();
            pendingCallbacks.add(callback);
        }
        // The network refresh and the server-list fetch run outside the lock; the result comes
        // back through ServerListCallback.
        NetworkState.update(context);

        httpClient.fetchServerList(new ServerListCallback(this));
    }

    public synchronized void connectSession(ServerInfo server) {
        NetworkState.update(context);
        state = ConnectionState.CONNECTING_SESSION;
        // Each attempt builds a new session; the old reference is replaced, not reused.
        session = new ClientSession(clientId, context);
        session.addListener(this);
        session.connect(server);

        RpcChannel handler = session.responseHandler;

        // The "connection-success" handler is registered after connect() starts, on this session's
        // response channel.
        handler.addHandler("connection-success", new ConnectionSuccessHandler(this, server));
    }

    public void addListener(DisconnectListener listener) {
        listeners.add(listener);
    }

    public void putParam(String key, boolean value) {
        try {
            // Removing first makes the key hold only the latest value.
            if (params.has(key)) {
                params.remove(key);
            }

            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSocketClosed(UUID streamId) {
        // Reads session once into a local so a concurrent swap cannot yield a null between the
        // check and the call.
        ClientSession current = session;
        if (current != null) {
            current.eventHandler.closeStream(streamId);
        }
    }

    @Override
    public void onSocketError(UUID streamId, Exception err) {
        ErrorReporter telemetryUploader = ErrorReporter.getInstance();
        telemetryUploader.report(err);
    }

    @Override
    public void onOpenRequested(UUID streamId, String host, int port, boolean secure) {
        transport.connect(streamId, host, port, secure);
    }

    @Override
    public void onSendRequested(UUID streamId, byte[] data) {
        transport.send(streamId, data);
    }

    public String getApiKey() {
        return apiKey;
    }

    public void removeListener(DisconnectListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onCloseRequested(UUID streamId) {
        transport.close(streamId);
    }

    @Override
    public void onSocketData(UUID streamId, byte[] buffer) {
        ClientSession current = session;
        if (current != null) {
            current.eventHandler.receiveData(streamId, buffer);
        }
    }

    public int getSendQueueSize() {
        ClientSession current = session;
        if (current != null) {
            return current.getMode();
        }

        // -1 means there is no session yet.
        return -1;
    }

    public int getReceiveQueueSize() {
        ClientSession current = session;
        if (current != null) {
            return current.getStatus();
        }

        return -1;
    }

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    @Override
    public void onDisconnected() {
        Logger.debug("Client", "onDisconnected");

        // Waiting callbacks are failed only while a session is opening; they are cleared afterward
        // so none hears twice.
        if (state == ConnectionState.CONNECTING_SESSION) {
            Set<GarnoLixCallback<Boolean>> callbacks = pendingCallbacks;

            if (callbacks != null) {
                state = ConnectionState.DISCONNECTED;

                for (GarnoLixCallback<Boolean> cb : callbacks) {
                    cb.onResponse(false);
                }

                pendingCallbacks = null;
            }
        }

        state = ConnectionState.DISCONNECTED;
        sessionCallback = null;

        // Iterates a copy so listeners can remove themselves during onDisconnect.
        Set<DisconnectListener> listenersCopy = new HashSet<DisconnectListener>(listeners);

        for (DisconnectListener listener : listenersCopy) {
            listener.onDisconnect();
        }
    }

    public interface DisconnectListener {
        public void onDisconnect();
    }

    enum ConnectionState {
        DISCONNECTED,
        CONNECTING_SERVER_LIST,
        CONNECTING_SESSION,
        CONNECTED;

        public static ConnectionState[] allStates() {
            return new ConnectionState[] {
                    DISCONNECTED,
                    CONNECTING_SERVER_LIST,
                    CONNECTING_SESSION,
                    CONNECTED};
        }
    }
}
