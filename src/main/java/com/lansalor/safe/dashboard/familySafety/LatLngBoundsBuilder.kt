/*
 * Collects map points and computes the smallest bounds that contain them all.
 */
package com.lansalor.safe.dashboard.familySafety

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

internal class LatLngBoundsBuilder {

    private var latLngBounds: LatLngBounds? = null
    private val latLngList = mutableListOf<LatLng>()

    fun addLatLng(latLng: LatLng) {
        latLngList.add(latLng)
    }

    fun getLatLongBounds(): LatLngBounds? {
        // LatLngBounds.Builder.build throws when no point was included, so an empty list returns
        // null instead. A single point gives bounds with both corners at that point.
        if (latLngList.isEmpty()) {
            return null
        }

        return latLngBounds ?: LatLngBounds.Builder()
            .apply {
                latLngList.forEach { include(it) }
            }
            .build()
    }
}
