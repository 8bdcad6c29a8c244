/*
 * Stores the list from a successful response as the discovery task's service types. It then
 * finishes that task with success.
 */
package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.List;

public class StringListCallback extends GarnoLixCallback<List<String>> {
    public final NsdDiscoveryTask owner;

    public StringListCallback(NsdDiscoveryTask owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(List<String> messages) {
        // Assigned before finishing, so the task already holds the list when it completes.
        owner.serviceTypes = messages;
        NsdDiscoveryTask.finishTask(owner, true);
    }
}
