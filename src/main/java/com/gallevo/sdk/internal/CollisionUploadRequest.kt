/*
 * Immutable value pairing a trip timestamp and data type with an upload watermark.
 */
package com.gallevo.sdk.internal

internal data class CollisionUploadRequest(val tripTimestamp: Long, val dataType: DataType, val uploadWatermark: Long)
