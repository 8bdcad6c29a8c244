package app.debug.settings;

import android.content.Context;

/**
 * Debug setting of the MFA SDK: whether it talks to its server over TLS with the data center's
 * pinned keys. The system property {@code syvania.tls} ("true" or "false") sets it; without it the
 * caller's default holds.
 */
public final class LogTag {
    public static final LogTag instance = new LogTag();

    private LogTag() {
    }

    public boolean isEnabled(Context context, boolean defaultValue) {
        String value = System.getProperty("syvania.tls");
        // Any set value other than "true", ignoring case, counts as false rather than falling back
        // to the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
