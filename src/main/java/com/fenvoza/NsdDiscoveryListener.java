/*
 * Receives Android network service discovery callbacks and mirrors them into the owning manager's
 * state. Start, found and lost events take the manager's lock. While the manager reports running,
 * a found service is stored in its registry under a name built from service name and type. A lost
 * service is stored under the same name with a null value. Start and stop events are routed back
 * to the manager, and failures are only logged.
 */
package com.fenvoza;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

public class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
    public final NsdDiscoveryManager owner;

    public NsdDiscoveryListener(NsdDiscoveryManager owner) {
        this.owner = owner;
    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
        Log.d(NsdDiscoveryManager.getTag(), "onDiscoveryStarted() serviceType = [" + serviceType + "]");
        synchronized (owner) {
            // A start event while the owner is not running goes back to owner.startDiscovery.
            // Otherwise it keeps the running flag set.
            if (!NsdDiscoveryManager.isRunning(owner)) {
                owner.startDiscovery(this);
            } else {
                NsdDiscoveryManager.setRunning(owner, true);
            }
        }
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        Log.d(NsdDiscoveryManager.getTag(), "onDiscoveryStopped() serviceType = [" + serviceType + "]");
        // Unlike the start, found and lost handlers, this check runs without the manager's lock.
        if (NsdDiscoveryManager.isRunning(owner)) {
            // A stop received while still running is handed back to owner.stopDiscovery with this
            // listener; otherwise the running flag is just cleared.
            owner.stopDiscovery(serviceType, 1, this);
        } else {
            NsdDiscoveryManager.setRunning(owner, false);
        }
    }

    @Override
    public void onServiceFound(NsdServiceInfo serviceInfo) {
        Log.d(NsdDiscoveryManager.getTag(), "onServiceFound() serviceInfo = [" + serviceInfo + "]");
        synchronized (owner) {
            if (NsdDiscoveryManager.isRunning(owner)) {
                // No dot is added before "local": name "printer" and type "_ipp._tcp." give
                // "printer._ipp._tcp.local".
                final String name = serviceInfo.getServiceName() + "." + serviceInfo.getServiceType() + "local";
                // Each found service maps to the object returned by getServiceCache, not to
                // serviceInfo itself.
                NsdDiscoveryManager.getRegistry(owner).put(name, NsdDiscoveryManager.getServiceCache(owner));
            }
        }
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
        Log.d(NsdDiscoveryManager.getTag(), "onServiceLost() serviceInfo = [" + serviceInfo + "]");
        synchronized (owner) {
            if (NsdDiscoveryManager.isRunning(owner)) {
                final String name = serviceInfo.getServiceName() + "." + serviceInfo.getServiceType() + "local";
                // A lost service is not removed; its key stays in the registry with a null value.
                NsdDiscoveryManager.getRegistry(owner).put(name, null);
            }
        }
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Log.d(NsdDiscoveryManager.getTag(), "onStartDiscoveryFailed() serviceType = [" + serviceType + "], errorCode = [" + errorCode + "]");
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        Log.d(NsdDiscoveryManager.getTag(), "onStopDiscoveryFailed() serviceType = [" + serviceType + "], errorCode = [" + errorCode + "]");
    }
}
