/*
 * Shows a form prefilled with the contact passed as a navigation argument, and lets the user
 * rename or remove it through a view model scoped to the activity. Pressing back does not leave
 * directly: it sends the edited first and last names to updateSafetyContact. The screen pops
 * itself only when the view model's success value arrives as true. A first-name-blank validation
 * status opens an information popup. Confirming the removal popup calls deleteSafetyContact.
 */
package com.lansalor.safe.dashboard.editSafetyContact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.domain.usecases.contacts.ValidateEmergencyContactStatus
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.utils.Dialog

class EditSafetyContactFragment : BaseFragment<EditSafetyContactViewModel>() {
    /**
     * Required argument; navArgs reads it lazily from the fragment's arguments on first access.
     */
    private val args by navArgs<EditSafetyContactFragmentArgs>()

    override val uiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_safety_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val backButton = view.findViewById<ImageView>(R.id.edit_safety_contact_back)
        val firstNameField = view.findViewById<EditText>(R.id.edit_safety_contact_first_name_field)
        val lastNameField = view.findViewById<EditText>(R.id.edit_safety_contact_last_name_field)
        val removeButton = view.findViewById<TextView>(R.id.edit_safety_contact_remove)

        // The fields start with the stored names and are read back only when back is pressed, so
        // edits stay local until then.
        firstNameField.setText(args.contact.firstName)
        lastNameField.setText(args.contact.lastName)

        // The original contact is passed along with the current text so the view model can apply
        // the new names to it; navigation then waits on the success observer.
        backButton.setOnClickListener {
            viewModel.updateSafetyContact(
                args.contact,
                firstNameField.text.toString(),
                lastNameField.text.toString()
            )
        }

        removeButton.setOnClickListener {
            showRemovalDialog()
        }

        // Only a true value pops the screen; false leaves the form open.
        viewModel.success.observe(viewLifecycleOwner, Observer { success ->
            if (success) {
                navController.popBackStack()
            }
        })

        viewModel.validateStatus.observe(viewLifecycleOwner, Observer {
            // Only the blank-first-name status is handled here; any other status leaves the screen
            // unchanged.
            if (it == ValidateEmergencyContactStatus.FIRST_NAME_BLANK) {
                showEmptyNameDialog()
            }
        })
    }

    override fun createViewModel() {
        // Activity scope means this instance is shared with other fragments of the same activity
        // and outlives this screen.
        viewModel = ViewModelProvider(requireActivity())[EditSafetyContactViewModel::class.java]
    }

    /**
     * Deletion runs only from the positive button; no listener is passed for cancel.
     */
    private fun showRemovalDialog() {
        // Title and the trailing options keep their default values
        Dialog.showGenericPopup(
            requireContext(),
            getString(R.string.safety_contacts_are_you_sure),
            positiveButtonText = getString(R.string.safety_contacts_remove_contact),
            negativeButtonText = getString(R.string.dialog_cancel),
            positiveClickListener = { _, _ ->
                viewModel.deleteSafetyContact(args.contact)
            }
        )
    }

    private fun showEmptyNameDialog() {
        // No click listener is given, so the popup only informs and the form stays open for the
        // user to enter a first name.
        Dialog.showGenericPopup(
            requireContext(),
            getString(R.string.safety_contacts_empty_name),
            positiveButtonText = getString(R.string.dialog_okay)
        )
    }
}
