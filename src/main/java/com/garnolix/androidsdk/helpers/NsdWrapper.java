package com.garnolix.androidsdk.helpers;

import android.content.Context;
import android.os.Handler;

import com.fenvoza.MdnsBrowser;
import com.fenvoza.NsdServiceAddCallback;
import com.fenvoza.NsdStopTask;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * mDNS discovery over several service types: browses them all for staleMs (one more round when
 * asked), then hands every service it resolved to the callback.
 */
public class NsdWrapper {
    /**
     * Both methods must be implemented, since neither has a default body.
     */
    public final Context context;
    public final List<String> serviceTypes;
    public final GarnoLixCallback<List<ResolvedService>> callback;
    public final Handler handler = GarnoLixCallback.getHandler();
    /**
     * Synchronized because the stop task runs on the Timer's own thread. Iterating these lists
     * still needs a lock on the list.
     */
    public final List<MdnsBrowser> browsers = Collections.synchronizedList(new ArrayList<MdnsBrowser>());
    public final List<ResolvedService> discoveredServices = Collections.synchronizedList(new ArrayList<ResolvedService>());
    public final Timer timer = new Timer();

    public NsdWrapper(Context context, List<String> serviceTypes, GarnoLixCallback<List<ResolvedService>> callback) {
        this.context = context;
        this.serviceTypes = serviceTypes;
        this.callback = callback;
    }

    /**
     * The static accessors take the wrapper explicitly and return the same objects as the public
     * fields.
     */
    public static List<MdnsBrowser> getBrowsers(NsdWrapper wrapper) {
        return wrapper.browsers;
    }

    public static List<ResolvedService> getDiscoveredServices(NsdWrapper wrapper) {
        return wrapper.discoveredServices;
    }

    public static GarnoLixCallback<List<ResolvedService>> getCallback(NsdWrapper wrapper) {
        return wrapper.callback;
    }

    public static Handler getHandler(NsdWrapper wrapper) {
        return wrapper.handler;
    }

    /**
     * Each call adds new browsers to the same list and keeps the earlier ones. The stop task is
     * scheduled even when serviceTypes is empty. Timer.schedule throws for a negative staleMs or
     * after the timer is cancelled.
     */
    public void discover(int staleMs, boolean startNewCycle) {
        for (String type : serviceTypes) {
            MdnsBrowser browser = new MdnsBrowser(context, type, new NsdServiceAddCallback(this, type));
            browsers.add(browser);
            browser.start();
        }
        timer.schedule(new NsdStopTask(this, startNewCycle, staleMs), staleMs);
    }

    /** One resolved service. */
    public class ResolvedService {
        public final String serviceName;
        public final String hostname;
        public final String ip;
        public final String serviceType;
        public final Map<String, String> txtRecords;

        public ResolvedService(String serviceName, String hostname, String ip, String serviceType, Map<String, String> txtRecords) {
            this.serviceName = serviceName;
            this.hostname = hostname;
            this.ip = ip;
            this.serviceType = serviceType;
            // The map is stored as passed, so later changes by the caller show through here.
            this.txtRecords = txtRecords;
        }
    }
}
