/*
 * Converts between BLE byte arrays and strings, hex text and int arrays for display and transport.
 * A null input gives an empty result, and firmwareBytesToString builds on byteArrayToIntArray.
 */
package com.lansalor.ble.service.executors

import java.util.Formatter

object BluetoothDataUtils {

    /**
     * Bytes are signed, so 0xFF becomes -1 rather than 255.
     */
    fun byteArrayToIntArray(data: ByteArray?): IntArray {
        if(data == null) {
            return IntArray(0)
        }
        val result = IntArray(data.size)
        data.forEachIndexed { i, _ ->
            result[i] = data[i].toInt()
        }
        return result
    }

    /**
     * Leading zero bytes are skipped and the rest are joined with dots. For example, [0,1,2,3]
     * skips index 0, then gives "1.", "1.2." and finally "1.2.3". Zeros after the first non-zero
     * byte are kept.
     */
    fun firmwareBytesToString(bytes: ByteArray): String {
        val data = byteArrayToIntArray(bytes)
        val builder = StringBuilder()
        for (i in data.indices) {
            if (builder.isNotEmpty() || data[i] != 0) {
                builder.append(data[i])
                if (i < data.size - 1) {
                    builder.append(".")
                }
            }
        }
        return builder.toString()
    }

    /**
     * %02X on a Byte prints it unsigned, so -1 gives "FF" and 10 gives "0A".
     */
    fun byteArrayToHexString(data: ByteArray?): String {
        if(data == null) {
            return ""
        }
        val sb = StringBuilder(data.size * 2)
        val formatter = Formatter(sb)
        for (b in data)
            formatter.format("%02X", b)
        return sb.toString()
    }

    fun byteArrayToString(data: ByteArray?): String {
        if(data == null) {
            return ""
        }
        // Stop at null terminator
        var end = data.size
        for (i in data.indices) {
            if (data[i] == 0x00.toByte()) {
                end = i
                break
            }
        }
        val slice = data.copyOfRange(0, end)
        return String(slice, Charsets.UTF_8)
    }

    /**
     * Each character's code is cut to its low 8 bits, so only codes up to 255 survive intact. An
     * empty string returns null.
     */
    fun stringToByteArray(string: String): ByteArray? {
        if(string.isEmpty()) return null
        val byteArray = ByteArray(string.length)
        string.forEachIndexed { i, char -> byteArray[i] = char.code.toByte()  }
        return byteArray
    }

    /**
     * Input of odd length returns an empty array. "0AFF" gives [10, -1], and a non-hex character
     * makes toInt(16) throw.
     */
    fun hexStringToByteArray(hexString: String): ByteArray {
        var result = ByteArray(0)
        if (hexString.length % 2 == 0) {
            result = hexString.chunked(2)
                .map { it.toInt(16).toByte() }
                .toByteArray()
        }
        return result
    }
}
