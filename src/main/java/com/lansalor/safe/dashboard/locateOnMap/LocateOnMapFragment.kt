/*
 * Lets the user pick a spot by moving a map under a marker. It returns that spot's coordinates and
 * single-line address to the previous screen, then navigates up. The map arrives asynchronously
 * through getMapAsync. Only after onMapReady stores it does the confirm button act. Only then is
 * the current location requested, and the camera moves to each value the view model publishes. The
 * view model does the location lookup and the reverse geocoding.
 */
package com.lansalor.safe.dashboard.locateOnMap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelProvider
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment

class LocateOnMapFragment : BaseFragment<LocateOnMapViewModel>(), OnMapReadyCallback {

    /**
     * Null until onMapReady runs, so a tap on the confirm button before the map loads does
     * nothing.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Cleared in onDestroyView, so a camera callback that fires after the view is gone sets
     * nothing.
     */
    var markerIcon: ImageView? = null

    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig
            .builder()
            .showBottomNavBar(false)
            .build()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_locate_on_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        markerIcon = view.findViewById(R.id.locate_on_map_marker)

        // The cast throws if the layout lacks this child fragment or it is not a
        // SupportMapFragment.
        val mapFragment = childFragmentManager.findFragmentById(R.id.locate_on_map_map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        view.findViewById<ImageView>(R.id.locate_on_map_back).setOnClickListener {
            navController.popBackStack()
        }

        view.findViewById<Button>(R.id.locate_on_map_button).setOnClickListener {

            // The camera target is the point at the center of the map, which is the location
            // returned.
            val cameraPosition = googleMap?.cameraPosition

            if (cameraPosition != null) {

                cameraPosition.target?.let {

                    // Runs synchronously on the click's thread, and it yields an empty string when
                    // no address is found.
                    val address = viewModel.getLocationAddress(latitude = it.latitude, longitude = it.longitude)

                    // The previous screen must listen for this request key and read these three
                    // bundle keys. The result is set before navigateUp so it is pending when that
                    // screen resumes.
                    setFragmentResult(
                            "location_selected",
                            bundleOf(
                                "location_address" to address,
                                "location_latitude" to it.latitude,
                                "location_longitude" to it.longitude
                            )
                    )

                    navController.navigateUp()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        markerIcon = null
    }

    override fun onMapReady(map: GoogleMap) {

        googleMap = map

        // Observing after the request still gets the value, because LiveData hands its latest
        // value to a new observer.
        viewModel.loadCurrentLocation()

        // Tied to the view lifecycle, so each view re-creation adds a fresh observer, and every
        // new location starts another animation.
        viewModel
            .currentLocation
            .observe(viewLifecycleOwner, {
                // The marker stays hidden until the camera settles at zoom 17 or the animation is
                // cancelled.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(it, 17f), object : GoogleMap.CancelableCallback {
                    override fun onFinish() {
                        markerIcon?.isVisible = true
                    }

                    override fun onCancel() {
                        markerIcon?.isVisible = true
                    }
                })
            })
    }

    /**
     * Scoped to this fragment, so the instance outlives configuration changes but not removal of
     * the fragment.
     */
    override fun createViewModel() {
        viewModel = ViewModelProvider(this).get(LocateOnMapViewModel::class.java)
    }
}
