package com.fenvoza;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Removes the cache's entries whose time has come (written through to the store as null) and posts
 * itself for the next one.
 */
public class ExpiryTask implements Runnable {
    public final TimedCache cache;

    public ExpiryTask(TimedCache cache) {
        this.cache = cache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // Uses uptimeMillis, the clock postAtTime expects, so stored expiry times must be on this
        // clock.
        long now = SystemClock.uptimeMillis();
        Map<Object, Long> expiries = TimedCache.getExpiries(cache);
        List<Object> expired = new ArrayList<>();
        long next = Long.MAX_VALUE;
        for (Map.Entry<Object, Long> entry : expiries.entrySet()) {
            // An entry due exactly now counts as expired.
            if (entry.getValue() <= now) {
                expired.add(entry.getKey());
            } else {
                next = Math.min(next, entry.getValue());
            }
        }
        // Removal waits until after the scan so the map is not changed while iterating.
        for (Object key : expired) {
            expiries.remove(key);
            // Writing null passes the removal through to the store.
            TimedCache.putValue(cache, key, null);
        }
        if (next < Long.MAX_VALUE) {
            TimedCache.setNextExpiry(cache, next);
            TimedCache.getHandler(cache).postAtTime(TimedCache.getExpiryRunnable(cache), next);
        } else {
            // 0 records that nothing is left to expire.
            TimedCache.setNextExpiry(cache, 0);
        }
    }
}
