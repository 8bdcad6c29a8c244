/*
 * Fills one custom info window for Google Map markers, showing the marker title as a name and the
 * first word of its snippet as a time. The layout is inflated once, and getInfoWindow refills and
 * returns that same view for every marker.
 */
package com.lansalor.safe.dashboard.getHelp

import android.content.Context.LAYOUT_INFLATER_SERVICE
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lansalor.safe.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class CustomMapNamePopup(aContext: FragmentActivity) : GoogleMap.InfoWindowAdapter {
    private val myContext: FragmentActivity = aContext
    /**
     * Inflated without a parent and shared by all markers, so every call must reset both text
     * fields, or values from the previous marker would remain.
     */
    private val view: View = myContext.applicationContext
        .getSystemService(LAYOUT_INFLATER_SERVICE).let { it as LayoutInflater }
        .inflate(R.layout.map_name_popup, null)

    /**
     * Re-shows a window that is already open so the map asks for its content again; it supplies no
     * view of its own.
     */
    override fun getInfoContents(marker: Marker): View? {
        if (marker.isInfoWindowShown) {
            marker.hideInfoWindow()
            marker.showInfoWindow()
        }

        return null
    }

    override fun getInfoWindow(marker: Marker): View? {
        marker.title.let { name ->
            view.findViewById<TextView>(R.id.name_user).apply {
                if (name != null) {
                    text = name
                    visibility = View.VISIBLE
                } else {
                    text = ""
                    // Hidden here; a later marker that has a title makes it visible again.
                    visibility = View.GONE
                }
            }
        }

        marker.snippet.let { time ->
            view.findViewById<TextView>(R.id.snipet).apply {
                if (time != null) {
                    // Keeps only the text before the first space, so "10:45 AM" becomes "10:45"; a
                    // snippet without spaces is kept whole.
                    val formattedTime = time.split(" ")[0]
                    text = formattedTime
                } else {
                    text = ""
                }
            }
        }

        return view
    }
}
