/*
 * Holds the four map markers for one plotted item, selected and deselected plus their pulsing
 * forms, and matches any marker against them by id.
 */
package com.lansalor.safe.dashboard.familySafety

import com.google.android.gms.maps.model.Marker

data class PlottedMarker(
  val selectedMarker: Marker,
  val deselectedMarker: Marker,
  val pulsingSelectedMarker: Marker,
  val pulsingDeselectedMarker: Marker
) {
  fun containsMarker(marker: Marker): Boolean {
    return selectedMarker.id == marker.id || deselectedMarker.id == marker.id || pulsingDeselectedMarker.id == marker.id || pulsingSelectedMarker.id == marker.id
  }
}
