package com.lansalor.safe.dashboard.addPlace

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.domain.utils.Utils
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.databinding.FragmentAddPlaceBinding
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.TranslucentDialog
import com.lansalor.safe.utils.extension.isFineLocationPermissionEnabled
import com.lansalor.safe.utils.extension.navigate
import com.lansalor.safe.utils.extension.popBackTo
import com.lansalor.safe.utils.extension.runWhileResumed
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng

/**
 * Fragment for adding a new geofenced place
 */
class AddPlaceFragment : BaseFragment<AddPlaceViewModel>(), OnMapReadyCallback {

    private val args: AddPlaceFragmentArgs by navArgs()
    private var _binding: FragmentAddPlaceBinding? = null
    private val binding get() = _binding!!

    private var isSelected: Boolean = false
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var radius: Float = 0F
    private var address = ""

    private lateinit var mapCircle: Circle
    private lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    private var currentLocation: LatLng? = null
    private var isInitialLoad = false
    private var hasFamilyMembers = false

    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder().showBottomNavBar(false).build()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAddPlaceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set here rather than at declaration so that a recreated view, with the same fragment
        // instance, sets up the slider again.
        isInitialLoad = true

        // Get data from args object
        val arg = args.geofence
        if (arg != null) {
            setPlaceData(arg.address, arg.latitude, arg.longitude)
            isSelected = true
        }

        mapScrolling()
        setUpLocationField()

        // Setup ViewModel observers
        runWhileResumed {
            viewModel.uiState.collect { uiState ->
                if (uiState.loading) {
                    binding.progressCircular.visibility = View.VISIBLE
                    binding.scrollView.visibility = View.INVISIBLE
                } else {
                    // Setup slider UI with min radius value
                    if (isInitialLoad) {
                        isInitialLoad = false
                        setUpRadiusSlider(uiState.minRadiusFeet)
                    }
                    binding.progressCircular.visibility = View.GONE
                    binding.scrollView.visibility = View.VISIBLE
                }
            }
        }

        // Initialize map
        val mapFragment = childFragmentManager.findFragmentById(R.id.add_place_geofencing_map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        // Initialize location client
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(requireContext())

        // Setup UI elements
        setUpButtons()

        // Fetch min radius value
        viewModel.loadMinRadiusValue()

        // Check if user has family members
        viewModel.checkHasFamilyMembers()

        viewModel.hasFamilyMembers.observe(viewLifecycleOwner) { hasMembers ->
            hasFamilyMembers = hasMembers
        }

        // Observe place creation ID observer
        observePlaceCreation()

        // Listen for error state
        viewModel.error.observe(viewLifecycleOwner) { error ->
            Dialog.showGenericPopup(
                requireContext(),
                getString(R.string.error_title_add_places),
                error,
                getString(R.string.dialog_okay),
                null, { _, _ -> }
            )
        }

        // Listen for Location Picker return value
        setFragmentResultListener(PICKED_LOCATION) { _, bundle ->
            val pickedAddress = bundle.getString(LOCATION_ADDRESS, "")
            // getDouble returns 0.0 when the key is missing, so a malformed result turns into 0,0.
            val pickedLatitude = bundle.getDouble(LOCATION_LATITUDE)
            val pickedLongitude = bundle.getDouble(LOCATION_LONGITUDE)

            isSelected = true

            address = pickedAddress
            latitude = pickedLatitude
            longitude = pickedLongitude

            binding.addPlaceLocationField.setText(pickedAddress)
        }
    }

    /**
     * Setup Buttons to go back to previous fragment and add a place
     */
    private fun setUpButtons() {
        binding.addPlaceBack.setOnClickListener {
            navController.popBackStack()
        }

        binding.addPlaceButton.setOnClickListener {
            // Check if name and address fields are empty or not
            if (binding.addPlaceNameField.text.trim().isEmpty() || binding.addPlaceLocationField.text.trim().isEmpty()) {
                showErrorDialog()
            } else {
                val geofenceName: String = binding.addPlaceNameField.text.toString()

                //Add Fence then navigate
                viewModel.addGeofence(address, latitude, longitude, geofenceName, radius.toDouble())
            }
        }
    }

    /**
     * Observe place location ID after successful creation
     */
    private fun observePlaceCreation() {
        viewModel.locationId.observe(viewLifecycleOwner) { id ->
            if (id.isNotBlank()) {
                // If user has family members, navigate to nested SetNotificationsFragment
                if (hasFamilyMembers) {
                    navigate(
                        AddPlaceFragmentDirections.actionAddPlaceFragmentToSetNotificationsFragment(
                            id
                        )
                    )
                } else {
                    // Otherwise, show success message
                    TranslucentDialog.showPopup(
                        requireActivity(),
                        getString(R.string.add_place_success), R.drawable.place_icon_alt
                    )
                    popBackTo(
                        R.id.manage_places_graph,
                        true
                    )
                }
            }
        }
    }

    /**
     * Setup OnClick listener on the location field which opens LocationPickerFragment,
     * prefilled with the current location's address when fine location permission is granted
     */
    private fun setUpLocationField() {
        binding.addPlaceLocationField.setOnClickListener {
            // Geocoding needs a known point. Without permission or a location, the picker opens
            // with empty strings and 0,0.
            if (isFineLocationPermissionEnabled() && currentLocation != null) {
                val fullAddress = viewModel.getFullAddress(
                    currentLocation!!.latitude,
                    currentLocation!!.longitude
                )
                // If geocoding returns null, the click does nothing and the picker is not opened.
                if (fullAddress != null) {
                    val addressName = fullAddress.getAddressLine(0)
                    val singleLineAddress = viewModel.getSingleLineAddress(
                        currentLocation!!.latitude,
                        currentLocation!!.longitude
                    )
                    navController.navigate(
                        AddPlaceFragmentDirections.actionAddPlaceFragmentToLocationPickerFragment(
                            addressName,
                            singleLineAddress,
                            LatLng(currentLocation!!.latitude, currentLocation!!.longitude)
                        )
                    )
                }
            } else {
                navController.navigate(
                    AddPlaceFragmentDirections.actionAddPlaceFragmentToLocationPickerFragment(
                        "",
                        "",
                        LatLng(0.0,0.0)
                    )
                )
            }
        }
    }

    /**
     * Setting up UI values for the Slider which sets the Geofence radius
     */
    private fun setUpRadiusSlider(minRadiusFeet: Float) {
        binding.addPlaceGeofencingSlider.valueFrom = minRadiusFeet

        binding.addPlaceGeofencingSlider.value = minRadiusFeet

        // The slider works in feet, but radius is kept in meters because both the circle and
        // addGeofence use meters. For example, 500 ft gives about 152.4 m.
        radius = Utils.convertFeetToMeters(minRadiusFeet.toDouble()).toFloat()

        binding.addPlaceGeofencingValue.text = String.format(getString(R.string.add_place_zone), minRadiusFeet.toInt())

        // Allow user to manually set slider value
        binding.addPlaceGeofencingSlider.addOnChangeListener { _, feetValue, _ ->

            binding.addPlaceGeofencingValue.text = String.format(getString(R.string.add_place_zone), feetValue.toInt())

            // Convert from feet to meters and update the circle radius
            val convertToMeter = Utils.convertFeetToMeters(feetValue.toDouble())
            radius = convertToMeter.toFloat()

            // mapCircle is lateinit and is assigned only in onMapReady, so a slider change before
            // the map is ready only updates radius, which the circle picks up when it is added.
            // setUpRadiusSlider runs after loading finishes, which may come before the map callback.
            if (::mapCircle.isInitialized) mapCircle.radius = convertToMeter
        }
    }

    /**
     * [Fragment.onDestroyView]
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the view can be released. Callbacks that arrive after this point
        // must go through _binding instead.
        _binding = null
    }

    /**
     * Setter function for metadata of a place
     * @param address Address of the place
     * @param latitude Latitude of the place
     * @param longitude Longitude of the place
     */
    private fun setPlaceData(address: String, latitude: Double, longitude: Double) {
        this.address = address
        this.latitude = latitude
        this.longitude = longitude

        // The safe call covers setPlaceData running when no view exists.
        _binding?.addPlaceLocationField?.setText(address)
    }

    /**
     * Instantiate this fragment's ViewModel
     */
    override fun createViewModel() {
        viewModel = ViewModelProvider(this)[AddPlaceViewModel::class.java]
    }

    /**
     * Google Map API Callback
     */
    override fun onMapReady(map: GoogleMap) {

        // The fragment may already be destroyed by the time the map is ready.
        if (_binding == null) {
            return
        }

        map.clear()

        val mapUiSettings: UiSettings = map.uiSettings
        mapUiSettings.isMyLocationButtonEnabled = false

        val circleSettings: CircleOptions = CircleOptions()
            .radius(radius.toDouble())
            .strokeWidth(0F)
            .fillColor(resources.getColor(R.color.main_theme_color_transparent_15, null))

        // Add listener to clear radius of the circle to allow map to move freely between zones for better UI
        map.setOnCameraMoveStartedListener {
            // Shrinking the circle to zero while the camera moves hides it until the idle listener
            // restores the radius and recenters it. mapCircle may not be assigned yet; every
            // branch of onMapReady assigns it, but in the last-location branch that happens only
            // when the task completes.
            if (::mapCircle.isInitialized) mapCircle.radius = 0.0
        }

        map.setOnCameraIdleListener {
            // Every time the camera stops, the place becomes the map center. This overwrites
            // latitude, longitude, address and the location field, including values set from args
            // or the location picker.
            onMapLocationChange(map)
        }

        // isSelected is true when a geofence came in through args, and then the camera centers on
        // it. It is also true when a place was picked in the picker before the map was ready.
        if (isSelected) {
            val latLng = LatLng(latitude, longitude)
            val circleLatLng = circleSettings.center(latLng)
            mapCircle = map.addCircle(circleLatLng)
            val zoomLevel = 15.0f
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel))
        } else {
            if (context?.isFineLocationPermissionEnabled() == true) {
                val locationResult = fusedLocationProviderClient.lastLocation
                // Tying the listener to the activity drops the callback once the activity stops.
                // It runs on the main thread, so the map calls inside it are allowed.
                locationResult.addOnCompleteListener(requireActivity()) { task ->
                    val deviceLatLng: LatLng
                    if (task.isSuccessful && task.result != null) {
                        val deviceLocation = task.result
                        deviceLatLng = LatLng(deviceLocation.latitude, deviceLocation.longitude)
                        // Set Class-level variable
                        currentLocation = deviceLatLng

                        mapCircle = map.addCircle(circleSettings.center(deviceLatLng))
                        map.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                deviceLatLng,
                                15.0f
                            )
                        )
                    } else {
                        // If no last location is known, the circle is placed at 0,0 and the camera
                        // is left where it is.
                        deviceLatLng = LatLng(0.0, 0.0)
                        mapCircle =
                            map.addCircle(circleSettings.center(deviceLatLng))
                    }
                }
            } else { // Place circle at Zero Island
                val zeroIsland = LatLng(0.0, 0.0)
                mapCircle = map.addCircle(circleSettings.center(zeroIsland))
            }

        }
    }

    /**
     * Move circle to the new map center and update the place data
     */
    private fun onMapLocationChange(map: GoogleMap) {
        // Update circle location and radius
        if (::mapCircle.isInitialized) mapCircle.radius = radius.toDouble()
        val center = map.cameraPosition.target
        val currentLatLng = LatLng(center.latitude, center.longitude)
        // currentLocation now follows the map center, not the device. This is why the location
        // field opens the picker prefilled with whatever the map shows.
        currentLocation = currentLatLng
        if (::mapCircle.isInitialized) mapCircle.center = currentLatLng

        val addressMap = viewModel.getSingleLineAddress(currentLatLng.latitude, currentLatLng.longitude)
        // Writing through setPlaceData keeps address, latitude and longitude consistent with what
        // addGeofence will send when the add button is pressed.
        setPlaceData(addressMap, currentLatLng.latitude, currentLatLng.longitude)
    }

    /**
     * Show simple error dialog if user does not enter a name or pick a location to start
     * a new Geofence
     */
    private fun showErrorDialog() {
        Dialog.showGenericPopup(
            requireContext(),
            getString(R.string.add_place_error),
            null,
            getString(R.string.dialog_okay)
        )
    }

    /**
     * MapView creates scrolling issues within a scrollView so we add a View on top which intercepts those touch events when included on the map.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun mapScrolling() {
        binding.mapTransparentImage.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Disallow ScrollView to intercept touch events.
                    binding.scrollView.requestDisallowInterceptTouchEvent(true)
                    // Disable touch on transparent view
                    false
                }

                MotionEvent.ACTION_UP -> {
                    // Allow ScrollView to intercept touch events.
                    binding.scrollView.requestDisallowInterceptTouchEvent(false)
                    // The gesture is consumed on UP only after scroll interception is allowed
                    // again.
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    binding.scrollView.requestDisallowInterceptTouchEvent(true)
                    false
                }

                else -> true
            }
        }
    }

    companion object {
        const val PICKED_LOCATION = "picked_location"
        const val LOCATION_ADDRESS = "location_address"
        const val LOCATION_LATITUDE = "location_latitude"
        const val LOCATION_LONGITUDE = "location_longitude"
    }

}
