package com.fenvoza;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.ReverseMap;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

/**
 * Reverse-resolves addresses (PTR) on a thread of its own, asking the given DNS server (the
 * router, which knows its clients' names) or the system's; addresses without a name are left out.
 */
public class HostnameLookup {
    public final Context context;
    public final Collection<String> addresses;
    public final String dnsServer;
    public final GarnoLixCallback<Map<String, List<String>>> listener;

    public HostnameLookup(Context context, Collection<String> addresses, String dnsServer, GarnoLixCallback<Map<String, List<String>>> listener) {
        this.context = context;
        // The addresses are copied, so later changes to the caller's collection do not affect the
        // run.
        this.addresses = new ArrayList<>(addresses);
        this.dnsServer = dnsServer;
        this.listener = listener;
    }

    public void start() {
        // PTR lookups block, so they run on a worker thread. The listener is called on that same
        // thread.
        new WorkerThread() {
            @Override
            public void run() {
                Map<String, List<String>> names = new HashMap<>();
                for (String address : addresses) {
                    List<String> found = lookup(address);
                    // Addresses without a PTR answer are left out, so the map may be empty.
                    if (!found.isEmpty()) names.put(address, found);
                }
                listener.onResponse(names);
            }
        }.start();
    }

    public final List<String> lookup(String address) {
        List<String> names = new ArrayList<>();
        try {
            Lookup lookup = new Lookup(ReverseMap.fromAddress(address), Type.PTR);
            if (dnsServer != null) {
                SimpleResolver resolver = new SimpleResolver(dnsServer);
                // 2 s per query to a given server; addresses are asked one after another.
                resolver.setTimeout(Duration.ofSeconds(2));
                lookup.setResolver(resolver);
            }
            lookup.setCache(null);
            Record[] records = lookup.run();
            if (records != null) {
                for (Record record : records) {
                    // toString(true) drops the trailing dot. The cast expects only PTR records in
                    // the answer.
                    names.add(((PTRRecord) record).getTarget().toString(true));
                }
            }
        } catch (UnknownHostException e) {
            Logger.debug("HostnameLookup", "not an address", address);
        }
        return names;
    }
}
