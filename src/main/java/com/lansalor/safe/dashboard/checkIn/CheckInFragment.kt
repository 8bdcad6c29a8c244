package com.lansalor.safe.dashboard.checkIn

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavArgsLazy
import com.lansalor.data.repositories.LocationRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.analytics.events.CallMemberTapped
import com.lansalor.domain.usecases.analytics.events.CenterMeTapped
import com.lansalor.domain.usecases.analytics.events.CheckInTapped
import com.lansalor.domain.usecases.analytics.events.DayDetailTapped
import com.lansalor.domain.usecases.analytics.events.DirectionsTapped
import com.lansalor.domain.usecases.analytics.events.EventSource
import com.lansalor.domain.usecases.analytics.events.MapStyleTapped
import com.lansalor.domain.usecases.analytics.events.TextMemberTapped
import com.lansalor.domain.usecases.analytics.events.UserSettingsTapped
import com.lansalor.domain.usecases.analytics.events.withSource
import com.lansalor.domain.usecases.family.FamilyMemberState
import com.lansalor.domain.usecases.family.MemberStatusWithLocation
import com.lansalor.domain.usecases.location.ObserveCurrentUserLocationUseCase
import com.lansalor.safe.ArloSafeApplication
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.CheckInViewModelFactory
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.base.dataProvider.ArgumentHolder
import com.lansalor.safe.base.dataProvider.DataProvider
import com.lansalor.safe.base.dataProvider.dataProviders
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.dashboard.checkIn.adapter.CheckInAdapter
import com.lansalor.safe.dashboard.familySafety.CustomMapFragment
import com.lansalor.safe.dashboard.selectMapType.SelectMapTypeFragment
import com.lansalor.safe.databinding.FragmentCheckInBinding
import com.lansalor.safe.firebase.logEvent
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.Utils
import com.lansalor.safe.utils.extension.colorRes as memberColorRes
import com.lansalor.safe.utils.extension.navigate
import com.lansalor.safe.utils.extension.runWhileResumed
import com.lansalor.safe.utils.extension.toTimeHhMm
import com.bumptech.glide.Glide
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Member details: the member on the map, their status and battery, the check-in history, and the
 * actions on them (request a check-in, call, text, directions, send help, day detail, settings).
 */
class CheckInFragment : BaseFragment<CheckInViewModel>(), ArgumentHolder {

    internal val args: CheckInFragmentArgs by NavArgsLazy(CheckInFragmentArgs::class, FragmentArgumentsProducer(this))

    internal val sharedViewModel: SharedViewModel by createViewModelLazy(
        SharedViewModel::class,
        ActivityViewModelStoreProducer(this),
        ActivityViewModelCreationExtrasProducer(null, this),
        ActivityViewModelFactoryProducer(this)
    )

    private val argumentsProvider by dataProviders()

    override val uiConfig: ScreenUiConfig by lazy(CheckInScreenUiConfig)

    private var _binding: FragmentCheckInBinding? = null
    internal val binding get() = _binding!!

    internal var mapFragment: CustomMapFragment? = null

    /** True until the member's data has been shown once on this view. */
    internal var isInitialLoad = true

    private val checkInAdapter = CheckInAdapter()

    override fun getDataProvider(): DataProvider = argumentsProvider

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCheckInBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(
            this,
            CheckInViewModelFactory(ArloSafeApplication.appModule.arloNotifications, sharedViewModel)
        )[CheckInViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isInitialLoad = true
        lifecycle.addObserver(viewModel)
        mapFragment = childFragmentManager.findFragmentById(R.id.check_in_map) as? CustomMapFragment
        binding.memberDetailsMotion.checkInList.adapter = checkInAdapter

        binding.checkInBack.setOnClickListener { navController.popBackStack() }
        binding.familySafetyMapIcon.setOnClickListener {
            logEvent(MapStyleTapped.withSource(EventSource.MemberDetailsSource))
            SelectMapTypeFragment.newInstance(CheckInMapTypeListener(this))
                .show(childFragmentManager, SelectMapTypeFragment.TAG)
        }
        binding.familySafetyLocationIcon.setOnClickListener {
            logEvent(CenterMeTapped.withSource(EventSource.MemberDetailsSource))
            mapFragment?.centerMemberMarkerOnMap(args.memberId)
        }

        viewModel.checkInList.observe(viewLifecycleOwner) { locations ->
            checkInAdapter.items = locations
            binding.memberDetailsMotion.checkInStatusLatestAddress.text =
                viewModel.getLatestLocation()?.let { it.address ?: it.geoLocationName }.orEmpty()
        }
        viewModel.checkInSent.observe(viewLifecycleOwner) { sent ->
            Dialog.showGenericPopup(
                requireContext(),
                getString(R.string.checkin_request_sent_title),
                getString(if (sent) R.string.checkin_request_sent_success else R.string.checkin_request_sent_failure),
                getString(R.string.dialog_okay)
            )
        }

        runWhileResumed {
            coroutineScope {
                launch { collectAlarmState() }
                // Only the signed-in user's own location is followed live on this device.
                if (args.memberId == AppArchitecture.getUserId()) {
                    launch { collectCurrentLocation(ObserveCurrentUserLocationUseCase(LocationRepo.getInstance())) }
                }
                sharedViewModel.familySafetyUiState.collect(FamilyMembersStateCollector(this@CheckInFragment))
            }
        }
        sharedViewModel.getOrFetchFamilyMember(args.memberId)
    }

    /**
     * Shows [familyMember] on the screen; the first time, it also starts polling their check-ins.
     */
    internal fun loadUiFromData(familyMember: MemberStatusWithLocation) {
        viewModel.familyMember = familyMember
        if (isInitialLoad) viewModel.getLastKnownLocationAndTrack()

        val isMe = familyMember.userId == AppArchitecture.getUserId()
        binding.topBarCheckInName.text = familyMember.firstName
        val timeModel = viewModel.getCheckInMessageModel(familyMember.lastLocationTime, familyMember.trackingMode)
        binding.topBarCheckInTime.text = timeModel.time?.let { getString(timeModel.messageId, it) }
            ?: getString(timeModel.messageId)

        with(binding.memberDetailsMotion) {
            checkInName.text = if (isMe) getString(R.string.manage_people_places_me) else familyMember.name()
            Glide.with(this@CheckInFragment)
                .load(Utils.createRoundedImageWithInitials(requireContext(), familyMember.memberColorRes(), familyMember.firstName))
                .placeholder(R.drawable.profile_icon).circleCrop().into(checkInImage)

            checkInStatus.text = when (familyMember.status) {
                FamilyMemberState.LIVE -> getString(R.string.check_in_status_live_tracking_mode)
                FamilyMemberState.CHECK_IN -> getString(R.string.check_in_only_status)
                FamilyMemberState.OFFLINE -> getString(R.string.check_in_offline_status)
                FamilyMemberState.PENDING -> getString(R.string.family_member_status_invite_pending)
                FamilyMemberState.LAST_SEEN -> getString(
                    R.string.family_member_status_last_seen,
                    familyMember.lastLocationTime.toTimeHhMm(requireContext())
                )
                FamilyMemberState.DEFAULT -> ""
            }
            checkInStatusOff.visibility = if (familyMember.status == FamilyMemberState.OFFLINE) View.VISIBLE else View.GONE
            checkInStatusPending.visibility = if (familyMember.status == FamilyMemberState.PENDING) View.VISIBLE else View.GONE

            val batteryLevel = familyMember.batteryLevel
            checkInBatteryContainer.visibility = if (batteryLevel != null) View.VISIBLE else View.GONE
            checkInBatteryPercentage.text = getString(R.string.check_in_battery, batteryLevel ?: 0)

            // Requesting a check-in, calling, texting and sending help are for other members.
            val othersOnly = if (isMe) View.GONE else View.VISIBLE
            checkInButtonCheckIn.visibility = othersOnly
            checkInCallContainer.visibility = othersOnly
            checkInTextContainer.visibility = othersOnly
            checkInSendHelpContainer.visibility = othersOnly
        }
    }

    internal fun updateMap(memberId: String) {
        mapFragment?.drawFamilyOnMap(
            recenterOnMarkers = isInitialLoad,
            locations = sharedViewModel.familyLocationsToMarkers(memberId),
            selectedMemberId = memberId,
            markerIds = listOf(memberId)
        )
        mapFragment?.drawPlacesOnMap(sharedViewModel.familySafetyUiState.value.familyPlaces)
    }

    internal fun setupClickListeners(familyMember: MemberStatusWithLocation) {
        binding.checkInSettings.setOnClickListener {
            logEvent(UserSettingsTapped.withSource(EventSource.MemberDetailsSource))
            navigate(
                CheckInFragmentDirections.actionCheckInFragmentToFamilySettingsFragment(
                    args.memberId,
                    familyMember.status != FamilyMemberState.PENDING
                )
            )
        }
        with(binding.memberDetailsMotion) {
            checkInDayDetailContainer.setOnClickListener {
                logEvent(DayDetailTapped.withSource(EventSource.MemberDetailsSource))
                navigate(CheckInFragmentDirections.actionCheckInFragmentToDayDetailFragment(familyMember.userId))
            }
            checkInButton.setOnClickListener {
                logEvent(CheckInTapped.withSource(EventSource.MemberDetailsSource))
                viewModel.sendCheckInRequest(
                    familyMember.familyId,
                    familyMember.userId,
                    getString(R.string.checkin_request_message)
                )
            }
            checkInCallContainer.setOnClickListener {
                logEvent(CallMemberTapped.withSource(EventSource.MemberDetailsSource))
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${familyMember.phoneNumber}")))
            }
            checkInTextContainer.setOnClickListener {
                logEvent(TextMemberTapped.withSource(EventSource.MemberDetailsSource))
                startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${familyMember.phoneNumber}")))
            }
            checkInDirectionsContainer.setOnClickListener {
                logEvent(DirectionsTapped.withSource(EventSource.MemberDetailsSource))
                val latest = viewModel.getLatestLocation()
                val latitude = latest?.latitude ?: familyMember.latitude
                val longitude = latest?.longitude ?: familyMember.longitude
                if (latitude != null && longitude != null) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude")))
                }
            }
            checkInSendHelpContainer.setOnClickListener {
                // Help is sent to where the member last checked in, which must be in the US.
                val latest = viewModel.getLatestLocation()
                if (latest != null && viewModel.checkUserInUS(latest)) {
                    viewModel.createAlarm(familyMember)
                } else {
                    Dialog.showGenericPopup(
                        requireContext(),
                        getString(R.string.check_in_error_dialog_title),
                        getString(R.string.check_in_error_dialog_message),
                        getString(R.string.dialog_okay)
                    )
                }
            }
        }
    }

    override fun onDestroyView() {
        lifecycle.removeObserver(viewModel)
        mapFragment = null
        _binding = null
        super.onDestroyView()
    }
}
