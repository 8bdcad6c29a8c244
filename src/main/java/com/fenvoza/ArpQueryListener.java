package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.List;
import java.util.Map;

/**
 * The names found for the ARP cache's addresses are reported and the task ends.
 */
public class ArpQueryListener extends GarnoLixCallback<Map<String, List<String>>> {
    public final ArpHostnameQueryTask task;

    public ArpQueryListener(ArpHostnameQueryTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Map<String, List<String>> names) {
        // A reply that arrives after the task has ended, whether cancelled or timed out, is
        // dropped rather than reported.
        if (task.isFinished()) return;
        ArpHostnameQueryTask.apiClientOf(task).reportIpToHostname(names);
        ArpHostnameQueryTask.completeTask(task, true);
    }
}
