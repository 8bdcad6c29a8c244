/*
 * Holds a pending SDK callback's trip timestamp, serialized data and event type. Equality and
 * hashing use all three fields, while the store's key uses only timestamp and type.
 */
package com.gallevo.sdk.internal

internal class SdkCallbackRecord(
        val timestamp: Long,
        val data: String,
        val type: TripEventType
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SdkCallbackRecord
        if (timestamp != other.timestamp) return false
        if (data != other.data) return false
        if (type != other.type) return false
        return true
    }

    override fun hashCode(): Int {
        var result = timestamp.hashCode()
        result = 31 * result + data.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

}
