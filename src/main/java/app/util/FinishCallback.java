package app.util;

/**
 * Called once when a transfer thread has finished.
 */
public interface FinishCallback {
    /**
     * Carries no result; it only signals that the thread is done.
     */
    void onFinish();
}
