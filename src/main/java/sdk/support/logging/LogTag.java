package sdk.support.logging;

/**
 * Logging set-up of the MFA SDK that runs each time the SDK is initialized. The SDK's log file is
 * configured afterwards by {@code LogFileSupport.configureLogging}, which resets the logger
 * context, so nothing is set up here beyond the defaults.
 */
public final class LogTag {
    private static final LogTag instance = new LogTag();

    private LogTag() {
    }

    public static LogTag getInstance() {
        return instance;
    }

    public void configure() {
    }
}
