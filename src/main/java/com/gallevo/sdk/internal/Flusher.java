package com.gallevo.sdk.internal;

/**
 * Something that buffers writes and writes them out on flush; FlushTask runs the static flush on
 * the SDK looper.
 */
public interface Flusher {
    void flush(boolean force);

    /**
     * Always passes true, so this helper cannot ask for an unforced flush.
     */
    static void flush(Flusher owner) {
        owner.flush(true);
    }
}
