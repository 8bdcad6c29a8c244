package com.lansalor.safe.dashboard.familySafety

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.analytics.events.AddMemberTapped
import com.lansalor.domain.usecases.analytics.events.CenterMeTapped
import com.lansalor.domain.usecases.analytics.events.CheckInTapped
import com.lansalor.domain.usecases.analytics.events.DefaultMapTapped
import com.lansalor.domain.usecases.analytics.events.EventSource
import com.lansalor.domain.usecases.analytics.events.FamilyMemberListItemTapped
import com.lansalor.domain.usecases.analytics.events.MapStyleTapped
import com.lansalor.domain.usecases.analytics.events.PlacesTapped
import com.lansalor.domain.usecases.analytics.events.SatelliteMapTapped
import com.lansalor.domain.usecases.analytics.events.withSource
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.safe.R
import com.lansalor.safe.base.PermissionsFragment
import com.lansalor.safe.dashboard.BottomSheetAwareFragment
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.dashboard.managePeopleAndPlaces.FamilyListAdapter
import com.lansalor.safe.dashboard.selectMapType.SelectMapTypeFragment
import com.lansalor.safe.databinding.FragmentFamilySafetyBinding
import com.lansalor.safe.firebase.logEvent
import com.lansalor.safe.utils.TranslucentDialog
import com.lansalor.safe.utils.extension.isFineLocationPermissionEnabled
import com.lansalor.safe.utils.extension.navigate
import com.lansalor.safe.utils.extension.runWhileResumed
import com.lansalor.safe.utils.extension.showWarningSnackbar
import com.google.android.gms.maps.GoogleMap
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The family tab: the family members and places on the map, the member list, and the shortcuts to
 * check in, manage places and add a member.
 */
class FamilySafetyFragment : BottomSheetAwareFragment<FamilySafetyViewModel>() {

    private val sharedViewModel: SharedViewModel by activityViewModels { provideBaseViewModelFactory() }

    private var _binding: FragmentFamilySafetyBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Outside that window the !! throws.
     */
    private val binding get() = _binding!!

    private var mapFragment: CustomMapFragment? = null

    /** The map fits all members once per view, on the first state that has them. */
    private var recenterOnNextDraw = true

    /**
     * Created once per fragment, so it outlives the view and is attached again in onViewCreated.
     */
    private val familyListAdapter = FamilyListAdapter { userId ->
        logEvent(FamilyMemberListItemTapped.withSource(EventSource.FamilySource))
        navigate(FamilySafetyFragmentDirections.actionToMemberDetails(userId))
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this, provideBaseViewModelFactory())[FamilySafetyViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFamilySafetyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment instance survives view destruction, so the flag is reset to make a
        // recreated view fit the markers again.
        recenterOnNextDraw = true
        binding.managePeoplePlacesFamilyList.adapter = familyListAdapter

        // If the child is missing or isn't a CustomMapFragment, mapFragment stays null and every
        // map call below is skipped.
        mapFragment = (childFragmentManager.findFragmentById(R.id.family_safety_map) as? CustomMapFragment)?.also { map ->
            map.addLoadFamilyWithLocationsCallback {
                // A reload from the map fits the markers again and redraws from the current state.
                recenterOnNextDraw = true
                drawFamilyOnMap(sharedViewModel.familySafetyUiState.value)
            }
            map.addShowMemberDetailsCallback { bundle ->
                bundle.getString(FamilySafetyGlobals.MEMBER_ID)?.let {
                    navigate(FamilySafetyFragmentDirections.actionToMemberDetails(it))
                }
            }
        }

        binding.familyAddIcon.setOnClickListener {
            logEvent(AddMemberTapped.withSource(EventSource.FamilySource))
            navigate(FamilySafetyFragmentDirections.actionNavFamilySafetyToAddFamilyFragment())
        }
        binding.placesContainer.setOnClickListener {
            logEvent(PlacesTapped.withSource(EventSource.FamilySource))
            navigate(FamilySafetyFragmentDirections.actionNavFamilySafetyToManagePlacesGraph())
        }
        binding.managePeoplePlacesCheckInContainer.setOnClickListener {
            logEvent(CheckInTapped.withSource(EventSource.FamilySource))
            // A check-in sends the current location, so it needs the location permission first.
            if (isFineLocationPermissionEnabled()) {
                checkIn()
            } else {
                requestOSAppropriateLocationPermission()
            }
        }
        binding.familySafetyLocationIcon.setOnClickListener {
            logEvent(CenterMeTapped.withSource(EventSource.FamilySource))
            mapFragment?.locationButtonTapped(memberIds(), AppArchitecture.getUserId())
        }
        binding.familySafetyMapIcon.setOnClickListener {
            logEvent(MapStyleTapped.withSource(EventSource.FamilySource))
            SelectMapTypeFragment.newInstance { mapType ->
                when (mapType) {
                    GoogleMap.MAP_TYPE_NORMAL -> logEvent(DefaultMapTapped.withSource(EventSource.FamilySource))
                    GoogleMap.MAP_TYPE_HYBRID -> logEvent(SatelliteMapTapped.withSource(EventSource.FamilySource))
                }
                mapFragment?.setMapType(mapType)
            }.show(childFragmentManager, SelectMapTypeFragment.TAG)
        }

        sharedViewModel.checkInSuccessful.observe(viewLifecycleOwner) { successful ->
            if (successful) {
                TranslucentDialog.showPopup(requireActivity(), getString(R.string.checkin_sent_alert), R.drawable.check_in_complete)
            }
        }

        // coroutineScope makes the polling launch a child of this block, so cancelling the block
        // stops both.
        runWhileResumed {
            coroutineScope {
                // Polls the family and their locations while the tab is shown.
                launch { sharedViewModel.loadFamilyWithLocations().collect { } }
                // Polling is launched first because this collect suspends the block for as long as
                // the flow emits.
                sharedViewModel.familySafetyUiState.collect(::showFamilySafetyState)
            }
        }
    }

    private fun showFamilySafetyState(state: FamilySafetyState) {
        val loading = if (state.isLoaded) View.GONE else View.VISIBLE
        binding.progressCircular.visibility = loading
        binding.progressOverlay.visibility = loading
        familyListAdapter.setFamilyMembers(state.familyMembersWithStatus)
        drawFamilyOnMap(state)
    }

    private fun drawFamilyOnMap(state: FamilySafetyState) {
        // With no members nothing is drawn, not even places. recenterOnNextDraw stays true, so the
        // first non-empty state still fits the map.
        if (state.familyMembersWithStatus.isEmpty()) return
        mapFragment?.drawFamilyOnMap(
            recenterOnMarkers = recenterOnNextDraw,
            locations = sharedViewModel.familyLocationsToMarkers(""),
            selectedMemberId = "",
            markerIds = memberIds()
        )
        mapFragment?.drawPlacesOnMap(state.familyPlaces)
        // Later states draw without recentring until the view is recreated or the reload callback
        // sets the flag again.
        recenterOnNextDraw = false
    }

    private fun memberIds(): List<String> =
        sharedViewModel.familySafetyUiState.value.familyMembersWithStatus.filter { it.hasLocation() }.map { it.userId }

    private fun checkIn() {
        sharedViewModel.checkIn(CheckInType.MANUAL)
    }

    override fun performPermissionResultAction(permission: Int, isGranted: Boolean) {
        // A granted location or background location permission goes on to the check-in. A granted
        // permission of any other kind does nothing, and any denial shows the warning.
        if (isGranted && (permission == PermissionsFragment.REQUEST_LOCATION || permission == PermissionsFragment.REQUEST_BACKGROUND_LOCATION)) {
            checkIn()
        } else if (!isGranted) {
            showWarningSnackbar(getString(R.string.permission_required_access_location))
        }
    }

    override fun onExpand() {}

    override fun onCollapse() {}

    override fun onDestroyView() {
        // The map is a child of this view, so the reference is dropped along with the binding.
        mapFragment = null
        _binding = null
        super.onDestroyView()
    }
}
