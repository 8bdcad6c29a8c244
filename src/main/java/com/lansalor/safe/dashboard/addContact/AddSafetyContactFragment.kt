/*
 * Adds a safety contact, building on AddContactFragment, which drives the form and calls back into
 * this class. This class sets the title and can stretch the form to full height with top padding
 * when opened standalone. It hides the keyboard and hands saves to the view model. It answers the
 * base callbacks with dialogs: success returns to the previous screen, failure shows the error
 * with a cancel that leaves, and a number without a name leads to the name-entry screen.
 */
package com.lansalor.safe.dashboard.addContact

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.safe.R
import com.lansalor.safe.base.AddContactFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.dashboard.safetyContacts.SafetyContactsFragmentArgs
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.Utils
import com.lansalor.safe.utils.extension.navigate

class AddSafetyContactFragment : AddContactFragment<AddSafetyContactViewModel>(),
    AddContactAdapter.AddContactListener {

    companion object {
        const val TAG = "AddSafetyContactsFragment"
        const val TOP_PADDING = 40F
    }

    override val uiConfig by lazy {
        ScreenUiConfig.builder().showBottomNavBar(false).build()
    }

    /**
     * Stays false unless navigation arguments explicitly request standalone mode.
     */
    private var isInStandaloneFragment: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // navArgs throws when the fragment has no arguments, so reading them only inside this null
        // check avoids a crash on a plain launch.
        arguments?.let {
            val args: SafetyContactsFragmentArgs by navArgs()

            if (args.isInStandaloneFragment) {
                isInStandaloneFragment = true
            }
        }

        val addSafetyContactsTitle: TextView = view.findViewById(R.id.add_contact_title)
        addSafetyContactsTitle.text = getString(R.string.add_safety_contact_title)

        if (isInStandaloneFragment) {
            // adjust layout params
            val container: View = view.findViewById(R.id.add_contact_container)
            // The layout params are modified and then reassigned, because reassigning them makes
            // the view apply the new height.
            val layoutParams = container.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            container.layoutParams = layoutParams
            // TOP_PADDING is in dp and is converted to pixels for the current screen before being
            // used as top padding.
            container.setPadding(0, Utils.convertDpToPx(requireContext(), TOP_PADDING).toInt(), 0, 0)
        }
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this)[AddSafetyContactViewModel::class.java]
    }

    override fun saveContact(contactEntity: ContactEntity) {
        // activity is null if the fragment is detached. In that case hiding the keyboard is
        // skipped, but the save still proceeds.
        activity?.let { Utils.hideSoftKeyboard(it) }
        viewModel.saveContact(contactEntity)
    }

    /**
     * Confirming the success dialog pops this screen off the back stack.
     */
    override fun onSaveSuccess() {
        Dialog.showGenericPopup(
            context = requireContext(),
            title = getString(R.string.dialog_success),
            message = getString(R.string.contacts_save_success_message),
            positiveButtonText = getString(R.string.dialog_okay),
            positiveClickListener = { _, _ ->
                navController.popBackStack()
            }
        )
    }

    /**
     * The error text is shown exactly as received. Only the cancel button has a listener, and it
     * leaves the screen.
     */
    override fun onSaveFail(errorMessage: String) {
        Dialog.showGenericPopup(
            context = requireContext(),
            title = getString(R.string.error_title_personal_safety),
            message = errorMessage,
            positiveButtonText = getString(R.string.dialog_try_again),
            negativeButtonText = getString(R.string.dialog_cancel),
            negativeClickListener = { _, _ ->
                navController.popBackStack()
            }
        )
    }

    /**
     * A null phone number shows nothing. Otherwise the user is told to add a name and is sent to
     * the name screen with the number, outside standalone mode.
     */
    override fun requestNameAndSaveContact(phoneNumber: String?) {
        phoneNumber?.let {
            Dialog.showGenericPopup(
                context = requireContext(),
                title = getString(R.string.contacts_add_name_title),
                message = getString(R.string.contacts_save_name_message),
                positiveButtonText = getString(R.string.dialog_okay),
                positiveClickListener = { _, _ ->
                    navigate(AddSafetyContactFragmentDirections.actionAddSafetyContactFragmentToAddSafetyContactNameFragment(
                        phoneNumber = it,
                        isInStandaloneFragment = false
                    ))
                }
            )
        }
    }

    /**
     * Closing the form just returns to the previous destination, with nothing saved here.
     */
    override fun closeForm() {
        navController.popBackStack()
    }
}
