/*
 * Shows a dialog with a map for one of two check-in alerts chosen by the navigation argument: a
 * member who has checked in, or a request for the user to check in. The map arrives asynchronously
 * from the embedded SupportMapFragment, so work that needs it is queued through whenMapReady and
 * run in order by onMapReady. For a request, the current location from MainViewModel is marked on
 * the map, and its looked-up address is sent when the check-in button is pressed. For a member
 * check-in, the payload's coordinates are marked and the button opens that member's details. When
 * dismissed, the matching view type is reported to ManagedViewDisplayCoordinator.
 */
package com.lansalor.safe.dashboard.checkIn.overlay

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.domain.utils.Utils
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.ArloSafeApplication
import com.lansalor.safe.MainActivity
import com.lansalor.safe.MainViewModel
import com.lansalor.safe.R
import com.lansalor.safe.TopLevelRouter
import com.lansalor.safe.base.BaseDialogFragment
import com.lansalor.safe.base.CheckInOverlayViewModelFactory
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewType
import com.lansalor.safe.databinding.FragmentCheckInOverlayBinding
import com.lansalor.safe.utils.AnimationUtil
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.extension.displayRequestId
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

class CheckInOverlayFragment : BaseDialogFragment<CheckInOverlayViewModel>(),
    OnMapReadyCallback {

    private lateinit var binding: FragmentCheckInOverlayBinding
    private var safetyMap: GoogleMap? = null
    private var topLevelRouter: TopLevelRouter? = null
    /**
     * Actions waiting for the map, kept first in, first out. Entries are added only while
     * safetyMap is null and are drained once by onMapReady.
     */
    private val mapReadyQueue: Queue<(GoogleMap) -> Unit> = LinkedBlockingQueue()
    private val mainViewModel: MainViewModel by activityViewModels()
    private val sharedViewModel: SharedViewModel by activityViewModels()

    private val args: CheckInOverlayFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentCheckInOverlayBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        topLevelRouter = (activity as? MainActivity)?.topLevelRouter

        // Any other action queues nothing, so the overlay keeps its layout defaults and has no
        // click handlers.
        when (args.checkInAction) {
            "memberCheckedIn" -> whenMapReady {
                showMemberCheckedIn(args.payload)
            }

            "checkInRequestReceived" -> whenMapReady {
                showCheckInRequested(args.payload)
            }
        }

        (childFragmentManager.findFragmentById(R.id.check_in_map) as SupportMapFragment).getMapAsync(
            this
        )

        // Each error pair becomes a generic popup whose OK click does nothing beyond closing it.
        sharedViewModel.error.observe(this) { (title, message) ->
            Dialog.showGenericPopup(
                requireContext(),
                title,
                message,
                getString(R.string.dialog_okay),
                null,
                { _, _ ->
                }
            )
        }
    }

    private fun showCheckInRequested(alert: AlertPayload) {
        // With GPS off, the alert is handed to MainActivity to retry later, and this overlay
        // leaves the back stack.
        if (Utils.isGpsLocationEnabled()) {
            // The spinner stays visible until displayCoordinateOnMap hides it after a location
            // arrives.
            binding.checkInGettingLocationProgress.visibility = VISIBLE

            binding.checkInButton.isEnabled = false
            binding.checkInButton.text = getString(R.string.checkin_received_button)
            binding.checkInButton.isEnabled = true
            binding.checkInButton.let { button ->
                button.setOnClickListener {
                    viewModel.dismissNotification(alert.notificationId)
                    // The first argument is always null here; the location is the shown address
                    // text, or null if that text is still empty.
                    sharedViewModel.checkIn(
                        null, if (binding.checkInLocation.text.isNotEmpty()) {
                            binding.checkInLocation.text.toString()
                        } else {
                            null
                        }
                    )
                    dismissNow()
                }
            }

            binding.checkInCloseIcon.setOnClickListener {
                viewModel.dismissNotification(alert.notificationId)
                dismissNow()
            }

            // The first alert argument fills the title's placeholder, or an empty string if there
            // are no arguments.
            binding.checkInTitle.text =
                String.format(getString(R.string.checkin_received_title), alert.args?.firstOrNull() ?: "")
            binding.checkInDescription.text = getString(R.string.checkin_received_description)
        } else {
            (activity as? MainActivity)?.delayedCheckInRequest(alert)
            navController.popBackStack()
        }

        // This runs after the if/else and only when safetyMap is set, which is always the case
        // when called through whenMapReady.
        safetyMap?.let { map ->
            mainViewModel.getCurrentLocation()
            // Each non-null location emission adds another marker and moves the camera, for
            // example the pair (51.5, -0.12) becomes LatLng(51.5, -0.12).
            mainViewModel.currentLocation.observe(viewLifecycleOwner) { location ->
                location?.let {
                    displayCoordinateOnMap(LatLng(location.first, location.second), map)
                }
            }
        }
    }

    private fun showMemberCheckedIn(alert: AlertPayload) {
        // A name argument and a userId are both required; without either, the overlay closes
        // without drawing anything.
        if (alert.args?.getOrNull(0) == null || alert.userId == null) {
            ArloLog.d(TAG, "Invalid payload data - navigating back")
            navController.popBackStack()
            return
        }

        // Missing coordinates fall back to 0.0, which places the marker at latitude 0, longitude
        // 0.
        val lat = alert.latitude ?: 0.0
        val long = alert.longitude ?: 0.0
        // Both fallbacks are unreachable after the check above, but they keep these values
        // non-null.
        val name = alert.args?.get(0) ?: ""
        val userId = alert.userId ?: ""

        binding.checkInButton.text = getString(R.string.checked_in_button)
        binding.checkInButton.isEnabled = true
        binding.checkInButton.let { button ->
            button.setOnClickListener {
                viewModel.dismissNotification(alert.notificationId)
                dismiss()
                topLevelRouter?.navigateToMemberDetails(userId)
            }
        }

        binding.checkInCloseIcon.setOnClickListener {
            viewModel.dismissNotification(alert.notificationId)
            dismissNow()
        }

        // Only the first word of the name is shown, so "Ana Lee" becomes "Ana". An empty name
        // splits to a single empty string, so index 0 always exists.
        binding.checkInTitle.text =
            String.format(getString(R.string.checked_in_title, name.split(" ")[0]))
        binding.checkInDescription.text = getString(R.string.checked_in_at)

        safetyMap?.let { displayCoordinateOnMap(LatLng(lat, long), it) }
    }

    private fun displayCoordinateOnMap(location: LatLng, map: GoogleMap) {
        // The address is written only when the lookup returns non-null. Otherwise the label keeps
        // its earlier text.
        viewModel.getAddressFromLocation(
            location.latitude, location.longitude
        )?.also { address ->
            binding.checkInLocation.text = address
        }
        // Enabling the button only after a location has been shown means a request check-in
        // normally carries an address.
        binding.checkInButton.isEnabled = true

        binding.checkInGettingLocationProgress.visibility = INVISIBLE

        val layerDrawable = LayerDrawable(
            arrayOf(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.location_circle_no_halo,
                    null
                )
            )
        )

        // Both sides use the same 45 dp value, so the marker bitmap is square.
        val dimSideInPx =
            com.lansalor.safe.utils.Utils.convertDpToPx(requireContext(), 45f).toInt()
        val dimLengthInPx =
            com.lansalor.safe.utils.Utils.convertDpToPx(requireContext(), 45f).toInt()
        val bitmap = Bitmap.createBitmap(
            dimLengthInPx, dimSideInPx, Bitmap.Config.ARGB_8888
        )
        // The drawable must be given bounds that match the bitmap before it is drawn, or it
        // renders at its default bounds.
        layerDrawable.setBounds(0, 0, dimLengthInPx, dimSideInPx)
        val canvas = Canvas(bitmap)
        layerDrawable.draw(canvas)

        // An anchor of 0.5, 0.5 centres the icon on the coordinate instead of placing its bottom
        // edge there.
        map.addMarker(
            MarkerOptions().position(LatLng(location.latitude, location.longitude))
                .icon(
                    BitmapDescriptorFactory.fromBitmap(
                        bitmap
                    )
                )
                .anchor(0.5f, 0.5f)
        )

        // At zoom level 15 the camera jumps to the location without animating.
        val zoomLevel = 15f
        map.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                location,
                zoomLevel
            )
        )

        AnimationUtil.startPulsingAnimation(
            requireContext(), map, LatLng(
                location.latitude,
                location.longitude
            )
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The view type sent depends on which alert was shown. An unknown action sends no event.
        when (args.checkInAction) {
            "memberCheckedIn" -> {
                ManagedViewDisplayCoordinator.send(
                    ManagedEvent.DismissUiEvent(
                        ViewType.CheckInReceived,
                        displayRequestId()
                    )
                )
            }

            "checkInRequestReceived" -> {
                ManagedViewDisplayCoordinator.send(
                    ManagedEvent.DismissUiEvent(
                        ViewType.CheckInRequested,
                        displayRequestId()
                    )
                )
            }
        }

        // The dismiss event is sent before the base class handles dismissal.
        super.onDismiss(dialog)
    }

    override fun createViewModel() {
        // The view model is scoped to this fragment and built by a factory that receives the
        // application's notification handler action.
        viewModel = ViewModelProvider(
            this,
            CheckInOverlayViewModelFactory(
                ArloSafeApplication.appModule.notificationHandlerAction
            )
        )[CheckInOverlayViewModel::class.java]
    }

    override fun onMapReady(map: GoogleMap) {
        // The map's built-in my-location button is hidden.
        map.uiSettings.isMyLocationButtonEnabled = false
        // The map is stored before the queue is drained, so queued actions see safetyMap set, and
        // later whenMapReady calls run at once.
        this.safetyMap = map
        executeMapReadyQueue(map)
    }

    private fun executeMapReadyQueue(map: GoogleMap) {
        // Actions are polled until the queue is empty, so each runs exactly once and in the order
        // it was added.
        var func = mapReadyQueue.poll()
        while (func != null) {
            func.let { it(map) }
            func = mapReadyQueue.poll()
        }
    }

    private fun whenMapReady(func: (GoogleMap) -> Unit) {
        // If the map already exists, the action runs immediately. Otherwise it is queued, and
        // offer always succeeds on this unbounded queue.
        safetyMap?.let(func) ?: mapReadyQueue.offer(func)
    }

}
