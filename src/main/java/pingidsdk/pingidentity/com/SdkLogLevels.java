package pingidsdk.pingidentity.com;

import ch.qos.logback.classic.Level;

/**
 * The level of the MFA SDK's own log file.
 */
public final class SdkLogLevels {
    public static final Level logLevel = Level.INFO;

    private SdkLogLevels() {
    }
}
