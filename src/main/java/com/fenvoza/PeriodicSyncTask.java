package com.fenvoza;

import java.util.TimerTask;

public class PeriodicSyncTask extends TimerTask {
	public final SyncManager owner;
	
	public PeriodicSyncTask(SyncManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// Locks the owner so a sync never overlaps other code holding the same SyncManager
		// monitor.
		synchronized(owner) {
			SyncManager.performSync(owner);
		}
	}
}
