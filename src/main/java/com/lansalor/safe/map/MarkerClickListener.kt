/*
 * Receives the MarkerData of a tapped marker from MapController.
 */
package com.lansalor.safe.map

interface MarkerClickListener {
    fun onMarkerClick(markerData: MarkerData)
}
