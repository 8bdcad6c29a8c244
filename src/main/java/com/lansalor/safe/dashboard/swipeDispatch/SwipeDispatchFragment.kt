/*
 * Asks the user to confirm an emergency dispatch by dragging a knob across a swipe track, then
 * asks the shared view model to create an alarm for the chosen service type. onViewCreated binds
 * the views, themes them from the serviceType navigation argument, and measures the track after
 * layout before it attaches the touch listener, so the drag code never runs with unmeasured edges.
 * The map callback reads the device's last known location, shows its address and centres a marker
 * on it. The shared view model's alarm state shows or hides a progress bar while the alarm is
 * being created.
 */
package com.lansalor.safe.dashboard.swipeDispatch

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.LayerDrawable
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.lansalor.domain.usecases.alarms.ServiceType
import com.lansalor.logger.ArloLog
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.dashboard.AlarmUiState
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewType
import com.lansalor.safe.utils.AnimationUtil
import com.lansalor.safe.utils.Utils
import com.lansalor.safe.utils.extension.displayRequestId
import com.lansalor.safe.utils.extension.isFineLocationPermissionEnabled
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import kotlinx.coroutines.flow.collectLatest
import java.util.Locale

/**
 * Create alarm screen
 */

class SwipeDispatchFragment : BaseFragment<SwipeDispatchViewModel>(), OnMapReadyCallback {

    /**
     * Its serviceType code picks the icon, colours and title, and on confirm it is mapped to the
     * ServiceType that is sent.
     */
    private val args: SwipeDispatchFragmentArgs by navArgs()

    /**
     * Scoped to the activity, so this screen sends the alarm request to it and reads the creation
     * state back from the same instance.
     */
    private val sharedViewModel: SharedViewModel by activityViewModels {
        provideBaseViewModelFactory()
    }

    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder().showBottomNavBar(false).build()
    }

    /**
     * Updated on every global layout pass of the sheet container; it stays 0 until the first pass
     * or if the container is absent.
     */
    private var sheetHeight = 0
    private var sheetContainer: View? = null

    private var locationText: TextView? = null
    private var swipeDispatchIcon: ImageView? = null
    private var swipeArea: TextView? = null

    /**
     * The knob's x in its parent, read after the first layout; it is the lower bound for dragging
     * and the target when the knob snaps back.
     */
    private var initialKnobPosition: Float = 0f
    private var swipeAreaWidth: Int = 0
    /**
     * Screen coordinates of the track, taken from getGlobalVisibleRect once the track has been
     * laid out.
     */
    private var swipeAreaLeftEdge = 0f
    private var swipeAreaRightEdge = 0f

    /**
     * Offset between the knob's x and the finger's rawX at touch down, so the knob keeps the same
     * grip point under the finger: x 40 and rawX 100 give -60, and a finger at 160 then puts the
     * knob at 100.
     */
    private var dragStartPosition = 0f
    internal var alarmCreationProgress: ProgressBar? = null

    private var alarmLocation: Location? = null

    /**
     * Attached only after the edges are measured; it returns true for every event so the knob
     * keeps receiving MOVE and UP.
     */
    val swipeKnobListener: View.OnTouchListener = View.OnTouchListener { view, motionEvent ->
        when (motionEvent?.action) {
            MotionEvent.ACTION_DOWN -> {
                dragStartPosition = view.x - motionEvent.rawX
            }
            MotionEvent.ACTION_MOVE -> {
                // The bound check uses the position before this move, so a drag is followed only
                // while the knob has not yet reached the right edge.
                if (view.x >= initialKnobPosition && view.x < swipeAreaRightEdge) {
                    // 0L to move icon to the position as soon as possible
                    AnimationUtil.dragXAxis(view, motionEvent.rawX + dragStartPosition, 0L)

                    val startMargin = resources.getDimension(R.dimen.swipe_dispatch_knob_margin_start)
                    val knobRect = Rect()
                    swipeDispatchIcon?.getGlobalVisibleRect(knobRect)
                    // Distance the knob has travelled from the track's left edge minus the start
                    // margin; the track shrinks to what is left. Track left 20, width 300, margin
                    // 8 and knob left 128 give 100 in and 200 out.
                    val swipeInWidth = knobRect.left - swipeAreaLeftEdge - startMargin
                    val swipeOutWidth = swipeAreaWidth - swipeInWidth
                    // 0L to reduce text size as soon as possible
                    AnimationUtil.resizeWidth(swipeArea, false, swipeOutWidth.toInt(), 0L)
                }
            }
            MotionEvent.ACTION_UP -> {
                // Confirms past 90% of the right edge value: a right edge of 250 needs a release
                // at x 225 or more; anything less snaps back.
                if (view.x.toDouble() >= swipeAreaRightEdge * 0.9) {
                    // Removing the listener stops a second swipe from sending another alarm while
                    // this one runs.
                    view.setOnTouchListener(null)
                    // The alarm is requested only when the 200 ms slide to the end finishes; a
                    // code with no ServiceType sends nothing.
                    AnimationUtil.dragXAxis(view, swipeAreaRightEdge, 200L) {
                        ArloLog.d(TAG, "Create Alarm")
                        createServiceTypeFromDispatchCode(args.serviceType)?.let {
                            sharedViewModel.createEmergencyAlarmTriggeredByPerson(it)
                        }
                    }

                    // We make the icon less wide, but leaving the margins
                    // on each side of the icon
                    val fixedIconWidth =
                        resources.getDimension(R.dimen.swipe_dispatch_knob_icon_size) +
                                resources.getDimension(R.dimen.swipe_dispatch_knob_margin_start) * 2
                    // Shrinks the track at once to the icon width plus the start margin on both
                    // sides.
                    AnimationUtil.resizeWidth(swipeArea, false, fixedIconWidth.toInt(), 0L)
                } else {
                    // Snaps the knob back and restores the full track width, both over 200 ms.
                    AnimationUtil.dragXAxis(view, initialKnobPosition, 200L)
                    AnimationUtil.resizeWidth(swipeArea, false, swipeAreaWidth, 200L)
                }
            }
            else -> {}
        }
        true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_swipe_dispatch, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if that id does not hold a SupportMapFragment; onMapReady is called once
        // the map is available.
        val mapFragment =
            childFragmentManager.findFragmentById(R.id.swipe_dispatch_map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        view.findViewById<ImageView>(R.id.swipe_dispatch_close_icon).setOnClickListener {
            closeFragment()
        }

        view.findViewById<TextView>(R.id.back_text).setOnClickListener {
            closeFragment()
        }

        val swipeDispatchTitle = view.findViewById<TextView>(R.id.swipe_dispatch_title)
        val swipeDispatchPleaseConfirm =
            view.findViewById<TextView>(R.id.swipe_dispatch_confirm_request)
        sheetContainer = view.findViewById<View>(R.id.swipe_dispatch_container)
        locationText = view.findViewById<TextView>(R.id.swipe_dispatch_location_street)
        swipeArea = view.findViewById<TextView>(R.id.swipe_dispatch_swipe_area)
        swipeDispatchIcon = view.findViewById<ImageView>(R.id.swipe_dispatch_icon)
        alarmCreationProgress = view.findViewById<ProgressBar?>(R.id.alarm_creation_progress)

        // The listener is never removed, so sheetHeight follows every later size change.
        sheetContainer?.viewTreeObserver?.addOnGlobalLayoutListener {
            sheetHeight = sheetContainer?.height ?: 0
        }

        // Code 0 themes for police, 1 for fire and any other value for medical; each branch also
        // returns the title text.
        val friendlyServiceTypeName = when (args.serviceType) {
            0 -> {
                swipeDispatchIcon?.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.dispatch_knob_police, null)
                )
                swipeArea?.setBackgroundResource(R.drawable.swipe_dispatch_police_background)

                // Tints the spinner to the same colour as the service's track.
                alarmCreationProgress?.indeterminateDrawable?.let {
                    DrawableCompat.setTint(
                        it,
                        ContextCompat.getColor(requireContext(), R.color.swipe_dispatch_police_background)
                    )
                }
                getString(R.string.dispatch_help_police)
            }
            1 -> {
                swipeDispatchIcon?.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.dispatch_knob_fire, null)
                )
                swipeArea?.setBackgroundResource(R.drawable.swipe_dispatch_fire_background)

                alarmCreationProgress?.indeterminateDrawable?.let {
                    DrawableCompat.setTint(
                        it,
                        ContextCompat.getColor(requireContext(), R.color.swipe_dispatch_fire_background)
                    )
                }
                getString(R.string.dispatch_help_fire)
            }
            else -> {
                swipeDispatchIcon?.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.dispatch_knob_medical, null)
                )
                swipeArea?.setBackgroundResource(R.drawable.swipe_dispatch_medical_background)

                alarmCreationProgress?.indeterminateDrawable?.let {
                    DrawableCompat.setTint(
                        it,
                        ContextCompat.getColor(requireContext(), R.color.swipe_dispatch_medical_background)
                    )
                }
                getString(R.string.dispatch_help_medical)
            }
        }
        swipeDispatchTitle.text = friendlyServiceTypeName

        // The service name is lowercased with Locale.ROOT so the result does not depend on the
        // device locale.
        val friendlyRequestMessage =
            String.format(
                getString(R.string.confirm_your_request_for_responders),
                friendlyServiceTypeName.lowercase(Locale.ROOT)
            )

        swipeDispatchPleaseConfirm.text = friendlyRequestMessage

        swipeArea?.text = getString(R.string.swipe_dispatch_swipe_to_confirm_text)

        // The outer post waits for the knob's layout to read its x, and the inner post waits for
        // the track's; the listener is attached last so no drag can start while the edges are
        // still 0.
        swipeDispatchIcon?.let { icon ->
            icon.post {
                initialKnobPosition = icon.x
                swipeArea?.let { area ->
                    area.post {
                        val knobRect = Rect()
                        area.getGlobalVisibleRect(knobRect)
                        swipeAreaLeftEdge = knobRect.left.toFloat()
                        // The furthest x the knob may reach: track right 320, icon 56 wide and
                        // margin 8 give 256.
                        swipeAreaRightEdge = knobRect.right - icon.width -
                                resources.getDimension(R.dimen.swipe_dispatch_knob_margin_start)
                        swipeAreaWidth = knobRect.width()
                        icon.setOnTouchListener(swipeKnobListener)
                    }
                }
            }
        }

        observeUiState()
        handleOnBackPress()
    }

    private fun observeUiState() {
        // Collection pauses while the screen is not resumed, and collectLatest drops handling of
        // an older state once a newer one arrives.
        lifecycleScope.launchWhenResumed {
            sharedViewModel.alarmUiState
                .collectLatest { alarmUiState ->
                    if (alarmUiState is AlarmUiState.CreationInProgress) {
                        alarmCreationProgress?.visibility = View.VISIBLE
                    } else {
                        alarmCreationProgress?.visibility = View.GONE
                    }

                }
        }
    }

    /**
     * Used by the close icon, the back text and system back alike.
     */
    private fun closeFragment() {
        navController.popBackStack()
    }

    private fun handleOnBackPress() {
        // Bound to the view lifecycle, so the callback is removed when the view is destroyed and
        // not added twice.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    closeFragment()
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Tells the display coordinator that the confirm alarm view for this request id is gone.
        ManagedViewDisplayCoordinator.send(ManagedEvent.DismissUiEvent(ViewType.ConfirmAlarm, displayRequestId()))
        // Drops view references so the destroyed view is not kept alive by this fragment.
        swipeArea = null
        swipeDispatchIcon = null
        locationText = null

    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this, provideBaseViewModelFactory())
            .get(SwipeDispatchViewModel::class.java)
    }

    override fun onMapReady(map: GoogleMap) {
        // Hides the map's own my-location button.
        map.uiSettings.isMyLocationButtonEnabled = false
        // Without fine location permission the map keeps its default camera and no address or
        // marker is shown.
        if (isFineLocationPermissionEnabled()) {
            LocationServices.getFusedLocationProviderClient(requireContext())
                .lastLocation.addOnCompleteListener(requireActivity()) { task ->
                    if (task.isSuccessful && task.result != null) {
                        alarmLocation = task.result
                        locationText?.text = viewModel.formatTwoLineAddress(
                            task.result.latitude,
                            task.result.longitude
                        )
                        val latLng =
                            LatLng(task.result.latitude, task.result.longitude)

                        // Picks the dark or light circle from the night mode bits of the current
                        // configuration.
                        val customIconRes = when (requireContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                            Configuration.UI_MODE_NIGHT_YES -> R.drawable.location_circle_dark
                            else -> R.drawable.location_circle_light
                        }
                        val customIconDrawable = ResourcesCompat.getDrawable(resources, customIconRes, null)
                        // The drawable is drawn onto a 35 dp square bitmap because
                        // BitmapDescriptorFactory builds marker icons from a bitmap.
                        val markerDrawable = LayerDrawable(arrayOf(customIconDrawable))
                        val imageSize = Utils.convertDpToPx(requireContext(), 35f).toInt()
                        val bitmap = Bitmap.createBitmap(
                            Utils.convertDpToPx(requireContext(), 35f).toInt(),
                            imageSize,
                            Bitmap.Config.ARGB_8888
                        )
                        markerDrawable.setBounds(0, 0, bitmap.width, bitmap.height)
                        markerDrawable.draw(Canvas(bitmap))

                        // An anchor of 0.5, 0.5 centres the circle on the location rather than
                        // placing its bottom edge there.
                        val markerOptions = MarkerOptions()
                            .position(LatLng(latLng.latitude, latLng.longitude))
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .anchor(0.5f, 0.5f)
                        map.addMarker(markerOptions)

                        // Jumps straight to zoom 18 on the location, without animation.
                        map.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                latLng,
                                18f
                            )
                        )
                    }
                }
        }
    }

    companion object {

        val TAG: String = SwipeDispatchFragment::class.java.simpleName

        /**
         * Only 0, 1 and 2 map to a ServiceType; any other code returns null and the swipe
         * confirmation then sends no alarm.
         */
        fun createServiceTypeFromDispatchCode(dispatchCode: Int): ServiceType? {
            return when (dispatchCode) {
                0 -> {
                    ServiceType.POLICE
                }
                1 -> {
                    ServiceType.FIRE
                }
                2 -> {
                    ServiceType.MEDICAL
                }
                else -> {
                    null
                }
            }
        }
    }
}
