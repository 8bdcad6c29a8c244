/*
 * Shows a training screen with a map centred on the device's current location and a button that
 * moves on to PIN creation, carrying three navigation flags forward unchanged. When the view is
 * created it asks for fine location permission, registers itself as the map's ready callback and
 * builds a fused location client. The permission result decides between reporting a denial,
 * prompting to enable GPS, or asking the view model for the location. Once the map is ready it
 * also requests the location and observes the view model's currentLocation, and each emitted
 * latitude/longitude pair adds a marker, moves the camera and starts a pulsing animation.
 */
package com.lansalor.safe.pinTraining.gettingHelp

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.pinTraining.emergencyTraining.PinTrainingFragmentArgs
import com.lansalor.safe.utils.AnimationUtil
import com.lansalor.safe.utils.Utils
import com.lansalor.safe.utils.extension.locationPermissionDenied
import com.lansalor.safe.utils.extension.navigate
import com.lansalor.safe.utils.extension.showEnableLocationDialog
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class TrainingGettingHelpFragment : BaseFragment<TrainingGettingHelpViewModel>(), OnMapReadyCallback {
    /**
     * Built on first access; the only setting here hides the bottom navigation bar for this
     * screen.
     */
    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig
            .builder()
            .showBottomNavBar(false)
            .build()
    }
    /**
     * Read lazily from the fragment arguments; the three flags are passed unchanged to the PIN
     * step, and isButtonSetupMode also swaps the screen texts.
     */
    private val args by navArgs<PinTrainingFragmentArgs>()
    lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_training_getting_help, container, false)
    }

    /**
     * Registered as a property initializer because registerForActivityResult must run before the
     * fragment is started; the callback gets a map of permission to granted flag, and only the
     * fine location entry is acted on.
     */
    private val locationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            permissions.forEach {
                if (it.key == Manifest.permission.ACCESS_FINE_LOCATION) {
                    handlePermissionResult(it.value)
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val description = view.findViewById<TextView>(R.id.getting_help_description)
        val nextButton = view.findViewById<Button>(R.id.get_help_button)
        nextButton.setOnClickListener {
            navigate(
                TrainingGettingHelpFragmentDirections.actionGettingHelpFragmentToCreatePinFragment(
                    args.isCreateMode,
                    isButtonSetupMode = args.isButtonSetupMode,
                    oneTapMode = args.oneTapMode
                )
            )
        }

        // Button setup mode replaces both the description and the button label with the one-tap
        // texts.
        if (args.isButtonSetupMode) {
            description.text = getString(R.string.bluetooth_how_it_works_onetap_2_sub)
            nextButton.text = getString(R.string.bluetooth_how_it_works_onetap_button)
        }

        // The result comes back asynchronously through locationPermissionLauncher, so this line
        // only starts the request.
        locationPermissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        // The cast throws if the layout holds no SupportMapFragment under this id.
        val mapFragment =
            childFragmentManager.findFragmentById(R.id.get_help_map) as SupportMapFragment
        // onMapReady is called once the map is ready, so the marker code below never runs before
        // the map exists.
        mapFragment.getMapAsync(this)
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(requireContext())
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this)[TrainingGettingHelpViewModel::class.java]
    }

    /**
     * The observer is tied to viewLifecycleOwner, so it is removed when the view is destroyed;
     * every new location emission adds another marker rather than moving an existing one.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        viewModel.getCurrentLocation()
        viewModel.currentLocation.observe(viewLifecycleOwner) {
            // The pair holds latitude first and longitude second.
            val location = LatLng(it.first, it.second)
            
            // Render the location dot drawable into a bitmap for the marker icon
            val icon = ResourcesCompat.getDrawable(resources, R.drawable.location_circle_dark, null)
            val layers = LayerDrawable(arrayOf(icon))
            val height = Utils.convertDpToPx(requireContext(), 35f).toInt()
            val width = Utils.convertDpToPx(requireContext(), 35f).toInt()
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // Drawable bounds start empty, so without setBounds nothing would be drawn into the
            // bitmap; the icon is scaled to the full 35dp square.
            layers.setBounds(0, 0, width, height)
            val canvas = Canvas(bitmap)
            layers.draw(canvas)
            
            // An anchor of 0.5, 0.5 places the centre of the dot on the location instead of its
            // bottom edge.
            googleMap.addMarker(
                MarkerOptions()
                    .position(LatLng(location.latitude, location.longitude))
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .anchor(0.5f, 0.5f)
            )
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15f))

            AnimationUtil.startPulsingAnimation(requireContext(), googleMap, LatLng(location.latitude, location.longitude))
        }
    }
    
    /**
     * There are three outcomes: a denial is reported; permission with GPS off shows the
     * enable-location dialog, whose callback tells the view model; permission with GPS on requests
     * the location.
     */
    private fun handlePermissionResult(granted: Boolean) {
        if (!granted) {
            locationPermissionDenied()
        }
        else if (!com.lansalor.domain.utils.Utils.isGpsLocationEnabled()) {
            requireContext().showEnableLocationDialog {
                viewModel.gpsDisabled()
            }
        }
        else viewModel.getCurrentLocation()
    }
}
