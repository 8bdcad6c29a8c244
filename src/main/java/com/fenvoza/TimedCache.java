/*
 * Mirrors values into a BackingStore while delaying removals. Putting null for a cached key
 * schedules an expiry timeToLive ms later instead of forwarding at once, and putting the cached
 * value again cancels that expiry. Per-key deadlines live in expiries, and a single ExpiryTask is
 * posted on a Handler for the earliest one, tracked in nextExpiry. The static accessors expose
 * this state to that task.
 */
package com.fenvoza;

import android.os.Handler;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class TimedCache<Key, Value> {
    public final Map<Key, Value> values = new HashMap<>();
    public final Map<Key, Long> expiries = new HashMap<>();
    public final BackingStore<Key, Value> store;
    /**
     * Created on the first put with a nonzero TTL, using the calling thread's Looper.
     */
    public Handler handler;
    public final Runnable expiryRunnable = new ExpiryTask(this);
    public final int timeToLive; // milliseconds
    public long nextExpiry; // in SystemClock.uptimeMillis() time; 0 if nothing pending

    public TimedCache(int timeToLive, BackingStore<Key, Value> store) {
        // A zero TTL is allowed and makes put a plain pass-through to the store.
        if (timeToLive < 0) throw new IllegalArgumentException();
        if (store == null) throw new NullPointerException();
        this.timeToLive = timeToLive;
        this.store = store;
    }

    public void clear() {
        values.clear();
        expiries.clear();
        // The handler is still null if no put with a nonzero TTL has happened yet.
        if (handler != null) handler.removeCallbacks(expiryRunnable);
        nextExpiry = 0;
    }

    public final void unschedule(Key key) {
        Long expiry = expiries.remove(key);
        // The posted time is recomputed only when the removed deadline was the one posted. For
        // example, with A at 100 and B at 150, removing A reposts the task for 150.
        if (expiry != null && expiry == nextExpiry) {
            long nextExpiry = Long.MAX_VALUE;
            for (long pending : expiries.values()) {
                if (pending < nextExpiry) nextExpiry = pending;
            }
            // If another key shares the removed deadline, the posted runnable is left as it is.
            if (expiry != nextExpiry) {
                handler.removeCallbacks(expiryRunnable);
                this.nextExpiry = 0;
                if (nextExpiry < Long.MAX_VALUE) {
                    this.nextExpiry = nextExpiry;
                    handler.postAtTime(expiryRunnable, nextExpiry);
                }
            }
        }
    }

    public void put(Key key, Value value) {
        Value currentValue;
        // With a zero TTL nothing is cached or scheduled, and even null goes straight to the
        // store.
        if (timeToLive == 0) {
            store.put(key, value);
            return;
        }
        if (handler == null) handler = new Handler();
        currentValue = values.get(key);
        if (currentValue == null) {
            // Null for a key that is not cached is ignored.
            if (value == null) return;
        } else if (value == null) {
            // The old value stays in values and in the store until the expiry runs.
            schedule(key);
            return;
        } else if (currentValue.equals(value)) {
            // Putting the same value again keeps the entry and drops any pending expiry.
            unschedule(key);
            return;
        }
        // A different value replaces the old one and clears any pending expiry for the key.
        replace(key, value);
    }

    public final void replace(Key key, Value value) {
        unschedule(key);
        store(key, value);
    }

    public final void schedule(Key key) {
        // The runnable is reposted only when this deadline is earlier than the posted one. With
        // nextExpiry at 500 and a new deadline of 800, nothing is reposted and the key just waits
        // in expiries.
        long nextExpiry = SystemClock.uptimeMillis() + timeToLive;
        if (this.nextExpiry != 0) {
            if (nextExpiry < this.nextExpiry) {
                handler.removeCallbacks(expiryRunnable);
                this.nextExpiry = nextExpiry;
                handler.postAtTime(expiryRunnable, nextExpiry);
            }
        } else {
            this.nextExpiry = nextExpiry;
            handler.postAtTime(expiryRunnable, nextExpiry);
        }
        expiries.put(key, nextExpiry);
    }

    public final void store(Key key, Value value) {
        values.put(key, value);
        store.put(key, value);
    }

    public static long setNextExpiry(TimedCache cache, long nextExpiry) {
        cache.nextExpiry = nextExpiry;
        return nextExpiry;
    }

    public static Map getExpiries(TimedCache cache) {
        return cache.expiries;
    }

    public static void putValue(TimedCache cache, Object key, Object value) {
        cache.store(key, value);
    }

    public static Runnable getExpiryRunnable(TimedCache cache) {
        return cache.expiryRunnable;
    }

    public static Handler getHandler(TimedCache cache) {
        return cache.handler;
    }

    interface BackingStore<Key, Value> {
        void put(Key key, Value value);
    }
}
