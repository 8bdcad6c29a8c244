/*
 * Draws geofence markers on a GoogleMap and tracks them in two collections: markerMap links each
 * id to its drawn Marker, while allMarkerData keeps the data unique and sorted by id. Lookup and
 * removal find only what createMarkers added.
 */
package com.lansalor.safe.map

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.lansalor.safe.R
import com.lansalor.safe.utils.Utils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GeofenceMarkerRenderer(
    private val map: GoogleMap,
    private val context: Context
) : MarkerRenderer {

    private val markerMap = mutableMapOf<String, Marker>()
    private var allMarkerData: MutableList<MarkerData> = mutableListOf()

    override fun getAllMarkerData(): List<MarkerData> = allMarkerData

    override fun createMarkers(markerData: List<MarkerData>): List<Marker> {
        allMarkerData.addAll(markerData)
        // distinctBy keeps the first entry per id, so stored data wins over new data with the same
        // id.
        allMarkerData = allMarkerData.distinctBy { it.id }.sortedBy { it.id }.toMutableList()
        val markers = mutableListOf<Marker>()

        val widthInPx = Utils.convertDpToPx(context, 40f)
        val heightInPx = Utils.convertDpToPx(context, 40f)

        val myKidMarker = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_places_marker, null)!!
        // One 40dp square bitmap is built per call and shared by every marker in the batch.
        val smallMarker = myKidMarker.toBitmap(widthInPx.toInt(), heightInPx.toInt())

        markerData.forEach { data ->
            if (data is MarkerData.GeofenceMarkerData) {
                val marker = map.addMarker(
                    MarkerOptions()
                        .position(data.location)
                        .title(data.geofenceEntity.name)
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                )
                // When addMarker returns null, the entry gets no Marker but its data stays in
                // allMarkerData.
                marker?.let {
                    // The tag carries the data so code holding only the Marker can read it back.
                    it.tag = data
                    markers.add(it)
                    markerMap[data.id] = it
                }
            }
        }

        return markers
    }

    override fun removeMarkers(markerIds: List<String>) {
        // Ids with no drawn marker are skipped.
        val markersToRemove = markerIds.mapNotNull { markerMap[it] }
        markersToRemove.forEach { it.remove() }
        markerIds.forEach {
            markerMap.remove(it)
            allMarkerData.removeAll { markerData -> markerIds.contains(markerData.id) }
        }
    }

    override fun removeMarkers() {
        markerMap.forEach { (_, marker) ->
            marker.remove()
        }
        markerMap.clear()
        allMarkerData.clear()
    }

    override fun removeMarker(markerId: String) {
        markerMap.remove(markerId)
        allMarkerData.removeIf { it.id == markerId }
    }

    override fun getMarkers(markerIds: List<String>): List<Marker> {
        // The result follows the order of markerIds, and unknown ids are dropped.
        return markerIds.mapNotNull { markerMap[it] }
    }

    override fun getAllMarkers(): List<Marker> {
        return markerMap.values.toList()
    }

}
