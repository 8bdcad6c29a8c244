package com.fenvoza;

/**
 * Runs the HttpApi's bulk queue again (posted while it waits for an analysis id or after a
 * failed bulk request).
 */
public class ProcessQueueTask extends SafeRunnable {
    public final HttpApi client;

    public ProcessQueueTask(HttpApi client) {
        this.client = client;
    }

    @Override
    public void execute() {
        // The queue is re-run on whatever thread this task was posted to.
        HttpApi.runQueue(client);
    }
}
