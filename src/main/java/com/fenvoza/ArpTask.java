package com.fenvoza;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the kernel's ARP cache (/proc/net/arp) into an address-to-MAC table and reports it. Where
 * the cache can't be read the table stays empty.
 */
public class ArpTask extends LoggedTask {
    public final Map<String, String> arpTable = new HashMap<>();

    public ArpTask(Context context, ApiClient logger) {
        super(context, logger, "ARPTask");
    }

    public Map<String, String> getArpTable() {
        return arpTable;
    }

    @Override
    public void doWork() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            reader.readLine(); // header
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] columns = line.trim().split("\\s+");
                // Column 0 is the IP address and column 3 the MAC; rows whose MAC is all zeros are
                // skipped.
                if (columns.length >= 4 && !"00:00:00:00:00:00".equals(columns[3])) {
                    arpTable.put(columns[0], columns[3]);
                }
            }
        } catch (IOException e) {
            Logger.info("ARPTask", "no ARP cache", e);
        }
        // The table is reported and the task succeeds even when the cache could not be read; the
        // table is then empty.
        getLogger().reportArpCache(arpTable);
        finish(true);
    }
}
