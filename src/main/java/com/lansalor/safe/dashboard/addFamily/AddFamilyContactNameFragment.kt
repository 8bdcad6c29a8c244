/*
 * Collects a family contact's first and last name and an admin flag, then passes the updated
 * contact on to the tracking-settings screen. The contact arrives through navigation arguments in
 * onCreateView, so onViewCreated can rely on it being set. Each text field's watcher replaces the
 * contact with a copy holding the trimmed text, and the add button copies in the switch state
 * before navigating. Only the first name decides whether the add button is enabled.
 */
package com.lansalor.safe.dashboard.addFamily

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.utils.Utils

class AddFamilyContactNameFragment : BaseFragment<AddFamilyViewModel>() {
    companion object {
        const val TAG = "AddFamilyContactNameFragment"
    }

    /**
     * Replaced through copy on every edit rather than changed in place, and holds the latest name
     * and admin values that the add button sends forward.
     */
    lateinit var contactEntity: ContactEntity
    private val args: AddFamilyContactNameFragmentArgs by navArgs()

    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder().showBottomNavBar(false).build()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Each time the view is created, the contact is reset to the value passed in the
        // arguments, dropping copies made by earlier edits.
        contactEntity = args.contactEntity
        return inflater.inflate(R.layout.fragment_add_family_contact_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stretch the container to the full screen height
        val parentLayout = view.findViewById<View>(R.id.parent_container)
        var parentParams = parentLayout.layoutParams
        parentParams.height = Utils.getScreenHeight(requireContext())
        // Reassigning the params object makes the view request a new layout with the changed
        // height; setting the height field alone requests none.
        parentLayout.layoutParams = parentParams

        val firstNameEditText: EditText = view.findViewById(R.id.add_family_contact_first_name_field)
        val lastNameEditText: EditText = view.findViewById(R.id.add_family_contact_last_name_field)
        val adminRightsSwitch: SwitchCompat = view.findViewById(R.id.admin_rights_switch)
        val addButton: Button = view.findViewById(R.id.add_family_contact_name_button)
        firstNameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // Whitespace-only input counts as empty, so "  " leaves the button disabled,
                    // while "  Ann " enables it and stores "Ann".
                    addButton.isEnabled = s.trim().isNotEmpty()
                    contactEntity = contactEntity.copy(
                        firstName = s.toString().trim()

                    )
                }
            }
        })
        lastNameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The last name may be left empty; it never affects whether the add button is
                // enabled.
                if (s != null) {
                    contactEntity = contactEntity.copy(
                        lastName = s.toString().trim()
                    )
                }
            }
        })
        // Runs after the watchers are attached, so setting the text fires afterTextChanged and the
        // button's enabled state matches the prefilled first name; a blank first name leaves it
        // disabled.
        firstNameEditText.setText(contactEntity.firstName.trim())
        lastNameEditText.setText(contactEntity.lastName.trim())
        showKeyboard(firstNameEditText)

        addButton.setOnClickListener {
            val phone = contactEntity.phone
            // The switch is read only at click time, so toggling it changes nothing until the
            // contact is sent.
            contactEntity = contactEntity.copy(
                isAdmin = adminRightsSwitch.isChecked
            )
            // Hands the edited contact to the tracking settings screen as its navigation argument.
            navController.navigate(
                AddFamilyContactNameFragmentDirections.actionAddFamilyContactNameFragmentToAddFamilyTrackingSettingsFragment(
                    contactEntity
                )
            )
        }
    }

    /**
     * Focuses the field first so that the soft keyboard, forced open by the toggle, types into it.
     */
    private fun showKeyboard(editText: EditText) {
        editText.requestFocus()
        val imm =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    override fun createViewModel() {
        // Scoped to this fragment, so the instance lives for this fragment's lifetime rather than
        // being taken from the activity.
        viewModel = ViewModelProvider(this)[AddFamilyViewModel::class.java]
    }


}
