/*
 * Lets the user choose between live tracking and check-in-only for a contact received through
 * navigation arguments, then saves that contact with the chosen tracking mode. The choice is held
 * only in the isSelected flag of two containers, with live tracking preselected. The button reads
 * that flag, copies the contact with LIVE or MANUAL and passes it to the fragment's view model.
 * Results come back through two LiveData observers: true shows a popup, asks the activity-scoped
 * shared view model to refresh, and closes the screen, while false or an error message opens a
 * retry/cancel dialog.
 */
package com.lansalor.safe.dashboard.addFamily

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseDialogFragment
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.TranslucentDialog

class AddFamilyTrackingSettingsFragment : BaseDialogFragment<AddFamilyViewModel>() {
    companion object {
        const val TAG = "AddFamilyTrackingSettingsFragment"
    }

    /**
     * Resolved lazily from the fragment's arguments and first read in onCreateView.
     */
    private val args by navArgs<AddFamilyTrackingSettingsFragmentArgs>()

    /**
     * Scoped to the host activity, so this is the same instance that other fragments of that
     * activity get through activityViewModels.
     */
    private val sharedViewModel: SharedViewModel by activityViewModels()

    /**
     * Set in onCreateView before any click listener exists, and replaced by a modified copy on
     * every save.
     */
    private lateinit var contactEntity: ContactEntity


    override fun createViewModel() {
        // Passing this scopes AddFamilyViewModel to the fragment rather than to the activity.
        viewModel = ViewModelProvider(this).get(AddFamilyViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contactEntity = args.contactEntity
        return inflater.inflate(R.layout.fragment_add_family_tracking_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val liveTrackingContainer = view.findViewById<LinearLayout>(R.id.live_tracking_container)
        // Live tracking starts selected, so pressing the button without touching either option
        // saves LIVE.
        liveTrackingContainer.isSelected = true
        val checkInOnlyContainer = view.findViewById<LinearLayout>(R.id.checkin_only_container)
        val trackingSettingsButton = view.findViewById<Button>(R.id.tracking_settings_button)

        // The two containers act as a radio pair: each click clears the other, so exactly one is
        // selected at any time.
        liveTrackingContainer.setOnClickListener {
            checkInOnlyContainer.isSelected = false
            liveTrackingContainer.isSelected = true
        }

        checkInOnlyContainer.setOnClickListener {
            checkInOnlyContainer.isSelected = true
            liveTrackingContainer.isSelected = false
        }

        trackingSettingsButton.setOnClickListener {
            // Only trackingMode changes; because the field is reassigned, a retry after a failed
            // save starts from the latest copy.
            contactEntity = contactEntity.copy(
                trackingMode = if (liveTrackingContainer.isSelected) TrackingModeType.LIVE
                else TrackingModeType.MANUAL
            )
            viewModel.saveContact(contactEntity)
        }

        viewModel.saveContactSuccessful.observe(viewLifecycleOwner) {
            // False means the save failed without a message, so the dialog falls back to the
            // default error text.
            if (it) {
                TranslucentDialog.showPopup(requireActivity(), getString(R.string.invite_sent_title), null)

                // The location check-in is requested before the family list refresh, and both run
                // before this screen is popped.
                sharedViewModel.checkIn(CheckInType.REFRESHLOCATION)
                sharedViewModel.refreshFamilyMembersAndLocations()

                navController.popBackStack()
            } else {
                showErrorDialog(null)
            }
        }

        viewModel.saveContactError.observe(viewLifecycleOwner) {
            showErrorDialog(it)
        }
    }

    /**
     * A null message becomes contacts_error_default_message. "Try again" navigates to the
     * add-family screen, and "Cancel" pops this screen off the back stack.
     */
    private fun showErrorDialog(errorMessage: String?) {
        Dialog.showGenericPopup(
            requireContext(),
            getString(R.string.error_title_family_safety),
            errorMessage ?: getString(R.string.contacts_error_default_message),
            getString(R.string.dialog_try_again),
            getString(R.string.dialog_cancel),
            { _, _ ->
                navController.navigate(AddFamilyTrackingSettingsFragmentDirections.actionAddFamilyTrackingSettingsFragmentToAddFamilyFragment())
            },
            { _, _ ->
                navController.popBackStack()
            },
            null,
            false,
            )
    }
}
