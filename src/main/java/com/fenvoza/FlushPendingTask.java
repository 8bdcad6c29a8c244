/*
 * Under the manager's lock, delivers a snapshot of its pending services to its listener while
 * discovery is running and changes are pending. It then clears the pending flag.
 */
package com.fenvoza;

import java.util.Map;

public class FlushPendingTask extends SafeRunnable {
    public final NsdDiscoveryManager owner;

    public FlushPendingTask(NsdDiscoveryManager owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        synchronized (owner) {
            if (NsdDiscoveryManager.isRunning(owner) && NsdDiscoveryManager.hasPending(owner)) {
                // The listener receives a clone, so later changes to the pending map do not reach
                // the map it was given.
                Map alt = (Map) NsdDiscoveryManager.getPendingServices(owner).clone();
                NsdDiscoveryManager.getListener(owner).onServicesChanged(alt);
            }
            // Cleared even when nothing was delivered, so a stopped manager drops its pending
            // state.
            NsdDiscoveryManager.setPending(owner, false);
        }
    }
}
