package com.fenvoza;

/**
 * Runnable that passes any exception thrown by {@link #execute()} to the error reporter instead of throwing it.
 */
public abstract class SafeRunnable implements Runnable {

    /**
     * The work of this runnable.
     */
    public abstract void execute();

    @Override
    public void run() {
        // Catches Exception only, so Errors still escape run().
        try {
            execute();
        } catch (Exception ex) {
            // Report the exception
            ErrorReporter.getInstance().report(ex);
        }
    }
}
