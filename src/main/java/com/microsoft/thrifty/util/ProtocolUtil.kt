package com.microsoft.thrifty.util

import com.microsoft.thrifty.protocol.Protocol

import java.io.IOException
import java.net.ProtocolException

/**
 * Utility methods for Thrift protocol operations.
 */
object ProtocolUtil {
    /**
     * Skips a Thrift value of the given type.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun skip(protocol: Protocol, typeCode: Byte) {
        // Thrift type codes
        when (typeCode.toInt()) {
            2 -> protocol.readBool()
            3 -> protocol.readByte()
            4 -> protocol.readDouble()
            6 -> protocol.readI16()
            8 -> protocol.readI32()
            10 -> protocol.readI64()
            11 -> protocol.readString()
            12 -> {
                protocol.readStructBegin()
                while (true) {
                    val field = protocol.readFieldBegin()
                    // A field of type 0 marks the end of the struct.
                    if (field.typeId.toInt() == 0) {
                        break
                    }
                    skip(protocol, field.typeId)
                    protocol.readFieldEnd()
                }
                protocol.readStructEnd()
            }
            13 -> {
                val mapMeta = protocol.readMapBegin()
                repeat(mapMeta.size) {
                    skip(protocol, mapMeta.keyTypeId)
                    skip(protocol, mapMeta.valueTypeId)
                }
                protocol.readMapEnd()
            }
            14 -> {
                val setMeta = protocol.readSetBegin()
                repeat(setMeta.size) {
                    skip(protocol, setMeta.elementTypeId)
                }
                protocol.readSetEnd()
            }
            15 -> {
                val listMeta = protocol.readListBegin()
                repeat(listMeta.size) {
                    skip(protocol, listMeta.elementTypeId)
                }
                protocol.readListEnd()
            }
            else -> throw ProtocolException("Unrecognized TType value: $typeCode")
        }
    }
}
