package com.fenvoza;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Browses one mDNS service type on the Wi-Fi network (JmDNS) and hands each service it resolves to
 * the listener.
 */
public class MdnsBrowser implements ServiceListener {
    /**
     * Called from JmDNS's own threads, once per resolved service.
     */
    public interface Listener {
        void onServicesFound(Map<String, MdnsRecords.Resolved> records);
    }

    public final Context context;
    public final String serviceType;
    public final Listener listener;
    /**
     * Acquired even if JmDNS cannot start; only stop() releases it.
     */
    public WifiManager.MulticastLock lock;
    public volatile JmDNS jmdns;
    public volatile boolean stopped;

    public MdnsBrowser(Context context, String serviceType, Listener listener) {
        this.context = context;
        // Normalised once here, so every lookup uses the full ".local." form.
        this.serviceType = qualified(serviceType);
        this.listener = listener;
    }

    /** "_http._tcp" and "_http._tcp." become "_http._tcp.local.". */
    public static String qualified(String type) {
        String t = type.endsWith(".") ? type : type + ".";
        // "_http._tcp.local" only needs the dot and becomes "_http._tcp.local.".
        return t.endsWith("local.") ? t : t + "local.";
    }

    public void start() {
        new WorkerThread() {
            @Override
            public void run() {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                lock = wifi.createMulticastLock("GarnoLix-mDNS");
                // Wi-Fi drops multicast packets unless a multicast lock is held.
                lock.acquire();
                try {
                    NetworkState state = NetworkState.current;
                    // Binds to the known local IP; with no network state, JmDNS picks an interface
                    // itself.
                    JmDNS created = state == null ? JmDNS.create() : JmDNS.create(InetAddress.getByName(state.localIp));
                    // stop() may have run while creation was blocking. Checking under the same
                    // lock closes a late instance rather than leaving it running.
                    synchronized (MdnsBrowser.this) {
                        if (stopped) {
                            created.close();
                            return;
                        }
                        jmdns = created;
                    }
                    // Added after jmdns is set, so serviceAdded can already request details.
                    created.addServiceListener(serviceType, MdnsBrowser.this);
                } catch (IOException e) {
                    Logger.info("MdnsBrowser", "can't browse " + serviceType, e);
                }
            }
        }.start();
    }

    public void stop() {
        final JmDNS running;
        // Taken and cleared under the lock, so only one of start() and stop() closes an instance.
        synchronized (this) {
            stopped = true;
            running = jmdns;
            jmdns = null;
        }
        // Closing can block, so it runs off the caller's thread.
        new WorkerThread() {
            @Override
            public void run() {
                try {
                    if (running != null) running.close();
                } catch (IOException e) {
                    Logger.info("MdnsBrowser", "close failed", e);
                }
                if (lock != null && lock.isHeld()) lock.release();
            }
        }.start();
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        JmDNS current = jmdns;
        // Asking for details, with a 1000 ms timeout, is what leads to serviceResolved; after
        // stop() jmdns is null and nothing is asked.
        if (current != null) current.requestServiceInfo(event.getType(), event.getName(), 1000);
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
        ServiceInfo info = event.getInfo();
        Map<String, String> txt = new HashMap<>();
        for (Enumeration<String> names = info.getPropertyNames(); names.hasMoreElements(); ) {
            String name = names.nextElement();
            txt.put(name, info.getPropertyString(name));
        }
        // Only the first address is used; null when there is none.
        String[] addresses = info.getHostAddresses();
        MdnsRecords.Resolved resolved = new MdnsRecords.Resolved(
                new MdnsRecords.Service(info.getName(), info.getServer(), info.getPort()),
                new MdnsRecords.Address(addresses.length > 0 ? addresses[0] : null),
                new MdnsRecords.Text(txt));
        // Results arriving after stop() are dropped. Each call carries one service, keyed by its
        // name.
        if (!stopped) listener.onServicesFound(Collections.singletonMap(info.getName(), resolved));
    }
}
