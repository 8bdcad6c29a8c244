/*
 * Creates threads named after a fixed prefix plus a running number, and keeps weak references to
 * them. dumpThreadStacks walks those references and writes the name and stack of each thread that
 * is still reachable and alive.
 */
package com.gallevo.sdk.internal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ThreadFactory that assigns given name to each thread.
 */
public final class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCounter = new AtomicInteger(1);
    private final String namePrefix;
    /**
     * Weak references keep finished threads from staying reachable through the factory; entries
     * are never removed, and cleared ones are skipped when dumping.
     */
    private final ArrayList<WeakReference<Thread>> threads;

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
        threads = new ArrayList<>( 1);
    }

    /**
     * Returns a dump of all stacks of all alive threads.
     */
    public String dumpThreadStacks() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0 ; i <  threads.size(); i++) {
            Thread thread = threads.get(i).get();
            // Threads that were collected or have ended are left out, so the dump may be empty.
            if (thread != null && thread.isAlive()) {
                sb.append("Thread name: ")
                  .append(thread.getName())
                  .append("\n");
                for (StackTraceElement e : thread.getStackTrace()) {
                    sb.append(e.toString()).append("\n");
                }
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    @Override
    public Thread newThread(Runnable r) {
        // Numbering starts at 1, so the first threads are "prefix-1" and "prefix-2".
        Thread t = new Thread(r, namePrefix + "-" + threadCounter.getAndIncrement());
        threads.add(new WeakReference<>(t));
        return t;
    }
}
