/*
 * Writes a boolean value to a Thrift protocol and then closes the current field with
 * writeFieldEnd.
 */
package com.gallevo.sdk.internal;

import com.microsoft.thrifty.protocol.Protocol;

import java.io.IOException;

public final class BoolWriter {
    public static void writeBool(Boolean b, Protocol out) throws IOException {
        out.writeBool(b);
        out.writeFieldEnd();
    }
}
