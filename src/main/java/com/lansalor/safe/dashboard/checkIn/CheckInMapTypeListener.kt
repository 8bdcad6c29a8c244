/*
 * Handles a map type choice on the check-in screen by logging a member-details analytics event for
 * normal or hybrid maps, then applying the type to the fragment's map.
 */
package com.lansalor.safe.dashboard.checkIn

import com.lansalor.domain.usecases.analytics.events.EventSource
import com.lansalor.domain.usecases.analytics.events.DefaultMapTapped
import com.lansalor.domain.usecases.analytics.events.SatelliteMapTapped
import com.lansalor.domain.usecases.analytics.events.withSource
import com.lansalor.safe.firebase.logEvent
import com.google.android.gms.maps.GoogleMap


class CheckInMapTypeListener(
    val checkInFragment: CheckInFragment
) : Function1<Int, Unit> {
    override fun invoke(mapType: Int) {
        when (mapType) {
            GoogleMap.MAP_TYPE_NORMAL -> {
                logEvent(DefaultMapTapped.withSource(EventSource.MemberDetailsSource))
            }

            GoogleMap.MAP_TYPE_HYBRID -> {
                logEvent(SatelliteMapTapped.withSource(EventSource.MemberDetailsSource))
            }
        }

        // Runs for every type, including ones with no event; nothing happens if the map fragment
        // is null.
        checkInFragment.mapFragment?.setMapType(mapType)
    }
}
