/*
 * Hosts a Google map that delays map work until a MapController exists, then draws family-member
 * and geofence markers and moves the camera. Callers send work through whenMapReady, and
 * onMapReady creates the controller, runs the queued work in arrival order, and then calls the
 * load-family callback. Two atomic flags make sure only one async map request is pending at a time
 * and let onResume ask again if the fragment was paused during loading. Marker taps send an
 * analytics event and a member-details bundle to the registered callback.
 */
package com.lansalor.safe.dashboard.familySafety

import android.os.Bundle
import androidx.core.os.bundleOf
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.usecases.analytics.events.EventSource
import com.lansalor.domain.usecases.analytics.events.FamilyMemberAnnotationTapped
import com.lansalor.domain.usecases.analytics.events.withSource
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.firebase.logEvent
import com.lansalor.safe.map.MapController
import com.lansalor.safe.map.MarkerClickListener
import com.lansalor.safe.map.MarkerData
import com.lansalor.safe.map.MarkerType
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean

class CustomMapFragment : SupportMapFragment(), OnMapReadyCallback, MarkerClickListener {
    private var mapController: MapController? = null

    /**
     * Holds blocks sent before a controller exists, and onMapReady drains them in FIFO order.
     */
    private val mapReadyQueue: Queue<(MapController) -> Unit> = LinkedBlockingQueue()

    /**
     * Tracks whether the last location-button tap centered on one member, so the next tap switches
     * to fitting all markers.
     */
    private var centeredOnMe = false

    private var loadFamilyWithLocations: () -> Unit = { }
    private var showMemberDetails: (Bundle) -> Unit = { }

    private val isMapReady = AtomicBoolean(false)
    private val isMapBeingLoaded = AtomicBoolean(false)

    fun addLoadFamilyWithLocationsCallback(callback: () -> Unit) {
        loadFamilyWithLocations = callback
    }

    fun addShowMemberDetailsCallback(callback: (Bundle) -> Unit) {
        showMemberDetails = callback
    }

    /**
     * An atomic way to call [getMapAsync] and keep track if the map is being loaded.
     */
    fun getMapAsync() {
        // getAndSet returns the previous value, so a second call while a request is pending, or
        // after a successful load, returns here. Only the paused branch of onMapReady clears the
        // flag.
        if (isMapBeingLoaded.getAndSet(true)) return
        super.getMapAsync(this)
    }

    override fun onMapReady(map: GoogleMap) {
        // A map delivered while paused is thrown away, and clearing both flags lets the next
        // onResume request it again.
        if (!isResumed) {
            ArloLog.d(TAG, "Fragment view was paused while the GoogleMap was being initialized. Invalidating map readiness...")
            isMapReady.set(false)
            // Allow onResume to request the map again
            isMapBeingLoaded.set(false)
            return
        }

        isMapReady.set(true)

        map.uiSettings.isMyLocationButtonEnabled = false

        val mapType = PreferencesRepo.getInstance().selectedMapType

        // Any stored type other than hybrid, including unknown values, falls back to normal.
        map.mapType = if (mapType == GoogleMap.MAP_TYPE_HYBRID) {
            GoogleMap.MAP_TYPE_HYBRID
        } else {
            GoogleMap.MAP_TYPE_NORMAL
        }

        // A different GoogleMap instance makes the old controller stale, so the map is cleared and
        // the controller rebuilt.
        if (mapController == null || mapController?.map != map){
            ArloLog.d(TAG, "onMapReady set mapController")
            map.clear()

            mapController = MapController(map, requireContext(), this)
        }

        // Queued requests run before the family reload, so work sent earlier reaches the map
        // first.
        mapController!!.executeMapReadyQueue()

        loadFamilyWithLocations()
    }

    override fun onDestroy() {
        // Once this is null, whenMapReady goes back to queueing until the next onMapReady.
        mapController = null
        super.onDestroy()
    }

    override fun onResume() {
        if (!isMapReady.get()) {
            getMapAsync()
        }

        super.onResume()
    }

    private fun MapController.executeMapReadyQueue() {
        var nextCall = mapReadyQueue.poll()

        while (nextCall != null) {
            nextCall(this)
            nextCall = mapReadyQueue.poll()
        }
    }

    fun whenMapReady(block: (MapController) -> Unit) {
        // Runs at once when a controller exists and otherwise waits in the queue.
        mapController?.let(block) ?: run { mapReadyQueue.offer(block) }
    }

    fun drawFamilyOnMap(recenterOnMarkers: Boolean = false, locations: List<MarkerData>, selectedMemberId: String, markerIds: List<String>) {
        whenMapReady { mapManager ->
            ArloLog.d(TAG, "drawFamilyOnMap called")
            mapManager.updateMarkers(MarkerType.FAMILY_MEMBER, locations)
            if (recenterOnMarkers) {
                ArloLog.d(TAG, "Recenter markers")
                // A selected member takes priority over fitting every marker in view.
                if (selectedMemberId.isNotBlank()) {
                    centerMemberMarkerOnMap(selectedMemberId)
                } else {
                    centerMemberMarkers(markerIds)
                }
            }
        }
    }

    fun centerMemberMarkers(markerIds: List<String>) {
        whenMapReady { mapManager ->
            centeredOnMe = false
            ArloLog.d(TAG, "centerCameraWithinBounds called")
            mapManager.centerCameraWithinBounds(MarkerType.FAMILY_MEMBER, markerIds)
        }
    }

    fun centerMemberMarkerOnMap(memberId: String) {
        whenMapReady { mapManager ->
            ArloLog.d(TAG, "centerMemberMarkerOnMap called $memberId")
            // getDimension gives pixels as a float, and toInt truncates it.
            val topMargin = resources.getDimension(R.dimen.family_safety_map_check_in_visible_bottom_padding).toInt()
            mapManager.centerCameraOnPosition(topMargin, MarkerType.FAMILY_MEMBER, memberId)
        }
    }

    fun drawPlacesOnMap(familyPlaces: List<GeofenceEntity>) {
        whenMapReady { mapManager ->
            ArloLog.d(TAG, "drawPlacesOnMap called")
            mapManager.updateMarkers(
                MarkerType.GEOFENCE,
                familyPlaces.map { MarkerData.GeofenceMarkerData(it, LatLng(it.latitude, it.longitude)) }
            )
        }
    }

    fun locationButtonTapped(markerIds: List<String>, memberId: String?) {
        // For example, a first tap with memberId "a" centers on "a" and sets the flag. A second
        // tap fits markerIds and clears it. With no member and the flag unset, the tap does
        // nothing.
        if (centeredOnMe) {
            centerMemberMarkers(markerIds)
            centeredOnMe = false
        } else if (memberId != null) {
            centerMemberMarkerOnMap(memberId)
            centeredOnMe = true
        }
    }

    fun setMapType(mapType: Int) {
        // Values other than normal or hybrid are ignored.
        when (mapType) {
            GoogleMap.MAP_TYPE_NORMAL -> {
                whenMapReady {
                    it.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                }
            }
            GoogleMap.MAP_TYPE_HYBRID -> {
                whenMapReady {
                    it.setMapType(GoogleMap.MAP_TYPE_HYBRID)
                }
            }
        }
    }

    override fun onMarkerClick(markerData: MarkerData) {
        // Only family-member markers react, so geofence taps do nothing here.
        if (markerData is MarkerData.FamilyMemberMarkerData) {
            getEventSourceFromTag()?.let {
                logEvent(FamilyMemberAnnotationTapped.withSource(it))
            }
            showMemberDetails(bundleOf("member_id" to markerData.member.userId))
        }
    }

    private fun getEventSourceFromTag(): EventSource? {
        // The fragment tag picks the analytics source. An unknown tag skips the event, but member
        // details are still shown.
        val result: EventSource? = when (this.tag) {
            "MemberDetails" -> EventSource.MemberDetailsSource
            "FamilySafety" -> EventSource.FamilySource
            else -> null
        }
        return result
    }
}
