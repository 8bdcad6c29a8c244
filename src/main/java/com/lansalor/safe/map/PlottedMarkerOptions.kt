/*
 * Bundles the four marker options a plotted marker uses for its selected, deselected and pulsing
 * states.
 */
package com.lansalor.safe.map

import com.google.android.gms.maps.model.MarkerOptions

data class PlottedMarkerOptions constructor(
    val selectedMarker: MarkerOptions,
    val deselectedMarker: MarkerOptions,
    val pulsingSelectedMarker: MarkerOptions,
    val pulsingDeselectedMarker: MarkerOptions
)
