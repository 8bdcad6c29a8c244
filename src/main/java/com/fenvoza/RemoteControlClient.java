package com.fenvoza;

import android.content.Context;
import android.os.SystemClock;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.GarnoLixRemoteControlHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A remote support session: the agent's commands (load a URL, open the camera, open the proxy,
 * show an image, end the analysis) go to the app's GarnoLixRemoteControlHandler, and the app's
 * state (minimized, locked, paused) goes to the agent. A session left in the background for 20 s
 * closes.
 */
public class RemoteControlClient extends ConnectionClient {
    public GarnoLixRemoteControlHandler remoteControlHandler;
    /**
     * uptimeMillis does not count deep sleep. The value is set on each new session, pause and
     * resume.
     */
    public long lastActivityTime = SystemClock.uptimeMillis();
    public Timer idleTimer;
    public final SessionState sessionState = new SessionState();
    public final PeriodicTaskRunner pauseRunner;

    public RemoteControlClient(Context context, DeviceIdStore deviceIdStore, HttpApi httpApi, String apiKey, UUID clientId) {
        super(context, deviceIdStore, httpApi, apiKey, clientId, "RemoteControlClient");
        pauseRunner = new PeriodicTaskRunner("remote-control", this, context);
        addListener(new DisconnectListener() {
            @Override
            public void onDisconnect() {
                if (remoteControlHandler != null) remoteControlHandler.onDisconnected();
            }
        });
    }

    public static GarnoLixRemoteControlHandler getRemoteControlHandler(RemoteControlClient client) {
        return client.remoteControlHandler;
    }

    public static long getLastActivityTime(RemoteControlClient client) {
        return client.lastActivityTime;
    }

    public void setRemoteControlHandler(GarnoLixRemoteControlHandler handler) {
        remoteControlHandler = handler;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    @Override
    public void connect(GarnoLixCallback<Boolean> callback) {
        super.connect(new GarnoLixCallback<Boolean>() {
            @Override
            public void onResponse(Boolean connected) {
                if (remoteControlHandler != null) {
                    if (connected) remoteControlHandler.onConnected();
                    else remoteControlHandler.onConnectFailed();
                }
                if (callback != null) callback.onResponse(connected);
            }
        });
    }

    @Override
    public void connectSession(ServerInfo server) {
        super.connectSession(server);
        // Reset for each new session, so an earlier pause does not count against it.
        lastActivityTime = SystemClock.uptimeMillis();
        // session is used only after super.connectSession has run.
        session.responseHandler.addHandler("remote-control-load-url", new OpenUrlCommandHandler(this));
        session.responseHandler.addHandler("remote-control-open-camera", new OpenCameraCommandHandler(this));
        session.responseHandler.addHandler("remote-control-open-proxy", new OpenProxyListener(this));
        session.responseHandler.addHandler("remote-control-load-image", new RemoteImageReceiver(this));
        session.responseHandler.addHandler("remote-control-terminate-analysis", new TerminateAnalysisAckHandler(this));
    }

    /** The app went to the background: the session closes unless it comes back within 20 s. */
    public synchronized void onAppPaused() {
        lastActivityTime = SystemClock.uptimeMillis();
        // One timer serves the client, and every pause schedules one more check on it. The 20.5 s
        // delay lands just past the 20 s limit.
        if (idleTimer == null) idleTimer = new Timer();
        idleTimer.schedule(new IdleTimeoutTask(this), 20500);
        // The agent is sent the app state after the pause.
        sessionState.update(this, context);
    }

    public synchronized void onAppResumed() {
        lastActivityTime = SystemClock.uptimeMillis();
        sessionState.update(this, context);
    }

    public void closeIdleSession() {
        abortConnection();
    }

    /** The agent is told that the app paused the session; after 5 s the state is sent again. */
    public void pauseSession() {
        // Each time the runner fires, the task resends the app state, the paused flag included.
        pauseRunner.setTask(new SafeRunnable() {
            @Override
            public void execute() {
                sessionState.update(RemoteControlClient.this, context);
            }
        });
        pauseRunner.startTask();
    }

    public void resumeSession() {
        // The runner stops before the update, so the state sent reads paused false.
        pauseRunner.stop();
        sessionState.update(this, context);
    }

    public void sendEvent(String event, Object... args) {
        // While not connected, events are dropped.
        if (!isConnected()) return;
        List<Object> list = new ArrayList<>();
        for (Object arg : args) list.add(arg);
        session.responseHandler.sendEventWithArgs(event, list);
    }

    public void sendFeatures(List<String> features) {
        // The features go as a single JSON array argument.
        sendEvent("remote-control-features", new JSONArray(features));
    }

    /** What the agent sees of the app. */
    public static class SessionState {
        public void update(RemoteControlClient client, Context context) {
            GarnoLixRemoteControlHandler handler = client.remoteControlHandler;
            // Without a handler, no state is sent.
            if (handler == null) return;
            try {
                JSONObject state = new JSONObject();
                state.put("minimized", handler.isAppMinimized());
                state.put("locked", handler.isAppLocked());
                // paused is true exactly while the pause runner runs.
                state.put("paused", client.pauseRunner.isRunning());
                client.sendEvent("remote-control-app-state", state);
            } catch (JSONException e) {
                ErrorReporter.getInstance().report(e);
            }
        }
    }
}
