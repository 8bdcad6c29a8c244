/*
 * Writes one 16-bit value through the Thrifty protocol, then ends the field the caller began.
 */
package com.gallevo.sdk.internal;

import com.microsoft.thrifty.protocol.Protocol;

import java.io.IOException;

public final class ShortWriter {
    public static void writeShort(Short _value, Protocol oprot) throws IOException {
        oprot.writeI16(_value);
        oprot.writeFieldEnd();

    }
}
