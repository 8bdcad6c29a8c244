package com.fenvoza;

import android.os.SystemClock;

import java.util.TimerTask;

public class IdleTimeoutTask extends TimerTask {
	public final RemoteControlClient owner;
	
	public IdleTimeoutTask(RemoteControlClient owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// make sure we still need to close
		long difference = SystemClock.uptimeMillis() - RemoteControlClient.getLastActivityTime(owner);
		if(difference > 20000) 
			owner.closeIdleSession();
	}
};
