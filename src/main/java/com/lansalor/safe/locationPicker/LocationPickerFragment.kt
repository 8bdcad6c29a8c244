/*
 * Lets the user choose a location by one of four routes: tapping the shown current or passed-in
 * address, tapping a Places autocomplete result, choosing on a map screen, or speaking the query.
 * All routes end in the private navigate(address, latitude, longitude). When args.isAdd is true it
 * opens the add-place screen with a new GeofenceEntity; otherwise it posts a "picked_location"
 * fragment result and goes back. Speech input first asks for microphone permission.
 * performPermissionResultAction then starts listening, and the RecognitionListener callbacks
 * switch the mic icon and hint before writing the recognized text into the search field, which
 * feeds the same autocomplete path as typing.
 */
package com.lansalor.safe.locationPicker

import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.lansalor.safe.R
import com.lansalor.safe.base.PermissionsFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.databinding.FragmentLocationPickerBinding
import com.lansalor.safe.utils.Utils
import com.lansalor.safe.utils.extension.isFineLocationPermissionEnabled
import com.google.android.gms.common.api.ApiException
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.firebase.crashlytics.FirebaseCrashlytics

class LocationPickerFragment : PermissionsFragment<LocationPickerViewModel>(), RecognitionListener {

    private var _binding: FragmentLocationPickerBinding? = null
    /**
     * Throws once onDestroyView has cleared _binding, so asynchronous callbacks below go through
     * _binding?.let instead.
     */
    private val binding get() = _binding!!

    private val args: LocationPickerFragmentArgs by navArgs()

    /**
     * Assigned in onViewCreated before the TextWatcher or adapter can use it;
     * navigate(AddressInfo) depends on that order.
     */
    private lateinit var placesClient: PlacesClient

    /**
     * Nullable so every use is a safe call; listening only begins after the microphone permission
     * is granted.
     */
    private var speechRecognizer: SpeechRecognizer? = null
    private lateinit var recognizerIntent: Intent

    companion object {
        /**
         * Key for results sent back by the map screen, read by the listener registered in
         * onViewCreated.
         */
        const val LOCATION_SELECTED = "location_selected"
    }

    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder().showBottomNavBar(false).build()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLocationPickerBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        placesClient = Places.createClient(requireContext())

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this.context)
        speechRecognizer?.setRecognitionListener(this)
        // The recognizer intent asks for a free-form language model and at most three candidates,
        // of which onResults keeps one.
        recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "US-en")
        recognizerIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3)
        // A passed-in address reuses the caller's coordinates. Otherwise the row is filled from
        // the last known location, but only with fine location permission. With neither, the row
        // gets no text and no click listener.
        if (args.fullAddress.isNotEmpty()) {
            binding.locationPickerCurrentLocation.text = args.fullAddress
            binding.locationPickerCurrentLocationContainer.setOnClickListener {
                navigate(args.streetAddress, args.latLng.latitude, args.latLng.longitude)
            }
        } else {
            if (isFineLocationPermissionEnabled()) {
                // The observer is attached before getLastKnownLocation runs so the emitted
                // location is received; null emissions are skipped by the let.
                viewModel.lastLocation.observe(
                    viewLifecycleOwner, {
                        it?.let { loc ->
                            val addressInfo = viewModel.getLocationAddress(
                                loc.latitude,
                                loc.longitude
                            )
                            binding.locationPickerCurrentLocation.text = addressInfo
                            // The address string is captured, so the tap sends exactly the text
                            // shown, together with the observed coordinates.
                            binding.locationPickerCurrentLocationContainer.setOnClickListener {
                                navigate(
                                    addressInfo,
                                    loc.latitude,
                                    loc.longitude
                                )
                            }
                        }
                    }
                )
                viewModel.getLastKnownLocation()
            }
        }

        binding.locationPickerLocateOnMapContainer.setOnClickListener {
            navController.navigate(
                LocationPickerFragmentDirections
                    .actionLocationPickerFragmentToLocateOnMapFragment()
            )
        }

        // The adapter gets the public navigate(AddressInfo), so a tapped prediction first fetches
        // its coordinates before leaving the screen.
        val adapter = AddressesAdapter(this::navigate)
        binding.locationPickerLocationResults.layoutManager =
            LinearLayoutManager(requireContext())
        binding.locationPickerLocationResults.adapter = adapter
        binding.locationPickerBack.setOnClickListener {
            navController.popBackStack()
        }

        binding.locationPickerField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Every text change issues a new address-only predictions request. That includes text
            // set by onReadyForSpeech (empty) and onResults. Each successful response replaces the
            // adapter's list.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val request =
                    FindAutocompletePredictionsRequest.builder()
                        .setTypeFilter(TypeFilter.ADDRESS)
                        .setQuery(s.toString())
                        .build()
                placesClient.findAutocompletePredictions(request)
                    .addOnSuccessListener { response ->
                        val addresses = response.autocompletePredictions.map {
                            // Each prediction becomes AddressInfo(placeId, full text, primary
                            // text). The null style argument returns the text without span
                            // styling.
                            AddressInfo(
                                it.placeId,
                                it.getFullText(null).toString(),
                                it.getPrimaryText(null).toString()
                            )
                        }
                        adapter.setResults(addresses)
                    }
                    .addOnFailureListener { exception: Exception ->
                        if (exception is ApiException) {
                            ArloLog.e(
                                this@LocationPickerFragment.getTAG(),
                                "Place not found: ${exception.statusCode}",
                                exception
                            )
                            FirebaseCrashlytics.getInstance()
                                .log("Error finding place: ${exception.statusCode}")
                        }
                    }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // The map screen's pick goes through the same exit as every other route. A missing address
        // becomes "" and missing coordinates become 0.0 through getDouble's default.
        setFragmentResultListener(LOCATION_SELECTED) { _, bundle ->
            val locationAddress = bundle.getString("location_address", "")
            val latitude = bundle.getDouble("location_latitude")
            val longitude = bundle.getDouble("location_longitude")

            navigate(locationAddress, latitude, longitude)
        }
        binding.locationPickerMicrophone.setOnClickListener {
            // Listening is not started here; it begins in performPermissionResultAction once the
            // permission result arrives.
            requestMicrophonePermission()
        }
    }

    fun navigate(address: AddressInfo) {
        // Requests only LAT_LNG, the sole field read from the response. If the fetch fails or the
        // place has no coordinates, nothing happens and the user stays on this screen.
        val placeFields = listOf(Place.Field.LAT_LNG)
        val request = FetchPlaceRequest.newInstance(address.placeId, placeFields)
        placesClient.fetchPlace(request).addOnSuccessListener {
            val location = it.place.latLng
            if (location != null) {
                // The keyboard is hidden only on a successful lookup, right before leaving the
                // screen.
                activity?.let { hostActivity -> Utils.hideSoftKeyboard(hostActivity) }
                navigate(
                    address.primaryAddress,
                    location.latitude,
                    location.longitude
                )
            }
        }
    }

    /**
     * Single exit for all selection routes; args.isAdd decides between creating a place and
     * returning a result.
     */
    private fun navigate(address: String, latitude: Double, longitude: Double) {
        if (args.isAdd) {
            navController.navigate(
                LocationPickerFragmentDirections.actionLocationPickerFragmentToAddPlaceFragment(
                    GeofenceEntity(
                        familyId = UserRepo.instance.getActiveUser()?.mainFamily?.familyId ?: "",
                        name = address,
                        latitude = latitude,
                        longitude = longitude,
                        address = "",
                        radius = 0.0
                    )
                )
            )
        } else {
            // The result key "picked_location" differs from LOCATION_SELECTED. Its bundle keys
            // match those read by the listener above, so both directions share one bundle shape.
            setFragmentResult(
                "picked_location",
                bundleOf(
                    "location_address" to address,
                    "location_latitude" to latitude,
                    "location_longitude" to longitude
                )
            )
            // The result is set before navigateUp so the previous screen can receive it when it
            // becomes active again.
            navController.navigateUp()
        }
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this).get(LocationPickerViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding; callbacks arriving later see null and skip UI updates.
        _binding = null
    }

    /**
     * The permission code is ignored, so any granted permission starts listening; a denial does
     * nothing.
     */
    override fun performPermissionResultAction(permission: Int, isGranted: Boolean) {
        if (isGranted) {
            speechRecognizer?.startListening(recognizerIntent)
        }
    }

    override fun onReadyForSpeech(params: Bundle?) {
        ArloLog.d(getTAG(), "Speech onReadyForSpeech")
        // Clearing the field here fires the TextWatcher with an empty query before speech begins.
        _binding?.let { binding ->
            binding.locationPickerMicrophone.setImageResource(R.drawable.microphone_icon_green)
            binding.locationPickerField.setHint(R.string.location_picker_field_hint_listening)
            binding.locationPickerField.setText("")
        }
    }

    override fun onBeginningOfSpeech() {
        ArloLog.d(getTAG(), "Speech onBeginningOfSpeech")
    }

    override fun onRmsChanged(rmsdB: Float) {
        // Called many times per second while listening, so this logs once per level update.
        ArloLog.d(getTAG(), "Speech onRmsChanged")
    }

    override fun onBufferReceived(buffer: ByteArray?) {
        ArloLog.d(getTAG(), "Speech onBufferReceived")
    }

    override fun onEndOfSpeech() {
        ArloLog.d(getTAG(), "Speech onEndOfSpeech")
        // Restores the idle icon and hint; the recognized text itself arrives later in onResults.
        _binding?.let { binding ->
            binding.locationPickerMicrophone.setImageResource(R.drawable.microphone_icon)
            binding.locationPickerField.setHint(R.string.location_picker_field_hint)
        }
    }

    override fun onError(error: Int) {
        ArloLog.d(getTAG(), "Speech onError")
        // The error code is not inspected; every error just resets the icon and hint, leaving the
        // field as cleared in onReadyForSpeech.
        _binding?.let { binding ->
            binding.locationPickerMicrophone.setImageResource(R.drawable.microphone_icon)
            binding.locationPickerField.setHint(R.string.location_picker_field_hint)
        }
    }

    override fun onResults(results: Bundle?) {
        // The !! throws if the recognizer delivers a null bundle.
        val matches = results!!.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        // Stays empty when there are no matches, so the field is cleared rather than left with
        // older text.
        var currentParagraph = ""

        // Only the first, most confident recognition result is kept
        matches?.firstOrNull()?.let { result ->
            currentParagraph = result.trimIndent()
        }
        // With EXTRA_MAX_RESULTS of 3, up to three candidates arrive and only the first is
        // used; setting the field text fires the TextWatcher, so the recognized phrase triggers an
        // autocomplete search just like typed input.
        _binding?.locationPickerField?.setText(currentParagraph)
    }

    override fun onPartialResults(partialResults: Bundle?) {
        // Partial results are only logged; the field changes only on final results.
        ArloLog.d(getTAG(), "Speech onPartialResults")
    }

    override fun onEvent(eventType: Int, params: Bundle?) {
        ArloLog.d(getTAG(), "Speech onEvent")
    }
}
