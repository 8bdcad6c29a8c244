/*
 * Draws each family member on a Google map as four markers stacked at one position (a selected and
 * a deselected pin, each in a still and a pulsing form) and keeps each member's four together.
 * createMarkers renders four bitmaps per member from a layered drawable: location circle, pin,
 * initials avatar, an optional elapsed-time label for members in the last-seen state, and a
 * spacer. It adds them with rising z-index, records the group under the member's user id, starts a
 * pulse for live-tracked members and fades the deselected pair by selection state. The incoming
 * marker data is also kept in a list, unique and sorted by id, which the remove methods trim
 * together with the groups. Lookups hand back only each group's deselected marker.
 */
package com.lansalor.safe.map

import android.animation.IntEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.family.FamilyMemberState
import com.lansalor.domain.usecases.family.MemberStatusWithLocation
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.dashboard.familySafety.PlottedMarker
import com.lansalor.safe.utils.MarkerUtil
import com.lansalor.safe.utils.Utils
import com.lansalor.safe.utils.extension.colorRes as memberColorRes
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class FamilyMarkerRenderer(
    private val map: GoogleMap,
    private val context: Context,
) : MarkerRenderer {
    /**
     * Receives a member's four markers when that member is tracked live; what the pulse does to
     * them is left to this animator.
     */
    private val pulsePlottedMarkerAnimator = PulsePlottedMarkerAnimator()

    // <MemberId, PlottedMarker>
    private val plottedMarkerMap = mutableMapOf<String, PlottedMarker>()

    // All marker data that was created throughout the lifetime of this object, unique by id
    private var allMarkerData: MutableList<MarkerData> = mutableListOf()

    /**
     * Returns the live list itself, typed read-only; createMarkers replaces the field with a new
     * list, so a list obtained earlier stops reflecting later additions.
     */
    override fun getAllMarkerData(): List<MarkerData> = allMarkerData

    /**
     * Returns every marker added to the map, up to four per member in the order selected,
     * deselected, pulsing selected, pulsing deselected, and skips entries that are not family
     * member data.
     */
    override fun createMarkers(markerData: List<MarkerData>): List<Marker> {
        // Store the new marker data alongside the existing data
        allMarkerData.addAll(markerData)

        // Remove duplicates (keeping the first entry per id) and sort by id
        val uniqueIds = mutableSetOf<String>()
        // New data is appended after the existing entries, so when an id is sent again the older
        // MarkerData is the one kept: a list [b, a] plus a new b becomes [a, b], holding the first
        // b.
        allMarkerData = allMarkerData.filter { uniqueIds.add(it.id) }.sortedBy { it.id }.toMutableList()

        val markers = mutableListOf<Marker>()
        markerData.forEach { marker ->
            if (marker is MarkerData.FamilyMemberMarkerData) {
                val member = marker.member
                ArloLog.d(TAG, "Member - index ${member.index}")

                // Create four markers per member: selected and deselected, each in a normal and a pulsing form

                val plottedMarkerOptions = getPlottedMarkerOptions(marker.location, member)

                // Add the selected version of the marker
                val selectedMarker = map.addMarker(plottedMarkerOptions.selectedMarker)
                // Each marker that the map actually created carries the whole MarkerData as its
                // tag, so any of the four leads back to the same member data.
                selectedMarker?.let {
                    it.tag = marker
                    markers.add(it)
                }

                // Add the non-selected version of the marker
                val deselectedMarker = map.addMarker(plottedMarkerOptions.deselectedMarker)
                deselectedMarker?.let {
                    it.tag = marker
                    markers.add(it)
                }

                // Add the pulsing versions of the selected and non-selected marker
                val pulsingSelectedMarker = map.addMarker(plottedMarkerOptions.pulsingSelectedMarker)
                pulsingSelectedMarker?.let {
                    it.tag = marker
                    markers.add(it)
                }

                val pulsingDeselectedMarker = map.addMarker(plottedMarkerOptions.pulsingDeselectedMarker)
                pulsingDeselectedMarker?.let {
                    it.tag = marker
                    markers.add(it)
                }

                // Only a complete set of four is grouped and tracked, so a member whose markers
                // were only partly added still has markers in the result but cannot be found or
                // removed through the map below.
                if (selectedMarker != null &&
                    deselectedMarker != null &&
                    pulsingSelectedMarker != null &&
                    pulsingDeselectedMarker != null
                ) {
                    // Create a plottedMarker for this member and add it to our map of member ID to plottedMarker
                    val plottedMarker =
                        PlottedMarker(
                            selectedMarker,
                            deselectedMarker,
                            pulsingSelectedMarker,
                            pulsingDeselectedMarker,
                        )
                    // The group is keyed by the member's user id, which is the key the remove and
                    // get methods look up, and it replaces any earlier group for that user.
                    plottedMarkerMap[member.userId] = plottedMarker

                    // If this family member is tracked live, start pulsing their marker
                    if (member.trackingMode == TrackingModeType.LIVE) {
                        pulsePlottedMarkerAnimator.pulseMarker(plottedMarker, false)
                    }

                    // Fade the non-selected markers out while selected, in otherwise
                    if (marker.isSelected) {
                        // The deselected pin sits above the selected pin (z 2 over z 1), so fading
                        // it out lets the selected pin show through at the same spot.
                        fadeOutMarker(deselectedMarker)
                        fadeOutMarker(pulsingDeselectedMarker)
                    } else {
                        fadeInMarker(deselectedMarker)
                        fadeInMarker(pulsingDeselectedMarker)
                    }
                }
            }
        }

        return markers
    }

    override fun removeMarkers(markerIds: List<String>) {
        // Ids with no tracked group are dropped here, so unknown ids are ignored without error.
        val plottedMarkers = markerIds.mapNotNull { id -> plottedMarkerMap[id] }

        plottedMarkers.forEach { plottedMarker ->
            plottedMarker.deselectedMarker.remove()
            plottedMarker.selectedMarker.remove()
            plottedMarker.pulsingSelectedMarker.remove()
            plottedMarker.pulsingDeselectedMarker.remove()
        }
        // The data list is filtered by the whole id list on each pass, so after the loop no entry
        // of any given id remains, whether or not it had a group.
        markerIds.forEach { id ->
            plottedMarkerMap.remove(id)
            allMarkerData.removeAll { markerIds.contains(it.id) }
        }
    }

    /**
     * Takes every group and all stored data off the map and out of both collections, leaving the
     * renderer empty for a fresh createMarkers call.
     */
    override fun removeMarkers() {
        plottedMarkerMap.values.forEach { plottedMarker ->
            plottedMarker.deselectedMarker.remove()
            plottedMarker.selectedMarker.remove()
            plottedMarker.pulsingSelectedMarker.remove()
            plottedMarker.pulsingDeselectedMarker.remove()
        }
        plottedMarkerMap.clear()
        allMarkerData.clear()
    }

    /**
     * Removes by user id; a missing id leaves the map untouched, but any data entry with that id
     * is still dropped from the list.
     */
    override fun removeMarker(markerId: String) {
        plottedMarkerMap[markerId]?.let { plottedMarker ->
            plottedMarker.deselectedMarker.remove()
            plottedMarker.selectedMarker.remove()
            plottedMarker.pulsingSelectedMarker.remove()
            plottedMarker.pulsingDeselectedMarker.remove()
        }
        plottedMarkerMap.remove(markerId)
        allMarkerData.removeIf { it.id == markerId }
    }

    /**
     * Gives one marker per known id, always the deselected one, and skips ids with no group, so
     * the result can be shorter than the input.
     */
    override fun getMarkers(markerIds: List<String>): List<Marker> {
        val markers = mutableListOf<Marker>()

        markerIds.forEach { id ->
            plottedMarkerMap[id]?.deselectedMarker?.let {
                markers.add(it)
            }
        }

        return markers
    }

    /**
     * One deselected marker per tracked member, in the map's iteration order.
     */
    override fun getAllMarkers(): List<Marker> {
        val markers = mutableListOf<Marker>()
        plottedMarkerMap.values.forEach { plottedMarker ->
            markers.add(plottedMarker.deselectedMarker)
        }

        return markers
    }

    /**
     * Renders the layered drawable into a 104 by 106 dp ARGB_8888 bitmap; the alpha channel keeps
     * the transparent layers see-through on the map.
     */
    private fun getMarkerBitmap(
        member: MemberStatusWithLocation,
        isSelected: Boolean,
        isPulsing: Boolean,
    ): Bitmap {
        // The layer insets in insetMarkerDrawable are measured against this 104 by 106 dp box.
        val markerHeight = Utils.convertDpToPx(context, 106f).toInt()
        val defaultWidth = Utils.convertDpToPx(context, 104f).toInt()
        val markerDrawable = createMarkerDrawable(member, isSelected, isPulsing)
        val bitmap =
            Bitmap.createBitmap(
                defaultWidth,
                markerHeight,
                Bitmap.Config.ARGB_8888,
            )

        val canvas = Canvas(bitmap)
        markerDrawable.setBounds(0, 0, defaultWidth, markerHeight)
        markerDrawable.draw(canvas)
        return bitmap
    }

    private fun getPlottedMarkerOptions(
        location: LatLng,
        member: MemberStatusWithLocation,
    ): PlottedMarkerOptions {
        // Builds the same member four times, varying only the selected and pulsing flags, so each
        // member costs four bitmaps and four layout passes.
        val selectedMarkerBitmap = getMarkerBitmap(member, true, false)
        val deselectedMarkerBitmap = getMarkerBitmap(member, false, false)
        val pulsingSelectedMarkerBitmap = getMarkerBitmap(member, true, true)
        val pulsingDeselectedMarkerBitmap = getMarkerBitmap(member, false, true)

        // All four share the position and carry the user id as snippet; z-index rises from 1 to 4,
        // so the pulsing deselected marker is drawn on top.
        val selectedMarker =
            MarkerOptions()
                .position(location)
                .snippet(member.userId)
                .zIndex(1f)
                .icon(
                    BitmapDescriptorFactory.fromBitmap(selectedMarkerBitmap),
                )
        val deselectedMarker =
            MarkerOptions()
                .position(location)
                .snippet(member.userId)
                .zIndex(2f)
                .icon(
                    BitmapDescriptorFactory.fromBitmap(deselectedMarkerBitmap),
                )
        // The pulsing forms start invisible, so only the still pins show until something changes
        // their alpha.
        val pulsingSelectedMarker =
            MarkerOptions()
                .position(location)
                .snippet(member.userId)
                .alpha(0f) // hidden initially
                .zIndex(3f)
                .icon(
                    BitmapDescriptorFactory.fromBitmap(pulsingSelectedMarkerBitmap),
                )
        val pulsingDeselectedMarker =
            MarkerOptions()
                .position(location)
                .snippet(member.userId)
                .alpha(0f) // hidden initially
                .zIndex(4f)
                .icon(
                    BitmapDescriptorFactory.fromBitmap(pulsingDeselectedMarkerBitmap),
                )

        return PlottedMarkerOptions(
            selectedMarker,
            deselectedMarker,
            pulsingSelectedMarker,
            pulsingDeselectedMarker,
        )
    }

    /**
     * Layers are drawn in array order, bottom first: circle, pin, avatar, time label, spacer.
     * insetMarkerDrawable places them by these indices, so reordering the array also means
     * changing the insets.
     */
    private fun createMarkerDrawable(
        member: MemberStatusWithLocation,
        isSelected: Boolean,
        isPulsing: Boolean,
    ): LayerDrawable {
        val pulsingDrawable =
            if (!isPulsing) {
                // The still forms get a light or dark location circle chosen by the app's current
                // theme; the pulsing forms leave this layer transparent.
                if (!with(MarkerUtil) { context.applicationContext.isDarkThemeOn() }) {
                    ResourcesCompat.getDrawable(context.resources, R.drawable.location_circle_light, null)
                } else {
                    ResourcesCompat.getDrawable(context.resources, R.drawable.location_circle_dark, null)
                }
            } else {
                ColorDrawable(Color.TRANSPARENT)
            }

        val markerDrawable =
            if (isSelected) {
                // Selected members use the dark pin drawable, deselected ones the regular pin.
                ResourcesCompat.getDrawable(context.resources, R.drawable.location_marker_dark, null)
            } else {
                ResourcesCompat.getDrawable(context.resources, R.drawable.location_marker, null)
            }

        // The avatar is a round image built from the member's color resource and name.
        val avatarDrawable =
            BitmapDrawable(
                context.resources,
                Utils.createRoundedImageWithInitials(
                    context,
                    member.memberColorRes(),
                    member.name(),
                ),
            )
        val emptyDrawable = ColorDrawable(Color.TRANSPARENT)
        val staleMarkerDrawable = getStaleMarkerDrawable(member)

        val marker =
            LayerDrawable(
                arrayOf(pulsingDrawable, markerDrawable, avatarDrawable, staleMarkerDrawable, emptyDrawable),
            )
        insetMarkerDrawable(marker, isPulsing)
        return marker
    }

    /**
     * Only members in the LAST_SEEN state get a label; all others get a transparent layer of no
     * intrinsic size.
     */
    private fun getStaleMarkerDrawable(member: MemberStatusWithLocation): Drawable {
        if (member.status != FamilyMemberState.LAST_SEEN) {
            return ColorDrawable(Color.TRANSPARENT)
        }

        // lastLocationTime is treated as epoch milliseconds: 150,000 ms ago gives 150000 / 60 /
        // 1000 = 2 minutes, with integer division dropping the remainder.
        val staleTimeInMinutes = (System.currentTimeMillis() - member.lastLocationTime) / 60 / 1000
        val inflater = LayoutInflater.from(context)
        val markerInfoView = inflater.inflate(R.layout.view_marker_info, null, false)
        val timeTextView = markerInfoView.findViewById<TextView>(R.id.marker_info_time_past)
        timeTextView.text = getTimeText(staleTimeInMinutes)

        // Measuring with UNSPECIFIED lets the inflated view take its natural size, and layout must
        // run before drawing so the drawing cache has a non-zero size.
        markerInfoView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        markerInfoView.layout(0, 0, markerInfoView.measuredWidth, markerInfoView.measuredHeight)

        // The view never joins a window; its drawing cache bitmap becomes the label drawable.
        markerInfoView.buildDrawingCache()
        return BitmapDrawable(markerInfoView.drawingCache)
    }

    /**
     * Picks the largest whole unit: 45 minutes gives the minutes string with 45; 90 gives hours 1,
     * the one-hour string; 1,500 gives hours 25 and days 1, the one-day string; 45,000 gives days
     * 31 and months 1, the one-month string.
     */
    private fun getTimeText(staleTimeInMinutes: Long): String {
        if (staleTimeInMinutes < 60) {
            val minText = context.getString(R.string.marker_info_min_ago)
            return String.format(minText, staleTimeInMinutes.toString())
        }

        val staleTimeInHours = staleTimeInMinutes / 60
        val staleTimeInDays = staleTimeInHours / 24
        // A month here is a flat 30 days, so days 30 to 59 all count as one month.
        val staleTimeInMonths = staleTimeInDays / 30

        return when {
            staleTimeInHours == 1L -> {
                context.getString(R.string.marker_info_one_hour_ago)
            }

            staleTimeInHours in 2..23 -> {
                val hourText = context.getString(R.string.marker_info_hours_ago)
                String.format(hourText, staleTimeInHours.toString())
            }

            staleTimeInDays == 1L -> {
                context.getString(R.string.marker_info_one_day_ago)
            }

            staleTimeInDays in 2..29 -> {
                val dayText = context.getString(R.string.marker_info_days_ago)
                String.format(dayText, staleTimeInDays.toString())
            }

            staleTimeInMonths == 1L -> {
                context.getString(R.string.marker_info_one_month_ago)
            }

            staleTimeInMonths > 1 -> {
                val monthText = context.getString(R.string.marker_info_months_ago)
                String.format(monthText, staleTimeInMonths.toString())
            }

            else -> {
                ""
            }
        }
    }

    // Convert marker dimensions from dp to pixels and define layer positions
    private fun insetMarkerDrawable(
        marker: LayerDrawable,
        isPulsing: Boolean,
    ) {
        // Insets are left, top, right, bottom against the 104 by 106 dp box. Layer 0, the circle,
        // becomes a 40 by 39 dp area at bottom center.
        val staleMarkerInset = Utils.convertDpToPx(context, 67f).toInt()

        val pulsingOutsidePadding = Utils.convertDpToPx(context, 32f).toInt()
        val circleInside = Utils.convertDpToPx(context, 10f).toInt()
        val circleOutside = Utils.convertDpToPx(context, 20f).toInt()
        val circleBottom = Utils.convertDpToPx(context, 20f).toInt()

        val pinTopNormal = Utils.convertDpToPx(context, 17f).toInt()
        val pinOutsidePaddingNormal = Utils.convertDpToPx(context, 27f).toInt()
        val pinBottomNormal = Utils.convertDpToPx(context, 38f).toInt()

        val pinTopPulse = Utils.convertDpToPx(context, 15f).toInt()
        val pinOutsidePaddingPulse = Utils.convertDpToPx(context, 25f).toInt()
        val pinBottomPulse = Utils.convertDpToPx(context, 36f).toInt() // for pulse

        // Adjust pin avatar picture size and position depending on pulse state
        marker.setLayerInset(
            0,
            pulsingOutsidePadding,
            staleMarkerInset,
            pulsingOutsidePadding,
            0,
        )
        // The pin fills 64 by 76 dp, starting 10 dp from the top and ending 20 dp above the
        // bottom, so it stands over the circle.
        marker.setLayerInset(
            1,
            circleOutside,
            circleInside,
            circleOutside,
            circleBottom,
        )
        // The avatar sits inside the pin head: 54 by 55 dp when pulsing, 50 by 51 dp otherwise,
        // offset by 2 dp to stay centered.
        if (isPulsing) {
            marker.setLayerInset(
                2,
                pinOutsidePaddingPulse,
                pinTopPulse,
                pinOutsidePaddingPulse,
                pinBottomPulse,
            )
        } else {
            marker.setLayerInset(
                2,
                pinOutsidePaddingNormal,
                pinTopNormal,
                pinOutsidePaddingNormal,
                pinBottomNormal,
            )
        }

        // The time label gets the top 33 dp band at full width, above the pin.
        marker.setLayerInset(
            3,
            0,
            0,
            0,
            Utils.convertDpToPx(context, 73f).toInt(),
        )

        // The spacer gets a 26 by 26 dp area at bottom center.
        marker.setLayerInset(
            4,
            Utils.convertDpToPx(context, 39f).toInt(),
            Utils.convertDpToPx(context, 80f).toInt(),
            Utils.convertDpToPx(context, 39f).toInt(),
            Utils.convertDpToPx(context, 0f).toInt(),
        )
    }

    /**
     * Only the animated fraction is used: alpha rises from 0 to 1 over ANIMATION_DURATION, 1000
     * ms, so the integer endpoints do not affect the visible value.
     */
    private fun fadeInMarker(marker: Marker) {
        val animator = ValueAnimator()
        animator.setIntValues(ALPHA_START, ALPHA_END)
        animator.duration = ANIMATION_DURATION
        animator.setEvaluator(IntEvaluator())
        animator.addUpdateListener {
            marker.alpha = it.animatedFraction
        }
        animator.start()
    }

    /**
     * Mirrors fadeInMarker: alpha goes from 1 down to 0 over the same 1000 ms, ending fully
     * transparent.
     */
    private fun fadeOutMarker(marker: Marker) {
        val animator = ValueAnimator()
        animator.setIntValues(ALPHA_START, ALPHA_END)
        animator.duration = ANIMATION_DURATION
        animator.setEvaluator(IntEvaluator())
        animator.addUpdateListener {
            marker.alpha = 1 - it.animatedFraction
        }
        animator.start()
    }

    companion object {
        /**
         * Shared by both fades; ALPHA_START and ALPHA_END only set the animator's integer range,
         * which the listeners ignore.
         */
        private const val ANIMATION_DURATION = 1000L
        private const val ALPHA_START = 10
        private const val ALPHA_END = 20
    }
}
