package com.lansalor.safe.map

import com.google.android.gms.maps.model.Marker

/**
 * Draws MarkerData on a Google map and tracks the markers it added, so they can later be looked up
 * or removed by the ID from MarkerData.
 */
interface MarkerRenderer {
    /**
     * Create a list of markers using the data provided in [markerData].
     *
     * These markers will be added to the underlying Google map which this marker renderer is
     * attached to.
     *
     * @param markerData A list of MarkerData which describe the types of markers to be created.
     */
    fun createMarkers(markerData: List<MarkerData>): List<Marker>
    /**
     * Remove all the markers from the underlying Google map.
     */
    fun removeMarkers()

    /**
     * Remove the marker from the underlying Google Map, where the the markers ID matches [markerId].
     *
     * @param markerId The ID of the marker which you want to remove from the map.
     */
    fun removeMarker(markerId: String)

    /**
     * Remove all of the markers from the underlying Google Map where
     * [markerIds] contains the ID of all of the markers which should be removed from the map.
     */
    fun removeMarkers(markerIds: List<String>)

    /**
     * Returns a list of all markers which have been added to the underlying Google map.
     */
    fun getAllMarkers(): List<Marker>

    /**
     * Returns a list of all marker data for the markers which have been added to the underlying
     * Google map.
     */
    fun getAllMarkerData(): List<MarkerData>

    /**
     * Returns a list of all the markers which have been added to the underlying Google map, where
     * [markerIds] contains the ID of all of the markers which should be returned from the map.
     */
    fun getMarkers(markerIds: List<String>): List<Marker>
}
