/*
 * Shows a screen where the user picks live tracking or check-in-only for one user, named by the
 * navigation arguments. The current choice lives in isLiveTracked, which starts from
 * args.isLiveTracked. For an invited user, a tap is sent to the view model, and the containers
 * redraw only when updateSuccessful reports back; for other users, a tap only redraws them.
 * Leaving through the back icon or system back always goes through backClick, which acts only if
 * the choice differs from the starting value: it updates cached user data and starts or stops the
 * location worker.
 */
package com.lansalor.safe.dashboard.trackingSettings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs

import com.lansalor.safe.R
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.family.MemberStatusWithLocation
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.newLocationTracking.worker.LocationForegroundWorker

class TrackingSettingsFragment : BaseFragment<TrackingSettingsViewModel>() {
        
    /**
     * Scoped to the activity, so the member change made through forceUpdateMember is visible to
     * other fragments that share this view model.
     */
    private val sharedViewModel: SharedViewModel by activityViewModels { provideBaseViewModelFactory() }
    private val args: TrackingSettingsFragmentArgs by navArgs()

    private var liveTrackingContainer: LinearLayout? = null
    private var checkInOnlyContainer: LinearLayout? = null
    /**
     * Working selection, compared against args.isLiveTracked on leaving to decide whether anything
     * besides popping the screen is needed.
     */
    private var isLiveTracked: Boolean = false

    override val uiConfig by lazy { ScreenUiConfig.builder()
            .showBottomNavBar(show = false)
            .build()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tracking_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val back = view.findViewById<ImageView>(R.id.tracking_settings_back)
        back.setOnClickListener { backClick() }

        liveTrackingContainer = view.findViewById(R.id.live_tracking_container)
        checkInOnlyContainer = view.findViewById(R.id.checkin_only_container)
        isLiveTracked = args.isLiveTracked

        toggleTracking(isLiveTracked)

        // For invited users the selection is set before the server answers, and the observer below
        // confirms or reverts it.
        liveTrackingContainer?.setOnClickListener {
            isLiveTracked = true

            if (args.isUserInvited) {
                viewModel.updateMemberTrackingSettings(memberId = args.userId, isLiveTracking = isLiveTracked)
            } else toggleTracking(isLiveTracked)
        }

        checkInOnlyContainer?.setOnClickListener {
            isLiveTracked = false

            if (args.isUserInvited) {
                viewModel.updateMemberTrackingSettings(memberId = args.userId, isLiveTracking = isLiveTracked)
            } else toggleTracking(isLiveTracked)
        }

        // On failure the flag is flipped back: opened as live, tap check-in-only sets false, a
        // failed update restores true and reselects the live container.
        viewModel.updateSuccessful.observe(viewLifecycleOwner) { successful ->
            if (successful) {
                toggleTracking(isLiveTracked)
            }
            else {
                isLiveTracked = !isLiveTracked
                toggleTracking(isLiveTracked)
            }
        }

        manageBackStack()
    }

    private fun backClick() {
        // Opened with true and left with true skips both updates, even if the user toggled in
        // between.
        if (isLiveTracked != args.isLiveTracked) {
            updateCachedUserData()
            toggleForegroundLocationService()
        }

        navController.popBackStack()
    }

    private fun manageBackStack() {
        // Enabled from the start so system back follows the same path as the back icon; it is tied
        // to viewLifecycleOwner, so it is removed with the view.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backClick()
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    private fun updateCachedUserData() {
        val trackingModeType = if (isLiveTracked) TrackingModeType.LIVE else TrackingModeType.MANUAL

        // The active user's stored tracking mode changes only when the edited user is the
        // signed-in one; the family member copy is updated only if the shared view model already
        // holds that member.
        if (AppArchitecture.getUserId() == args.userId)
            UserRepo.instance.updateActiveUserTrackingMode(trackingMode = trackingModeType)

        sharedViewModel.getFamilyMember(args.userId)?.let { familyMember ->
            val newData = familyMember.copy(trackingMode = trackingModeType)
            sharedViewModel.forceUpdateMember(newData)
        }
    }

    private fun toggleForegroundLocationService() {
        // The foreground worker runs for the signed-in user only, so editing another member never
        // starts or stops it.
        if (AppArchitecture.getUserId() != args.userId) return

        if (isLiveTracked)
            LocationForegroundWorker.start(context = requireContext(), markUserAsLoggedIn = true)
        else LocationForegroundWorker.stop(context = requireContext())
    }

    private fun toggleTracking(isLiveTracking: Boolean) {
        // Keeps exactly one of the two containers selected.
        liveTrackingContainer?.isSelected = isLiveTracking
        checkInOnlyContainer?.isSelected = !isLiveTracking
    }

    /**
     * Unlike sharedViewModel, this view model is scoped to the fragment and is discarded with it.
     */
    override fun createViewModel() {
        viewModel = ViewModelProvider(this).get(TrackingSettingsViewModel::class.java)
    }
}
