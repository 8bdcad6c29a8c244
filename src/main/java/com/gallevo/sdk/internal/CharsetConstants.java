package com.gallevo.sdk.internal;

import java.nio.charset.Charset;

/**
 * Charset constant looked up by name once at load time.
 */
public final class CharsetConstants {
    /**
     * UTF-8: eight-bit UCS Transformation Format.
     */
    public static final Charset UTF_8 = Charset.forName("UTF-8");
}
