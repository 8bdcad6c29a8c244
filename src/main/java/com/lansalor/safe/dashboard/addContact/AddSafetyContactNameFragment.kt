/*
 * Collects a contact's first and last name, pairs them with the phone number from the navigation
 * arguments, and asks AddSafetyContactViewModel to save them as a ContactEntity. Text listeners
 * keep firstName and lastName in step with the two fields, and each edit of the first name
 * re-evaluates whether the save button is enabled. Two LiveData streams from the view model decide
 * what happens next: a success flag and an error message. Each outcome shows a popup whose
 * handlers pop the back stack. The success popup also posts a FetchSafetyContacts top-level state
 * to the activity-scoped SharedViewModel.
 */
package com.lansalor.safe.dashboard.addContact

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseDialogFragment
import com.lansalor.safe.dashboard.SafetyContactUpdate
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.dashboard.TopLevelUiState
import com.lansalor.safe.utils.Dialog

class AddSafetyContactNameFragment :
    BaseDialogFragment<AddSafetyContactViewModel>() {

    private val navArgs: AddSafetyContactNameFragmentArgs by navArgs()
    /**
     * Copied from navArgs in onCreateView; while it is null, the save button does nothing.
     */
    private var phoneNumber: String? = null
    /**
     * When true, the success, failure and error paths call onBackPressed on the activity before
     * showing their popup.
     */
    private var isInStandaloneFragment: Boolean = false
    var firstName = ""
    private var lastName = ""
    /**
     * Scoped to the activity, so other fragments in the same activity see the same instance and
     * the state posted here.
     */
    private val sharedViewModel: SharedViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Read in onCreateView, which runs before onViewCreated registers the click listener, so
        // the value is set before the button can be pressed.
        phoneNumber = navArgs.phoneNumber
        isInStandaloneFragment = navArgs.isInStandaloneFragment
        return inflater.inflate(R.layout.fragment_add_safety_contact_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val firstNameField = view.findViewById<EditText>(R.id.contact_first_name_field)
        val lastNameField = view.findViewById<EditText>(R.id.contact_last_name_field)
        val button = view.findViewById<Button>(R.id.contact_name_button)

        firstNameField.doAfterTextChanged {
            if (it != null) {

                // Trimming means whitespace-only input such as "  " disables the button, but
                // firstName still stores the untrimmed text.
                button.isEnabled = it.trim().isNotEmpty()
                firstName = it.toString()
            }
        }

        lastNameField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Only the final text matters, so the before and on-change callbacks are left empty.
            // lastName stays "" if the field is never edited.
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    lastName = s.toString()
                }
            }
        })

        button.setOnClickListener {
            // A null phone number skips the save silently, and no observer below fires.
            if (phoneNumber != null) {
                // Only the name and phone fields carry data. The remaining ContactEntity arguments
                // are an empty string and three nulls.
                viewModel.saveContact(
                    ContactEntity(
                        "",
                        firstName,
                        lastName, phoneNumber!!,
                        null,
                        null,
                        null
                    )
                )
            }
        }

        viewModel.saveContactSuccessful.observe(viewLifecycleOwner) { success ->
            if (success) {
                if (isInStandaloneFragment) requireActivity().onBackPressed()
                // Hides the soft keyboard for this view's window before the popup appears.
                ContextCompat.getSystemService(
                    requireContext(),
                    InputMethodManager::class.java
                )?.hideSoftInputFromWindow(
                    view.windowToken,
                    0
                )
                Dialog.showGenericPopup(requireContext(),
                    getString(R.string.dialog_success),
                    getString(R.string.contacts_save_success_message),
                    getString(R.string.dialog_okay),
                    null,
                    { _, _ ->
                        sharedViewModel.newTopLevelState {
                            TopLevelUiState(SafetyContactUpdate.FetchSafetyContacts)
                        }
                        navController.popBackStack()
                    }
                )
            } else {
                // A false result shows the default error text. Here the pop is attached to the
                // second button slot, not the first.
                if (isInStandaloneFragment) requireActivity().onBackPressed()
                Dialog.showGenericPopup(
                    requireContext(),
                    getString(R.string.error_title_personal_safety),
                    getString(R.string.contacts_error_default_message),
                    getString(R.string.dialog_try_again),
                    getString(R.string.dialog_cancel),
                    null,
                    { _, _ ->
                        navController.popBackStack()
                    },
                    null
                )
            }
        }

        // A null error message falls back to the default error text. Both popup buttons pop the
        // back stack.
        viewModel.saveContactError.observe(viewLifecycleOwner) {
            if (isInStandaloneFragment) requireActivity().onBackPressed()
            Dialog.showGenericPopup(
                requireContext(),
                getString(R.string.error_title_personal_safety),
                it ?: getString(R.string.contacts_error_default_message),
                getString(R.string.dialog_try_again),
                getString(R.string.dialog_cancel),
                { _, _ ->
                    navController.popBackStack()
                },
                { _, _ ->
                    navController.popBackStack()
                }
            )
        }
    }

    override fun createViewModel() {
        // Scoped to this fragment, so each instance gets its own AddSafetyContactViewModel, unlike
        // sharedViewModel.
        viewModel = ViewModelProvider(this)[AddSafetyContactViewModel::class.java]
    }

    private fun showInvalidNameDialog() {
        Dialog.showGenericPopup(requireContext(),
            getString(R.string.contact_name_error_title),
            getString(R.string.contact_name_error_message),
            getString(R.string.dialog_okay)
        )
    }

    companion object {
        /**
         * Holds the class's simple name, usable as a tag for this fragment.
         */
        val TAG: String = AddSafetyContactNameFragment::class.java.simpleName
    }

}
