package com.fenvoza;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.GarnoLixLiveViewHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

/**
 * Live view client for the GarnoLix SDK
 */
public class LiveViewClient extends ConnectionClient
{

	/**
	 * Null until setLiveViewHandler is called; event handlers read it through getLiveViewHandler.
	 */
	public GarnoLixLiveViewHandler liveViewHandler;
	/**
	 * Long.MAX_VALUE means no deadline has been set yet.
	 */
	public long deadline = Long.MAX_VALUE;
	public Timer keepAliveTimer = null;

	public final DisconnectListener stateListener = new LiveViewDisconnectListener(this);

	/**
	 * Initialize instance
	 * @param context App context
	 */
	public LiveViewClient(Context context, DeviceIdStore deviceId, HttpApi httpApi, String userAgent, UUID serviceId)
	{
		super(context, deviceId, httpApi, userAgent, serviceId, "LiveViewClient");
		addListener(stateListener);
	}

	public static long setDeadline(LiveViewClient client, long deadline)
	{
		client.deadline = deadline;
		return deadline;
	}

	public static GarnoLixLiveViewHandler getLiveViewHandler(LiveViewClient client)
	{
		return client.liveViewHandler;
	}

	public static long getDeadline(LiveViewClient client)
	{
		return client.deadline;
	}

	@Override
	public void connect(GarnoLixCallback<Boolean> callback)
	{
		// Connection results go to LiveViewConnectCallback, which passes them on to the caller's callback.
		super.connect(new LiveViewConnectCallback(this, callback));
	}

	/**
	 * Set the LiveView handler
	 * @param liveViewHandler LiveView handler
	 */
	public void setLiveViewHandler(GarnoLixLiveViewHandler liveViewHandler)
	{
		this.liveViewHandler = liveViewHandler;
	}

	@Override
	public void connectSession(ServerInfo serverInfo)
	{
		super.connectSession(serverInfo);

		//Build a map of events this client can respond to.
		session.responseHandler.addHandler("live-view-room-token", new RoomTokenHandler(this));
		session.responseHandler.addHandler("live-view-load-image", new OpenPhotoHandler(this));
		session.responseHandler.addHandler("live-view-close-photo", new ClosePhotoHandler(this));
		session.responseHandler.addHandler("live-view-end-session", new EndSessionHandler(this));
		session.responseHandler.addHandler("live-view-toggle-flash", new ToggleFlashHandler(this));
		session.responseHandler.addHandler("live-view-snapshot-clicked", new SnapshotClickedHandler(this));
		session.responseHandler.addHandler("ping", new PingHandler(this));

		// Replace any running timer with a new one that fires every 5 seconds.
		if(keepAliveTimer != null)
		{
			keepAliveTimer.cancel();
			keepAliveTimer = null;
		}
		// Cancelling first keeps a reconnect from leaving two timers sending keep-alives.
		keepAliveTimer = new Timer();
		// First run is immediate (delay 0), then every 5000 ms.
		keepAliveTimer.schedule(new LiveViewTimerTask(this), 0, 5000);
	}

	/**
	 * Send the client's state to the LiveView server
	 * @param state Device state string
	 */
	public void sendClientState(String state)
	{
		// Events are dropped silently while disconnected, so no call here fails or queues.
		if(!isConnected())
		{
			return;
		}

		List<Object> params = new ArrayList<>();
		params.add(state);
		session.responseHandler.sendEventWithArgs("live-view-client-state", params);
	}

	/**
	 * Ask the server to initialize the live view room. No arguments are sent with the event.
	 */
	public void initializeRoom()
	{
		// Silently does nothing when not connected.
		if(!isConnected())
		{
			return;
		}

		ArrayList<Object> args = new ArrayList<>();
		session.responseHandler.sendEventWithArgs("live-view-initialize-room", args);
	}
}
