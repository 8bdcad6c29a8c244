package app.debug.config;

/**
 * Build configuration tag read when the MFA SDK's logging is configured: a release build.
 */
public enum LogTag {
    /**
     * The single constant; no other build kind is defined here.
     */
    INSTANCE
}
