package com.fenvoza;

import android.content.Context;

import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

/**
 * Resolves the configured host names (A records), through the given DNS server or the system's,
 * and reports each answer with the time it took.
 */
public class DnsQueryTask extends LoggedTask {
    public final List<String> hostnames;
    public final String server;

    public DnsQueryTask(Context context, ApiClient logger, List<String> hostnames, String server) {
        super(context, logger, "DNSQueryTask");
        this.hostnames = hostnames;
        this.server = server;
    }

    @Override
    public void doWork() {
        // Lookups block, so they run on a worker thread.
        new WorkerThread() {
            @Override
            public void run() {
                for (String hostname : hostnames) {
                    // Each answer is reported as soon as it arrives. Cancelling skips the rest and
                    // never calls finish.
                    if (isCancelled()) return;
                    getLogger().reportDnsQueryResult(query(hostname, server));
                }
                finish(true);
            }
        }.start();
    }

    /**
     * Never throws for a bad name or server: the exception text goes into result instead. Only A
     * records are collected.
     */
    public static QueryResult query(String hostname, String server) {
        long start = System.nanoTime();
        QueryResult result = new QueryResult(hostname, server);
        try {
            Lookup lookup = new Lookup(hostname, Type.A);
            // Without a server the lookup keeps the library's default resolver.
            if (server != null) {
                SimpleResolver resolver = new SimpleResolver(server);
                // The 3 s timeout applies only to a given server.
                resolver.setTimeout(Duration.ofSeconds(3));
                lookup.setResolver(resolver);
            }
            // No cache, so every query goes to the network and the latency is real.
            lookup.setCache(null);
            Record[] records = lookup.run();
            // getErrorString gives a status text on success too, so result is set whenever run
            // returns.
            result.result = lookup.getErrorString();
            if (records != null) {
                for (Record record : records) {
                    if (record instanceof ARecord) result.addresses.add(((ARecord) record).getAddress().getHostAddress());
                }
            }
        } catch (TextParseException | UnknownHostException e) {
            // A bad name or an unresolvable server address lands here; the address list stays
            // empty.
            result.result = e.toString();
        }
        // Measured on every path, failures included, e.g. 40_500_000 ns gives 40 ms.
        result.latencyMs = (System.nanoTime() - start) / 1_000_000;
        return result;
    }

    /** One name's answer. */
    public static class QueryResult {
        public final String hostname;
        public final String server;
        public final List<String> addresses = new ArrayList<>();
        public String result;
        public long latencyMs;

        public QueryResult(String hostname, String server) {
            this.hostname = hostname;
            this.server = server;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("hostname", hostname);
                // A null server is written as "system".
                json.put("server", server == null ? "system" : server);
                json.put("addresses", new JSONArray(addresses));
                json.put("result", result);
                json.put("latencyMs", latencyMs);
            } catch (JSONException e) {
                ErrorReporter.getInstance().report(e);
            }
            return json;
        }
    }
}
