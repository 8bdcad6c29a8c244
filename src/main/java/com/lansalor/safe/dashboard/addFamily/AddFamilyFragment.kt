/*
 * Shows the add-contact form for a family member and hands the chosen contact to the contact-name
 * screen instead of saving it. It reuses AddContactFragment's form, and both ways of picking a
 * contact end in the same navigation action carrying a ContactEntity. Because nothing is stored
 * here, the save callbacks are empty.
 */
package com.lansalor.safe.dashboard.addFamily

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.safe.R
import com.lansalor.safe.base.AddContactFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.dashboard.addContact.AddContactAdapter
import com.lansalor.safe.utils.Utils
import com.lansalor.safe.utils.extension.navigate

class AddFamilyFragment : AddContactFragment<AddFamilyViewModel>(), AddContactAdapter.AddContactListener {

    /**
     * The config is built lazily, once, on first access, and hides the bottom navigation bar.
     */
    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder().showBottomNavBar(false).build()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stretch the form container to the full screen height
        view.findViewById<View>(R.id.parent_container).apply {
            val params = layoutParams
            params.height = Utils.getScreenHeight(requireContext())
            // Assigning layoutParams back to the view triggers a new layout pass, while changing
            // the height alone would not.
            layoutParams = params
        }
        // This replaces the shared form's title with the family-member title.
        view.findViewById<TextView>(R.id.add_contact_title).text = getString(R.string.add_family_member_title)
    }

    override fun createViewModel() {
        // Passing this as the owner scopes the ViewModel to this fragment, so it survives
        // configuration changes but not leaving the screen.
        viewModel = ViewModelProvider(this).get(AddFamilyViewModel::class.java)
    }

    override fun saveContact(contactEntity: ContactEntity) {
        val action =
            AddFamilyFragmentDirections.actionAddFamilyFragmentToAddFamilyContactNameFragment(contactEntity)
        navigate(action)
    }

    override fun requestNameAndSaveContact(phoneNumber: String?) {
        // A null phoneNumber throws here. The names are left empty for the next screen to fill in.
        val contactEntity = ContactEntity(
            firstName = "", lastName = "", phone = phoneNumber!!, photoUri = null, isAdmin = null, trackingMode = null
        )
        val action =
            AddFamilyFragmentDirections.actionAddFamilyFragmentToAddFamilyContactNameFragment(contactEntity)
        navigate(action)
    }

    override fun closeForm() {
        // Popping returns to the previous back-stack entry without any navigation action.
        navController.popBackStack()
    }

    /**
     * These stay empty because this screen never saves.
     */
    override fun onSaveSuccess() {}

    override fun onSaveFail(errorMessage: String) {}

    companion object {
        const val TAG = "AddFamilyFragment"
    }
}
