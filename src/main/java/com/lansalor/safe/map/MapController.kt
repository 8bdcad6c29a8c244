/*
 * MapController drives a GoogleMap: it hands marker creation, lookup and removal to one renderer
 * per marker type, moves the camera to fit or center markers, and keeps tile overlays under caller
 * ids. A marker tap records the marker and forwards its MarkerData tag to the given listener.
 * updateMarkers diffs the marker data of all renderers against the new data and applies the result
 * through addMarkers and removeMarkers. The renderers and the tap listener are bound to the map
 * passed in at construction, so assigning a new value to map later does not move them.
 */
package com.lansalor.safe.map

import android.content.Context
import android.location.Location
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.dashboard.familySafety.LatLngBoundsBuilder
import com.lansalor.safe.utils.DiffUtil
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.TileProvider

class MapController(
    var map: GoogleMap,
    private val context: Context,
    private val markerClickListener: MarkerClickListener,
) {

    /**
     * Last marker tapped, set by the tap listener below.
     */
    private var selectedMarker: Marker? = null
    /**
     * Overlays added through addTileOverlay, keyed by the caller's id so they can be shown, hidden
     * or removed later.
     */
    private val tileOverlays = mutableMapOf<String, TileOverlay>()

    companion object {
        // A bounds diagonal shorter than this many meters is centered at a fixed zoom instead of
        // being fitted.
        private const val DISTANCE_THRESHOLD_METERS = 250
        private const val DEFAULT_ZOOM = 15f
        // Camera animation length in milliseconds.
        private const val ANIMATION_DURATION = 1000
    }

    /**
     * Marker types without an entry here are ignored by every call that goes through the nullable
     * lookup.
     */
    private val markerRenderers: Map<MarkerType, MarkerRenderer> = mapOf(
        MarkerType.FAMILY_MEMBER to FamilyMarkerRenderer(map, context),
        MarkerType.GEOFENCE to GeofenceMarkerRenderer(map, context),
    )

    private val mapMarkerClickListener: GoogleMap.OnMarkerClickListener =
        GoogleMap.OnMarkerClickListener { marker ->
            selectedMarker = marker
            // Markers whose tag is not MarkerData still count as tapped, but the listener is not
            // called.
            val tappedData = marker.tag as? MarkerData
            tappedData?.let {
                markerClickListener.onMarkerClick(tappedData)
            }
            // Returning true consumes the tap, so the map skips its default info window and camera
            // move.
            true
        }

    init {
        // Registered once, on the map given at construction.
        this.map.setOnMarkerClickListener(mapMarkerClickListener)
    }

    internal fun addMarkers(markerType: MarkerType, data: List<MarkerData>) {
        markerRenderers[markerType]?.createMarkers(data)
    }

    fun moveCamera(latitude: Double, longitude: Double, zoomLevel: Float) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), zoomLevel))
    }

    fun setMapType(mapType: Int) {
        map.mapType = mapType
    }

    fun centerCameraWithinBounds(
        markerType: MarkerType,
        markerIds: List<String>,
        animate: Boolean = true,
    ) {
        ArloLog.d(TAG, "centerCameraWithinBounds for ${markerIds.size} markers")

        // Retrieve Markers
        val markers = markerRenderers[markerType]?.getMarkers(markerIds) ?: emptyList()
        ArloLog.d(TAG, "Found ${markers.size} markers")

        // Distinct LatLng of Markers
        val locations =
            markers.distinctBy { it.position }.map { it.position }
        ArloLog.d(TAG, "Found ${locations.size} locations")

        // Markers sharing a position were reduced to one point above, so bounds are built only
        // from distinct positions.
        val bounds = LatLngBoundsBuilder().apply {
            locations.forEach { addLatLng(it) }
        }.getLatLongBounds()

        // Without bounds the camera and padding stay as they are.
        bounds?.let {
            // For example, two members 100 m apart give a 100 m diagonal, under 250, so the camera
            // centers on them at zoom 15 instead of fitting a tiny box.
            if (areLocationsTooClose(it)) {
                ArloLog.d(TAG, "Locations too close, move camera")
                moveCameraPosition(it, animate)
            } else {
                ArloLog.d(TAG, "Locations not too close, animate camera to new bounds")
                // Padding is set on the map before the animation so the bounds fit inside the
                // padded area. It stays in effect for later camera moves. Left and right share one
                // dimension.
                map.setPadding(
                    context.resources.getDimension(R.dimen.family_safety_map_left_right_padding)
                        .toInt(),
                    context.resources.getDimension(R.dimen.family_safety_map_top_padding).toInt(),
                    context.resources.getDimension(R.dimen.family_safety_map_left_right_padding)
                        .toInt(),
                    context.resources.getDimension(R.dimen.family_safety_map_bottom_padding)
                        .toInt(),
                )
                // Edge padding is 0 here because the map padding set above already provides the
                // margin.
                map.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        it,
                        0,
                    ),
                    ANIMATION_DURATION,
                    null,
                )
            }
        }
    }

    fun centerCameraOnPosition(
        bottomPadding: Int,
        markerType: MarkerType,
        markerId: String,
    ) {
        // An unknown marker type or id leaves both padding and camera unchanged.
        markerRenderers[markerType]?.let { renderer ->
            renderer.getMarkers(listOf(markerId))?.firstOrNull()?.let { marker ->
                map.setPadding(
                    context.resources.getDimension(R.dimen.family_safety_map_left_right_padding)
                        .toInt(),
                    context.resources.getDimension(R.dimen.family_safety_map_top_padding).toInt(),
                    context.resources.getDimension(R.dimen.family_safety_map_left_right_padding)
                        .toInt(),
                    bottomPadding,
                )
                // Zoom is always reset to DEFAULT_ZOOM, whatever the current zoom is.
                map.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(marker.position, DEFAULT_ZOOM),
                    ANIMATION_DURATION,
                    null,
                )
            }
        }
    }

    /**
     * The bounds' span is ignored: only its center is used, at the given zoom.
     */
    private fun moveCameraPosition(
        bounds: LatLngBounds,
        animate: Boolean = true,
        zoom: Float = DEFAULT_ZOOM,
    ) {
        if (animate) {
            map.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    bounds.center,
                    zoom,
                ),
                ANIMATION_DURATION,
                null,
            )
        } else {
            map.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    bounds.center,
                    zoom,
                ),
            )
        }
    }

    private fun areLocationsTooClose(bounds: LatLngBounds): Boolean {
        val result = FloatArray(1)
        // Writes the distance in meters between the southwest and northeast corners, the diagonal
        // of the bounds, into result[0].
        Location.distanceBetween(
            bounds.southwest.latitude,
            bounds.southwest.longitude,
            bounds.northeast.latitude,
            bounds.northeast.longitude,
            result,
        )
        return result[0] < DISTANCE_THRESHOLD_METERS
    }

    private fun removeMarkers(markerType: MarkerType) {
        markerRenderers[markerType]?.removeMarkers()
    }

    /**
     * The renderer removes markers by id only, so the rest of each MarkerData does not matter
     * here.
     */
    internal fun removeMarkers(markerType: MarkerType, markers: List<MarkerData>) {
        markerRenderers[markerType]?.removeMarkers(markers.map { it.id })
    }

    fun updateMarkers(markerType: MarkerType, locations: List<MarkerData>) {
        // Holds the current data of every renderer, not only the one for markerType, so the diff
        // covers all markers on the map.
        val allCurrentElementsSorted = markerRenderers.values.flatMap { it.getAllMarkerData() }
            .sortedBy { it.id }

        val allOtherCurrentElements =
            markerRenderers.filterKeys { it != markerType }.entries.flatMap { it.value.getAllMarkerData() }

        // Only markerType's data is replaced. For example, if current is family A and geofence G,
        // then updateMarkers(FAMILY, [A, B]) gives new data G, A, B, and B is reported as
        // inserted.
        val allNewElementsSorted = (allOtherCurrentElements + locations).sortedBy { it.id }

        DiffUtil.calculateDiff(allCurrentElementsSorted, allNewElementsSorted)
            .dispatchUpdatesTo(object : DiffUtil.DatasetUpdateCallback {
                override fun onInserted(elementIds: List<String>) {
                    // Inserted ids are looked up in the new list and grouped by each item's own
                    // markerType, so an item in locations with another type goes to that type's
                    // renderer.
                    allNewElementsSorted.filter { marker -> elementIds.contains(marker.id) }
                        .groupBy { it.markerType }
                        .forEach {
                            addMarkers(it.key, it.value)
                        }
                }

                override fun onRemoved(elementIds: List<String>) {
                    // Removed ids are looked up in the current list, where they are still
                    // present.
                    allCurrentElementsSorted.filter { marker -> elementIds.contains(marker.id) }
                        .groupBy { it.markerType }
                        .forEach {
                            removeMarkers(it.key, it.value)
                        }
                }

                override fun onChanged(elementIds: List<String>) {
                    // A changed marker is rebuilt from its new data rather than edited in place.
                    allNewElementsSorted.filter { marker -> elementIds.contains(marker.id) }
                        .groupBy { it.markerType }
                        .forEach {
                            // Removal comes first so the old marker for the id is gone before the
                            // new one is created.
                            removeMarkers(it.key, it.value)
                            addMarkers(it.key, it.value)
                        }
                }
            })
    }

    fun hideMarkers(markerType: MarkerType) {
        ArloLog.d(TAG, "$this hiding markers for $markerType")
        // Markers are only made invisible, so they stay in the renderer.
        markerRenderers[markerType]?.getAllMarkers()?.forEach { it.isVisible = false }
    }

    /**
     * Adds a tile overlay to the map with the given id.
     *
     * @param id The unique identifier for the tile overlay.
     * @param tileProvider The provider for the tiles of the overlay.
     */
    fun addTileOverlay(id: String, tileProvider: TileProvider) {
        // The map may return null, in which case nothing is stored.
        val tileOverlay = map.addTileOverlay(
            TileOverlayOptions().tileProvider(tileProvider),
        )
        tileOverlay?.let {
            // Adding again with an id already present overwrites the stored entry.
            tileOverlays[id] = tileOverlay
        }
    }

    /**
     * Shows the tile overlay with the given id.
     *
     * @param id The unique identifier for the tile overlay.
     */
    fun showTileOverlay(id: String) {
        val tileOverlay = tileOverlays[id]
        // Unknown ids are ignored.
        tileOverlay?.let { it.isVisible = true }
    }

    /**
     * Hides the tile overlay with the given id.
     *
     * @param id The unique identifier for the tile overlay.
     */
    fun hideTileOverlay(id: String) {
        val tileOverlay = tileOverlays[id]
        tileOverlay?.let { it.isVisible = false }
    }

    /**
     * Removes the tile overlay with the given id from the map.
     *
     * @param id The unique identifier for the tile overlay.
     */
    fun removeTileOverlay(id: String) {
        val tileOverlay = tileOverlays[id]
        tileOverlay?.let { it.remove() }
        // The entry is dropped even when the id was unknown.
        tileOverlays.remove(id)
    }
}
