/*
 * Shows one family member's recorded locations for a chosen day on a Google map, as markers joined
 * by a polyline with the camera fitted around them. onViewCreated looks up the member by the
 * navigation argument in the activity-scoped SharedViewModel, and pops back if the member is
 * missing. Otherwise it wires the back, date-picker and location-observer handlers. onMapReady
 * stores the map and requests the first load. Date picks clear the map and request a new load, and
 * the observer draws each result into safetyMap and boundsBuilder. Loads are requested only once
 * familyMember has been set.
 */
package com.lansalor.safe.dashboard.dayDetail

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.usecases.family.MemberStatusWithLocation
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.utils.Utils
import com.lansalor.safe.utils.extension.toPx
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import java.util.Calendar

class DayDetailFragment : BaseFragment<DayDetailViewModel>(), OnMapReadyCallback {
    private val args: DayDetailFragmentArgs by navArgs()
    /**
     * Null until onMapReady runs. Drawing goes through safe calls, so locations that arrive before
     * the map exists are not drawn.
     */
    private var safetyMap: GoogleMap? = null
    private lateinit var familyMember: MemberStatusWithLocation
    private var mapIsReady: Boolean = false
    /**
     * Collects every plotted point so the camera can fit them all. A date pick replaces it with a
     * fresh builder so that the previous day's points no longer widen the frame.
     */
    private var boundsBuilder = LatLngBounds.Builder()

    /**
     * Scoped to the activity rather than this fragment, so it is the same instance other screens
     * in the activity use to hold family members.
     */
    private val sharedViewModel: SharedViewModel by activityViewModels {
        provideBaseViewModelFactory()
    }

    override val uiConfig: ScreenUiConfig by lazy {
        // Hides the bottom navigation bar while this screen is shown.
        ScreenUiConfig.builder().showBottomNavBar(false).build()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_day_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (childFragmentManager.findFragmentById(R.id.day_detail_map) as SupportMapFragment)
            .getMapAsync(this)

        val backButton = view.findViewById<ImageView>(R.id.day_detail_back)
        val dateTextView = view.findViewById<TextView>(R.id.day_detail_date)
        val calendarButton = view.findViewById<ImageView>(R.id.day_detail_calendar)

        val familyMemberId = args.familyMember
        val member = sharedViewModel.getFamilyMember(familyMemberId)
        // The early return also skips all listener and observer setup, so familyMember stays
        // uninitialized on this path.
        if (member == null) {
            // Go back if the selected family member was not found.
            navController.popBackStack()
            return
        }
        familyMember = member

        // The label starts at the current moment's date, matching the default load made in
        // onMapReady.
        val calendar = Calendar.getInstance()
        dateTextView.text = Utils.formatTextDateString(calendar.timeInMillis)

        backButton.setOnClickListener {
            performBackAction()
        }

        calendarButton.setOnClickListener {
            val ctx = view.context
            val datePickerDialog = DatePickerDialog(requireContext())
            // The picked date is applied onto the current time, so only year, month and day change
            // and the time of day stays at now. The same millisecond value is passed as both time
            // arguments.
            datePickerDialog.setOnDateSetListener { _, year, month, day ->
                val date = Calendar.getInstance()
                date.set(Calendar.MONTH, month)
                date.set(Calendar.DAY_OF_MONTH, day)
                date.set(Calendar.YEAR, year)

                dateTextView.text = Utils.formatTextDateString(date.timeInMillis)
                // Clearing before requesting matters because the observer only adds to the map and
                // never removes the previous day's markers.
                if (::familyMember.isInitialized) {
                    boundsBuilder = LatLngBounds.Builder()
                    safetyMap?.clear()
                    viewModel.getLastKnownLocations(
                        familyMember.familyId,
                        familyMember.userId,
                        date.timeInMillis,
                        date.timeInMillis,
                    )
                }
            }

            // Buttons exist only once the dialog is shown, so they are recoloured here rather than
            // before show().
            datePickerDialog.setOnShowListener {
                val positiveButtonColor = ContextCompat.getColor(ctx, R.color.main_accent)
                val negativeButtonColor = ContextCompat.getColor(ctx, R.color.main_accent)

                val positiveButton = datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                positiveButton.setTextColor(positiveButtonColor)
                val negativeButton = datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                negativeButton.setTextColor(negativeButtonColor)
            }
            // Stops future days from being picked.
            datePickerDialog.datePicker.maxDate = System.currentTimeMillis()

            datePickerDialog.show()
        }

        viewModel.userLocations.observe(viewLifecycleOwner) {
            // 30 dp converted to pixels. The single bitmap is shared by every marker in this
            // batch.
            val height = 30.0.toPx.toInt()
            val width = 30.0.toPx.toInt()
            val day_detail_icon =
                getBitmapFromVectorDrawable(R.drawable.day_detail_location_icon, width, height)
            val polylineOptions = PolylineOptions()
            polylineOptions.color(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.primary_theme_dark
                )
            )
            polylineOptions.width(4.0.toPx)
            var hasBounds = false
            // Locations missing either coordinate are skipped. For example, with three locations
            // where the middle one has no longitude, the polyline joins the first point directly
            // to the third.
            it.forEach { location ->
                if (location.latitude != null && location.longitude != null) {
                    polylineOptions.add(
                        LatLng(
                            location.latitude!!,
                            location.longitude!!
                        )
                    )

                    val markerOptions = MarkerOptions()
                        .position(LatLng(location.latitude!!, location.longitude!!))
                        .icon(
                            BitmapDescriptorFactory.fromBitmap(
                                day_detail_icon
                            )
                        )
                        .title(Utils.formatTimeString(location.timestamp))
                        .anchor(0.5f, 0.5f)
                    boundsBuilder.include(markerOptions.position)
                    hasBounds = true
                    safetyMap?.addMarker(markerOptions)
                }
            }
            // The polyline is added even when it has no points.
            safetyMap?.addPolyline(polylineOptions)
            // Bounds can only be built once at least one point was included.
            if (hasBounds) {
                safetyMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50))
            }
        }
        // Routes the system back press to the same pop as the on-screen button. It is bound to
        // viewLifecycleOwner, so it is removed together with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    performBackAction()
                }
            })
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this)[DayDetailViewModel::class.java]
    }

    override fun onMapReady(map: GoogleMap) {
        mapIsReady = true
        safetyMap = map

        // A stored type of MAP_TYPE_NONE would show no base map, so it falls back to
        // MAP_TYPE_NORMAL.
        safetyMap!!.mapType =
            if (PreferencesRepo.getInstance().selectedMapType != GoogleMap.MAP_TYPE_NONE)
                PreferencesRepo.getInstance().selectedMapType
            else
                GoogleMap.MAP_TYPE_NORMAL
        safetyMap?.uiSettings?.isMyLocationButtonEnabled = false

        if (::familyMember.isInitialized) {
            // This first load passes no time arguments, so the view model's defaults decide which
            // locations come back.
            viewModel.getLastKnownLocations(familyMember.familyId, familyMember.userId)
        }
    }

    /**
     * Rasterizes a drawable resource into a width×height ARGB_8888 bitmap for use as a marker
     * icon. If the drawable is not found, the bitmap is returned blank.
     */
    private fun getBitmapFromVectorDrawable(drawableId: Int, width: Int, height: Int): Bitmap {
        val drawable = ResourcesCompat.getDrawable(resources, drawableId, null)
        val bitmap = Bitmap.createBitmap(
            width,
            height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable?.setBounds(0, 0, canvas.width, canvas.height)
        drawable?.draw(canvas)
        return bitmap
    }

    private fun performBackAction() {
        // The same action is shared by the back button and the system back callback.
        navController.popBackStack()
    }


}
