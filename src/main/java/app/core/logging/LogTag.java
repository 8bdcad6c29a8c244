package app.core.logging;

/**
 * Log tag of the MFA SDK's local storage.
 */
public enum LogTag {
    /**
     * The only constant, so every storage log line shares this one tag.
     */
    DEFAULT
}
