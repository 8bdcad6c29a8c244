/*
 * Runnable adapter that calls the static Flusher.flush on the Flusher it was given.
 */
package com.gallevo.sdk.internal;

final class FlushTask implements Runnable {
    final Flusher owner;

    FlushTask(Flusher flusher) {
        this.owner = flusher;
    }

    @Override
    public final void run() {
        Flusher.flush(this.owner);
    }
}
