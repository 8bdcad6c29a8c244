package com.fenvoza;

/**
 * A thread of the SDK: named after its class, and anything it throws goes to the ErrorReporter.
 */
public abstract class WorkerThread extends Thread {
    public WorkerThread() {
        setName("GarnoLix-" + getClass().getSimpleName());
        // Anything escaping run() goes to the ErrorReporter instead of the thread's default
        // handler.
        setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                ErrorReporter.getInstance().report(e);
            }
        });
    }
}
