/*
 * Lets the user edit a saved geofence place: its name, its location, its radius and per-member
 * notification toggles. The nav argument seeds a working copy (address, latitude, longitude,
 * radius in meters). The slider, the map camera and the location picker's result each overwrite
 * parts of that copy, and Save sends it to the view model. View-model state drives the spinner,
 * the member list and the one-time slider setup. A success result pops back to the places list,
 * and errors show a popup.
 */
package com.lansalor.safe.dashboard.editPlace

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.domain.utils.Utils
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewTypeData
import com.lansalor.safe.dashboard.setNotifications.FamilyNotificationsAdapter
import com.lansalor.safe.databinding.FragmentEditPlaceBinding
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.extension.runWhileResumed
import com.lansalor.safe.utils.extension.showWarningSnackbar
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng

class EditPlaceFragment : BaseFragment<EditPlaceViewModel>(),
    OnMapReadyCallback {

    /**
     * Non-null only between onCreateView and onDestroyView, so the binding getter throws if used
     * outside that span.
     */
    private var _binding: FragmentEditPlaceBinding? = null
    private val binding get() = _binding!!
    private val args: EditPlaceFragmentArgs by navArgs()
    /**
     * Working copy sent by Save; seeded from args, then replaced by picker results or map drags.
     */
    private var address: String = ""
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    /**
     * Held in meters, while the slider shows feet; converted in the slider listener.
     */
    private var radius: Float = 0.0f
    private var scrollView: NestedScrollView? = null
    private var mapTransparentImage: ImageView? = null
    private lateinit var mapCircle: Circle
    /**
     * Mirrors whether the name field is non-empty; the Save click checks it as well as the
     * button's enabled state.
     */
    private var isSaveEnabled: Boolean = true
    /**
     * Set on every view creation so only the first non-loading UI state configures the slider;
     * later states just refresh the member list.
     */
    private var isInitialLoad = false

    val adapter = FamilyNotificationsAdapter()

    override val uiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment reaches STARTED.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> performPermissionResultAction(granted) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEditPlaceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isInitialLoad = true

        mapTransparentImage = view.findViewById(R.id.map_transparent_image)
        scrollView = view.findViewById(R.id.scroll_view)

        val geofence = args.geofence
        address = geofence.address
        latitude = geofence.latitude
        longitude = geofence.longitude
        radius = geofence.radius.toFloat()

        binding.editPlaceLocationField.setText(geofence.address)
        binding.editPlaceNameField.setText(geofence.name)
        binding.editPlaceList.layoutManager = LinearLayoutManager(requireContext())

        // Each toggle change sends the adapter's whole notification list plus the toggle that
        // changed, keyed by this place's location id.
        adapter.onFamilyMemberTrackingInfoChanged = { toggle: SwitchCompat ->
            viewModel.saveGeofenceConfigurationOnTogglePress(args.geofence.locationId,
                adapter.familyNotifications, toggle)
        }
        binding.editPlaceList.adapter = adapter

        mapScrolling()

        binding.editPlaceLocationField.setOnClickListener {
            // If the view model returns no full address, the click does nothing and the picker is
            // not opened.
            viewModel.getFullAddress(latitude, longitude)?.let { fullLocation ->
                navController.navigate(
                    EditPlaceFragmentDirections.actionEditPlaceFragmentToLocationPickerFragment(
                        fullLocation.getAddressLine(0),
                        viewModel.getSingleLineAddress(latitude, longitude),
                        LatLng(latitude, longitude)
                    )
                )
            }
        }

        // Also fires on programmatic value changes, so the initial value set in
        // observeViewModelState overwrites radius with the converted slider value. The label
        // truncates, so 250.7 ft shows as 250.
        binding.editPlaceGeofencingSlider.addOnChangeListener { _, value, _ ->
            binding.editPlaceGeofencingValue.text =
                getString(R.string.add_place_zone).format(value.toInt())
            val mapRadius = Utils.convertFeetToMeters(value.toDouble())
            radius = mapRadius.toFloat()
            // mapCircle is lateinit and set only in onMapReady; before the map is ready only the
            // saved radius is updated, and addCircle draws the circle with it later.
            if (::mapCircle.isInitialized) {
                mapCircle.setRadius(mapRadius)
            }
        }

        binding.editPlaceNameField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty or cleared name disables Save; any character re-enables it.
                isSaveEnabled = !s.isNullOrEmpty()
                binding.editPlaceSave.isEnabled = isSaveEnabled
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // The cast throws if the layout's fragment is not a SupportMapFragment.
        val mapFragment = childFragmentManager.findFragmentById(R.id.edit_place_geofencing_map)
                as SupportMapFragment
        mapFragment.getMapAsync(this)

        setUpButtons()

        // Loading is started before collecting so the first collected state can reflect this
        // location's data.
        viewModel.loadData(args.geofence.locationId)

        observeViewModelState(geofence)

        viewModel.success.observe(viewLifecycleOwner) { success ->
            if (success) {
                // Pops every destination above managePlacesFragment but keeps that screen itself.
                navController.popBackStack(R.id.managePlacesFragment, false)
            }
        }

        viewModel.error.observe(viewLifecycleOwner) { error ->
            val errorMsg = when (error) {
                EditPlaceError.PlaceNameInUse -> getString(R.string.error_edit_place_name_in_use)
                EditPlaceError.ActionForbidden -> getString(R.string.error_edit_place)
            }
            Dialog.showGenericPopup(
                requireContext(),
                title = getString(R.string.error_title_edit_place),
                message = errorMsg,
                positiveButtonText = getString(R.string.dialog_okay),
                positiveClickListener = { _, _ -> }
            )
        }

        viewModel.requestNotificationsPermission.observe(viewLifecycleOwner) { requestPermission ->
            if (requestPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // Receive selected address/latitude/longitude from location picker fragment.
        setFragmentResultListener("picked_location") { _, bundle ->
            val pickedLocation = bundle.getString("location_address", "")
            // Missing keys yield 0.0 here and an empty string for the address. The map camera and
            // circle are not moved, only the stored values and the text field.
            val pickedLatitude = bundle.getDouble("location_latitude")
            val pickedLongitude = bundle.getDouble("location_longitude")

            address = pickedLocation
            latitude = pickedLatitude
            longitude = pickedLongitude

            // Update location field after returning from picker.
            _binding?.editPlaceLocationField?.setText(pickedLocation)
        }
    }

    private fun observeViewModelState(geofence: GeofenceEntity) {
        runWhileResumed {
            viewModel.uiState.collect { uiState ->
                if (uiState.loading) {
                    binding.progressCircular.visibility = View.VISIBLE
                    binding.scrollView.visibility = View.INVISIBLE
                } else {
                    adapter.setFamilyNotifications(uiState.notifications)
                    if (isInitialLoad) {
                        isInitialLoad = false
                        val minRadiusFeet = uiState.minRadiusFeet
                        // The minimum is applied before value is assigned, so the computed value
                        // lies inside the slider's range.
                        binding.editPlaceGeofencingSlider.valueFrom = minRadiusFeet
                        // Below the minimum falls back to the minimum, then capped at the slider maximum.
                        val initialRadiusFeet =
                            (Utils.convertMetersToFeet(geofence.radius).toFloat()
                                .takeIf { radius -> radius >= minRadiusFeet } ?: minRadiusFeet)
                                .coerceAtMost(binding.editPlaceGeofencingSlider.valueTo)
                        // Example: a stored radius of 80 ft with a 100 ft minimum gives 100. A
                        // stored 6000 ft with a maximum of 5000 gives 5000.
                        binding.editPlaceGeofencingSlider.value = initialRadiusFeet
                        binding.editPlaceGeofencingValue.text =
                            getString(R.string.add_place_zone).format(initialRadiusFeet.toInt())
                    }
                    binding.progressCircular.visibility = View.GONE
                    binding.scrollView.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun setUpButtons() {
        binding.editPlaceBack.setOnClickListener {
            navController.popBackStack()
        }
        binding.editPlaceSave.setOnClickListener {
            // Guards against clicks while the name is empty. The radius sent is in meters and the
            // name is read from the field at click time.
            if (isSaveEnabled) {
                viewModel.updateGeofence(
                    args.geofence.locationId,
                    args.geofence.familyId,
                    address,
                    latitude,
                    longitude,
                    binding.editPlaceNameField.text.toString(),
                    radius.toDouble()
                )
            }
        }
        binding.editPlaceRemove.setOnClickListener {

            // Removal happens only after confirming the dialog; cancel does nothing.
            Dialog.showGenericPopup(
                requireContext(),
                title = getString(R.string.edit_place_remove_dialog),
                positiveButtonText = getString(R.string.dialog_yes),
                negativeButtonText = getString(R.string.dialog_cancel),
                positiveClickListener = { _, _ -> viewModel.removeGeofence(args.geofence.locationId) },
                negativeClickListener = { _, _ -> }
            )
        }
    }

    override fun createViewModel() {
        // Scoped to this fragment, so the view model lives until the fragment itself is destroyed,
        // across view recreation.
        viewModel = ViewModelProvider(this)
            .get(EditPlaceViewModel::class.java)
    }

    override fun onMapReady(map: GoogleMap) {
        // Clears markers and shapes so repeated onMapReady calls do not stack circles.
        map.clear()
        map.uiSettings.isMyLocationButtonEnabled = false
        map.uiSettings.isScrollGesturesEnabled = true
        val selectedLocation = LatLng(latitude, longitude)
        map.moveCamera(
            CameraUpdateFactory
                .newLatLngZoom(selectedLocation, 15f)
        )
        // Creates mapCircle, which the camera listeners below and the slider listener depend on.
        addCircle(map, selectedLocation)
        // The circle is hidden (radius 0) while the camera moves and is restored and recentered
        // when the camera settles.
        map.setOnCameraMoveStartedListener { _ ->
            mapCircle.setRadius(0.0)
        }
        map.setOnCameraIdleListener {
            onMapLocationChange(map)
        }
    }

    /**
     * Picking a spot by dragging the map overwrites latitude, longitude, the location field
     * and the address string sent on save.
     */
    private fun onMapLocationChange(googleMap: GoogleMap) {
        // Restores the circle hidden by the camera-move listener, using the latest slider radius.
        mapCircle.setRadius(radius.toDouble())
        val newLatlng = LatLng(
            googleMap.cameraPosition.target.latitude,
            googleMap.cameraPosition.target.longitude
        )
        updateLocation(newLatlng)
        mapCircle.center = newLatlng
    }

    private fun updateLocation(latlng: LatLng) {
        latitude = latlng.latitude
        longitude = latlng.longitude
        val singleLineAddress = viewModel.getSingleLineAddress(latitude, longitude)
        // A null geocoding result stores an empty address rather than keeping the previous one.
        address = singleLineAddress.orEmpty()
        _binding?.editPlaceLocationField
            ?.setText(singleLineAddress)
    }

    private fun addCircle(googleMap: GoogleMap, selectedLocation: LatLng) {
        // No stroke and a translucent theme fill; drawn with whatever radius is current when the
        // map becomes ready.
        mapCircle = googleMap.addCircle(
            CircleOptions().radius(radius.toDouble())
                .strokeWidth(0f)
                .fillColor(
                    resources.getColor(
                        R.color.main_theme_color_transparent_15, null
                    )
                )
                .center(selectedLocation)
        )
        mapCircle.radius = radius.toDouble()
    }

    private fun performPermissionResultAction(isGranted: Boolean) {
        // A granted permission needs no action.
        if (!isGranted) {
            // If the system would still show a rationale, a snackbar explains the need. Otherwise
            // the request can no longer be shown, so the shared coordinator displays its own
            // enable-notifications prompt.
            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                showWarningSnackbar(getString(R.string.permission_required_geofence_notifications))
            } else {
                // Ask the coordinator to show the enable-notifications prompt
                ManagedViewDisplayCoordinator.send(
                    ManagedEvent.ShowUiEvent(ViewTypeData
                        .EnableNotificationsData))
            }
        }
    }

    private fun mapScrolling() {
        // The transparent image lies over the map. On touch-down and move, the scroll view is told
        // not to intercept, and false is returned so the map still receives the drag.
        mapTransparentImage?.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    scrollView?.requestDisallowInterceptTouchEvent(true)
                    false
                }

                // Lifting the finger lets the scroll view intercept touches again.
                MotionEvent.ACTION_UP -> {
                    scrollView?.requestDisallowInterceptTouchEvent(false)
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    scrollView?.requestDisallowInterceptTouchEvent(true)
                    false
                }

                else -> true
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the destroyed view hierarchy is not retained while the
        // fragment is on the back stack.
        _binding = null
    }
}
