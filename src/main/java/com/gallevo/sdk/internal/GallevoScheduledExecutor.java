/*
 * A scheduled executor with one core thread that logs, at debug level, the message of any
 * exception a task ends with.
 */
package com.gallevo.sdk.internal;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public final class GallevoScheduledExecutor extends ScheduledThreadPoolExecutor {
    public GallevoScheduledExecutor(ThreadFactory threadFactory) {
        super(1, threadFactory);
    }

    @Override
    protected final void afterExecute(Runnable runnable, Throwable th) {
        super.afterExecute(runnable, th);
        // submit and schedule wrap tasks in a Future, which keeps the task's exception instead of
        // passing it here as th. Because isDone() holds, get() returns at once and rethrows that
        // exception wrapped.
        if (th == null && (runnable instanceof Future) && ((Future) runnable).isDone()) {
            try {
                ((Future) runnable).get();
            } catch (CancellationException unused) {
            } catch (ExecutionException e) {
                th = e.getCause();
            } catch (InterruptedException e) {
                // Restores the interrupt status cleared by the thrown exception.
                Thread.currentThread().interrupt();
            }
        }
        if (th instanceof RuntimeException) {
            ((RuntimeException) th).getCause();
        }
        if (th != null) {
            GallevoLogger.debugTagged("GallevoScheduledExecutor", "afterExecute", th.getMessage(), new Object[0]);
        }
    }
}
