/*
 * IOException with an optional message; the cause constructor sets the cause through initCause
 * after the message-only super call.
 */
package com.fenvoza;

import java.io.IOException;

public class NetworkException extends IOException {
    public NetworkException() {
        super();
    }

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
