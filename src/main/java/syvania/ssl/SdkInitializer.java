package syvania.ssl;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the platform's TLS provider when the SDK starts, so that the first pinned connection
 * (see PinnedSocketFactory) does not pay for it.
 */
public final class SdkInitializer {
    private static final Logger log = LoggerFactory.getLogger(SdkInitializer.class);

    private SdkInitializer() {
    }

    public static void initialize() {
        try {
            // SSLContext.getDefault() is what loads the provider. The message string is built even
            // when debug logging is off.
            log.debug("message=\"TLS provider: " + SSLContext.getDefault().getProvider().getName() + "\"");
        } catch (NoSuchAlgorithmException e) {
            log.error("message=\"No TLS provider\"", e);
        }
    }
}
