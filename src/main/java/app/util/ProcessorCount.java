package app.util;

/**
 * The number of processors the speed test sizes its connection count by.
 */
public final class ProcessorCount {
    public static int get() {
        // Never below 1, and may differ between calls while the process runs.
        return Runtime.getRuntime().availableProcessors();
    }
}
