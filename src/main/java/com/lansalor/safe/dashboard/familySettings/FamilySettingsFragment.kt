/*
 * Shows the settings screen for one family member and forwards the viewer's edits to
 * FamilySettingsViewModel. The member is looked up in the activity-wide SharedViewModel by the
 * navigation argument and cached in familyMember. The layout is one of three variants: the
 * viewer's own entry, a pending invite, or another member. Which controls are active depends on
 * whether the viewer is an admin or the owner. Results come back as SettingsChange events, which
 * bring the cached member and the admin switch back in line, or pop to the family safety screen
 * with a fragment result.
 */
package com.lansalor.safe.dashboard.familySettings

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.family.FamilyMemberState
import com.lansalor.domain.usecases.family.MemberStatusWithLocation
import com.lansalor.domain.usecases.geofencing.GeofenceConfigurationEntity
import com.lansalor.safe.NavGraphDirections
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.databinding.FragmentFamilySettingsBinding
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.extension.navigate
import com.lansalor.safe.utils.extension.runWhileResumed

/**
 * Uses a fragment-scoped FamilySettingsViewModel for member actions and the activity-scoped
 * SharedViewModel as the source of family member data.
 */
class FamilySettingsFragment : BaseFragment<FamilySettingsViewModel>() {

    /**
     * Assigned in onCreateView; every view access below relies on that having run first.
     */
    private lateinit var binding: FragmentFamilySettingsBinding
    /**
     * Built lazily once per fragment instance; only hides the bottom navigation bar.
     */
    override val uiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    private val args: FamilySettingsFragmentArgs by navArgs()
    /**
     * Scoped to the activity, so it is the same instance other screens in that activity use, built
     * with the base fragment's factory.
     */
    private val sharedViewModel: SharedViewModel by activityViewModels { provideBaseViewModelFactory() }
    /**
     * Local copy of the member that is replaced on every loaded shared state and on several
     * settings events. For a pending member its isAdmin can run ahead of the server, because the
     * switch only edits this copy.
     */
    private lateinit var familyMember: MemberStatusWithLocation

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentFamilySettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("CheckResult", "NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the member is not in the shared cache, the screen pops and returns before any
        // listener or observer is registered.
        familyMember = sharedViewModel.getFamilyMember(args.familyMember) ?: run {
            navController.popBackStack()
            return
        }

        // Only the starting state; a later click has already flipped isChecked by the time the
        // click listener reads it.
        binding.adminRightsSwitch.isChecked = familyMember.isAdmin

        // Each configuration the adapter reports as changed is sent straight to the view model.
        val adapter = FamilySettingsAdapter { onConfigurationUpdated(it) }

        with(binding.familySettingsList) {
            layoutManager = LinearLayoutManager(requireContext())
            setAdapter(adapter)
        }

        binding.familySettingsBack.setOnClickListener { performBackAction() }

        binding.familySettingsResend.setOnClickListener {
            // The invite is rebuilt from the cached member, so a local admin toggle on a pending
            // member is included; the photo uri is left empty.
            val contactEntity = ContactEntity(
                contactId = familyMember.userId,
                firstName = familyMember.firstName,
                lastName = familyMember.lastName,
                phone = familyMember.phoneNumber,
                photoUri = "",
                isAdmin = familyMember.isAdmin,
                trackingMode = familyMember.trackingMode
            )
            viewModel.resendFamilyInvite(contactEntity)
        }

        // Geofence configurations are requested only when the isUserInvited argument is true and
        // the member is not the signed-in user.
        if (args.isUserInvited) {
            if (familyMember.userId != AppArchitecture.userId) {
                loadGeofences()
            }
        }
        refreshTrackingSettingUi()

        // Any emission hides the spinner, but an empty list leaves the adapter and the
        // notification section unchanged.
        viewModel.geofenceConfigurations.observe(viewLifecycleOwner) { configurations ->
            binding.progressCircular.visibility = View.GONE
            if (configurations.isNotEmpty()) {
                adapter.setGeofenceConfigurations(configurations)
                // setupViews can later set this container back to GONE (own or pending view) or
                // VISIBLE (member view), so the last of the two to run wins.
                binding.familySettingsGetNotifiedContainer.visibility = View.VISIBLE
            }
        }

        // Equality checks against each event; events not listed are ignored. Each event that
        // leaves the screen sets its own result key with an empty bundle before navigating.
        viewModel.settingsChangeEvent.observe(viewLifecycleOwner) {
            when {
                it == SettingsChange.CancelledInvite -> {
                    setFragmentResult("removeFamilyInvite", bundleOf())
                    navigate(NavGraphDirections.actionToFamilySafety())
                }
                it == SettingsChange.ChangeFailed -> {
                    showErrorDialog()
                }
                it == SettingsChange.LeftFamily -> {
                    setFragmentResult("leaveFamily", bundleOf())
                    navigate(NavGraphDirections.actionToFamilySafety())
                }
                it == SettingsChange.RemovedUser -> {
                    setFragmentResult("closeSheet", bundleOf())
                    navigate(NavGraphDirections.actionToFamilySafety())
                }
                it == SettingsChange.ResentInvite -> {
                    // Copies the current switch state into the cache, so a later resend carries
                    // the role currently shown.
                    familyMember = familyMember.copy(isAdmin = binding.adminRightsSwitch.isChecked)
                    showInviteSentDialog()
                }
                it == SettingsChange.UpdateAdminPermissionsFailed -> {
                    // The click already flipped the switch, so inverting it restores the previous
                    // role. Example: the switch is turned on, the request fails, the switch
                    // returns to off, and isAdmin becomes false.
                    binding.adminRightsSwitch.isChecked = !binding.adminRightsSwitch.isChecked
                    familyMember = familyMember.copy(isAdmin = binding.adminRightsSwitch.isChecked)
                    showErrorDialog()
                }
                it == SettingsChange.UpdatedAdminPermissions -> {
                    familyMember = familyMember.copy(isAdmin = binding.adminRightsSwitch.isChecked)
                    // Writes the confirmed role into the shared cache, so readers of
                    // SharedViewModel get the new admin flag.
                    sharedViewModel.forceUpdateMember(familyMember)
                }
            }
        }

        viewModel.error.observe(viewLifecycleOwner) {
            showErrorDialog()
        }

        // Registered with viewLifecycleOwner, so the callback goes away with the view; back only
        // pops the stack.
        val backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                performBackAction()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        // Started last, after all observers and listeners exist, because each loaded state calls
        // setupViews.
        observeMember()
    }

    private fun showErrorDialog() {
        Dialog.showGenericPopup(
            context = requireContext(),
            title = getString(R.string.dialog_something_went_wrong),
            message = getString(R.string.dialog_generic_error_message),
            positiveButtonText = getString(R.string.dialog_okay)
        )
    }

    private fun observeMember() {
        runWhileResumed {
            // Every state that is marked loaded re-reads the member and rebuilds the views; states
            // that are not loaded are skipped.
            sharedViewModel.familySafetyUiState.collect { state ->
                if (state.isLoaded) {
                    // If the member has disappeared from a loaded state, for example after
                    // removal, the screen pops.
                    sharedViewModel.getFamilyMember(args.familyMember)?.let {
                        familyMember = it
                        refreshTrackingSettingUi()

                        // The viewer's permission comes from their own cached entry; being admin
                        // or owner grants it, and a missing entry counts as none.
                        val currentMember = sharedViewModel.getFamilyMember(AppArchitecture.userId)
                        setupViews(
                            currentMember?.isAdmin == true
                                    || currentMember?.isOwner == true
                        )
                    } ?: navController.popBackStack()
                }
            }
        }
    }

    private fun refreshTrackingSettingUi() {
        // Any tracking mode other than LIVE is shown as check-in only.
        binding.trackingSettingsStatus.text = if (familyMember.trackingMode == TrackingModeType.LIVE) {
            getString(R.string.add_family_tracking_settings_live_tracking)
        } else {
            getString(R.string.add_family_tracking_settings_checkin_only)
        }
    }

    private fun isMeUser(): Boolean {
        return familyMember.userId == AppArchitecture.userId
    }

    private fun isPendingUser(): Boolean {
        return familyMember.status == FamilyMemberState.PENDING
    }

    /**
     * The order decides the layout: the viewer's own entry wins even if pending, and pending beats
     * a regular member.
     */
    private fun setupViews(haveAdminPermission: Boolean) {
        when {
            isMeUser() -> setupOwnSettingsView(haveAdminPermission)
            isPendingUser() -> setupInvitedUserView(haveAdminPermission)
            else -> setupMemberSettingsView(haveAdminPermission)
        }
    }

    private fun setupInvitedUserView(haveAdminPermission: Boolean) {
        // The phone number is formatted using US formatting rules.
        binding.familySettingsTitle.text = familyMember.firstName + " " + familyMember.lastName
        binding.familySettingsInviteDescription.text = String.format(
            getString(R.string.family_settings_invite_description),
            PhoneNumberUtils.formatNumber(familyMember.phoneNumber, "US")
        )
        binding.familySettingsInviteSentContainer.visibility = View.VISIBLE
        binding.familySettingsGetNotifiedContainer.visibility = View.GONE
        // Only admins get the remove, resend and tracking-settings actions; the else branch also
        // clears the tracking click listener.
        if (haveAdminPermission) {
            binding.familySettingsRemove.visibility = View.VISIBLE
            binding.familySettingsResend.visibility = View.VISIBLE
            binding.familySettingsRemove.setOnClickListener { showConfirmRemoveUserDialog() }
            binding.trackingSettingsContainer.setOnClickListener { navigateToTrackingSettings() }
            showAdminPanel()
        } else {
            binding.familySettingsRemove.visibility = View.GONE
            hideAdminPanel()
            binding.familySettingsResend.visibility = View.GONE
            binding.trackingSettingsRightArrow.visibility = View.INVISIBLE
            binding.trackingSettingsContainer.setOnClickListener(null)
        }
    }

    /**
     * The admin panel is not touched here, so it keeps whatever state it had before.
     */
    private fun setupOwnSettingsView(haveAdminPermission: Boolean) {
        binding.familySettingsTitle.text = familyMember.firstName
        binding.familySettingsGetNotifiedContainer.visibility = View.GONE
        binding.familySettingsInviteSentContainer.visibility = View.GONE
        // Allow user to update their tracking settings
        if (haveAdminPermission) {
            binding.trackingSettingsRightArrow.visibility = View.VISIBLE
            binding.trackingSettingsContainer.setOnClickListener { navigateToTrackingSettings() }
        } else {
            binding.trackingSettingsRightArrow.visibility = View.INVISIBLE
        }

        when {
            // A non-owner viewing their own entry gets the remove button relabelled as leave; the
            // same check picks the leave wording and action in the confirm dialog.
            familyMember.isOwner -> {
                // Owner can't leave the family
                binding.familySettingsRemove.visibility = View.GONE
            }
            else -> {
                binding.familySettingsRemove.text = getString(R.string.family_settings_leave_family)
                binding.familySettingsRemove.visibility = View.VISIBLE
                binding.familySettingsRemove.setOnClickListener { showConfirmRemoveUserDialog() }
            }
        }
    }

    private fun navigateToTrackingSettings() {
        // The tracking mode is passed as a boolean that is true only for LIVE.
        navigate(
            FamilySettingsFragmentDirections
                .actionFamilySettingsFragmentToTrackingSettingsFragment(
                    userId = familyMember.userId,
                    isUserInvited = args.isUserInvited,
                    isLiveTracked = familyMember.trackingMode == TrackingModeType.LIVE
                )
        )
    }

    /**
     * When the target is the owner, an admin can still open tracking settings but can neither
     * remove the owner nor change their role.
     */
    private fun setupMemberSettingsView(haveAdminPermission: Boolean) {
        binding.familySettingsTitle.text = familyMember.firstName
        binding.familySettingsGetNotifiedContainer.visibility = View.VISIBLE
        binding.familySettingsInviteSentContainer.visibility = View.GONE
        if (!haveAdminPermission) {
            hideAdminPanel()
            binding.familySettingsRemove.visibility = View.GONE
            binding.trackingSettingsRightArrow.visibility = View.INVISIBLE
        } else {
            binding.trackingSettingsRightArrow.visibility = View.VISIBLE
            binding.trackingSettingsContainer.setOnClickListener { navigateToTrackingSettings() }

            // The family owner can't be removed
            if (familyMember.isOwner) {
                binding.familySettingsRemove.visibility = View.GONE
                hideAdminPanel()
            } else {
                binding.familySettingsRemove.visibility = View.VISIBLE
                binding.familySettingsRemove.setOnClickListener { showConfirmRemoveUserDialog() }
                showAdminPanel()
            }
        }
    }

    private fun showAdminPanel() {
        binding.adminRightsGroup.visibility = View.VISIBLE
        binding.adminRightsSwitch.isEnabled = true
        // For a pending member the role change stays local and is only sent with a resent invite.
        // For others it sends "admin" or "member" immediately, and the outcome arrives as
        // UpdatedAdminPermissions or UpdateAdminPermissionsFailed.
        binding.adminRightsSwitch.setOnClickListener {
            if (isPendingUser()) {
                familyMember = familyMember.copy(isAdmin = binding.adminRightsSwitch.isChecked)
            } else {
                val role = if (binding.adminRightsSwitch.isChecked) "admin" else "member"
                viewModel.updateFamilyMemberPermission(
                    familyMember.familyId, familyMember.userId, role
                )
            }
        }
    }

    private fun hideAdminPanel() {
        binding.adminRightsGroup.visibility = View.GONE
    }

    private fun loadGeofences() {
        // The spinner stays visible until geofenceConfigurations emits.
        binding.progressCircular.visibility = View.VISIBLE
        viewModel.loadGeofenceConfigurations(
            familyId = familyMember.familyId,
            userId = familyMember.userId
        )
    }

    override fun createViewModel() {
        // Scoped to this fragment, so its state is separate from the shared activity model.
        viewModel = ViewModelProvider(this)[FamilySettingsViewModel::class.java]
    }

    /**
     * The result of the update is not observed here beyond the generic error observer.
     */
    private fun onConfigurationUpdated(configuration: GeofenceConfigurationEntity) {
        viewModel.updateGeofenceConfiguration(configuration)
    }

    private fun performBackAction() {
        navController.popBackStack()
    }

    private fun showInviteSentDialog() {
        Dialog.showGenericPopup(
            context = requireContext(),
            title = getString(R.string.invite_sent_title),
            message = getString(R.string.re_invite_sent_message),
            positiveButtonText = getString(R.string.dialog_okay)
        )
    }

    private fun showConfirmRemoveUserDialog() {
        // Removal wording is the default and is replaced only for a non-owner viewing their own
        // entry.
        var message = getString(R.string.confirm_remove_user_title)
        var confirmButton = getString(R.string.confirm_remove_user_confirm)

        // show custom message for Leave family scenario
        if (familyMember.userId == AppArchitecture.userId && !familyMember.isOwner) {
            message = getString(R.string.confirm_leave_family_title)
            confirmButton = getString(R.string.confirm_leave_family_confirm)
        }

        Dialog.showGenericPopup(
            context = requireContext(),
            title = message,
            positiveButtonText = confirmButton,
            negativeButtonText = getString(R.string.dialog_cancel),
            positiveClickListener = { _: DialogInterface, _: Int ->
                when {
                    // Leave family option
                    familyMember.userId == AppArchitecture.userId && !familyMember.isOwner -> {
                        // Same condition as the wording above, so the dialog text and the action
                        // always match.
                        viewModel.leaveFamily(familyMember.familyId)
                    }
                    // Continue to remove flow
                    !isPendingUser() -> {
                        // Removal applies to any non-pending member other than the viewer; the
                        // member must not be pending.
                        viewModel.removeFamilyMember(familyMember.familyId, familyMember.userId)
                    }
                    else -> {
                        // Pending invites are cancelled by phone number, and a null number is sent
                        // as an empty string.
                        viewModel.cancelFamilyInvite(
                            familyId = familyMember.familyId,
                            phone = familyMember.phoneNumber.orEmpty()
                        )
                    }
                }
            }
        )
    }
}
