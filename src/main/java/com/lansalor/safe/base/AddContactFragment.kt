/*
 * Base screen for adding a contact in three ways: typing a phone number, using the system contact
 * picker, or tapping a row filtered from the device's contacts. On view creation it asks for
 * READ_CONTACTS, and once that is granted it loads all device contacts into the view model. Each
 * edit of the phone field calls filterContacts, and the results fill the list adapter. Subclasses
 * decide how a contact is saved and how the form closes, and react to the save-result LiveData the
 * view model posts.
 */
package com.lansalor.safe.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.safe.R
import com.lansalor.safe.dashboard.addContact.AddContactAdapter
import com.lansalor.safe.databinding.FragmentAddContactBinding
import com.lansalor.safe.utils.ContentResolverUtil
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.Utils
import com.lansalor.safe.utils.extension.showWarningSnackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics

abstract class AddContactFragment<T : AddContactViewModel> : BaseFragment<T>(),
    AddContactAdapter.AddContactListener {

    companion object {
        /**
         * Digit count a typed number needs before the add button is enabled; more digits than this
         * are rejected on tap.
         */
        private const val NUMBER_LENGTH = 10
        /**
         * Request code matched in onActivityResult to recognise the picker's result.
         */
        private const val PICK_CONTACT = 1001
        /**
         * Tag for performPermissionResultAction only; the permission launcher itself carries no
         * request code.
         */
        private const val REQUEST_READ_CONTACT = 102
    }

    protected lateinit var binding: FragmentAddContactBinding
    /**
     * Gates the picker icon and is set only after READ_CONTACTS is granted.
     */
    private var isContactGranted = false
    /**
     * Digits of the phone field, refreshed on each edit; null until the first edit.
     */
    private var phoneNumber: String? = null

    /**
     * A denial is logged to Crashlytics and then goes through the same handler as a grant, where
     * it shows the warning snackbar.
     */
    private val contactReadPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isReadGranted ->
            if (!isReadGranted) {
                FirebaseCrashlytics.getInstance().log("Contact read permission not granted")
            }
            performPermissionResultAction(REQUEST_READ_CONTACT, isReadGranted)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentAddContactBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val addContactCancel = binding.addContactCancel
        val addContactList = binding.addContactList
        val addContactField = binding.addContactField
        val addContactAddIcon = binding.addContactAddIcon
        val addContactAdd = binding.addContactAdd

        val adapter = AddContactAdapter(this)
        addContactList.layoutManager = LinearLayoutManager(requireContext())
        addContactList.adapter = adapter

        addContactCancel.setOnClickListener {
            activity?.let { Utils.hideSoftKeyboard(it) }
            closeForm()
        }

        addContactField.addTextChangedListener(PhoneNumberFormattingTextWatcher())
        addContactField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Example: ten digits enable the add button and nine keep it disabled. The raw text,
            // not the digits, goes to filterContacts, so the view model's letter check sees what
            // was typed.
            override fun afterTextChanged(s: Editable?) {
                s?.toString()?.let { str ->
                    phoneNumber = Utils.toPhoneDigitsOnly(str)
                    phoneNumber?.let { number ->
                        addContactAdd.isEnabled = number.length >= NUMBER_LENGTH
                    }
                    viewModel.filterContacts(str)
                }
            }
        })

        addContactAdd.setOnClickListener {
            // The button is enabled from ten digits up, so only eleven or more digits reach this
            // branch, which shows an error dialog instead of saving.
            if (phoneNumber != null && phoneNumber!!.length > NUMBER_LENGTH) {
                Dialog.showGenericPopup(
                    requireContext(),
                    getString(R.string.contacts_invalid_phone_number_dialog_title),
                    getString(R.string.contacts_invalid_phone_number_dialog_message),
                    getString(R.string.dialog_okay))
                return@setOnClickListener
            }

            // A number of exactly ten digits, or a null one if no edit has happened yet, is handed
            // to the subclass.
            requestNameAndSaveContact(phoneNumber)
        }

        // Without the permission the tap is ignored silently, because the warning was already
        // shown when the permission was refused.
        addContactAddIcon.setOnClickListener {
            if (!isContactGranted) {
                return@setOnClickListener
            }
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            startActivityForResult(intent, PICK_CONTACT)
        }

        requestReadContactPermission()

        viewModel.filteredContacts.observe(viewLifecycleOwner) {
            adapter.setContacts(it)
        }

        // A true value calls onSaveSuccess, and a false one calls onSaveFail with its default
        // empty message; the separate error stream below passes its message instead.
        viewModel.saveContactSuccessful.observe(viewLifecycleOwner) { isSuccessful ->
            if (isSuccessful) {
                onSaveSuccess()
            } else {
                onSaveFail()
            }
        }

        viewModel.saveContactError.observe(viewLifecycleOwner) { errorMessage ->
            onSaveFail(errorMessage)
        }
    }

    abstract fun requestNameAndSaveContact(phoneNumber: String?)

    abstract fun onSaveSuccess()

    abstract fun onSaveFail(errorMessage: String = "")

    abstract fun closeForm()

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A picked contact is read through ContentResolverUtil and saved directly, skipping the
        // length checks of the typed path; a cancelled pick or an unreadable contact does nothing.
        if (requestCode == PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                data?.data?.let {
                    ContentResolverUtil.getContactByUri(requireContext().contentResolver, it)
                        ?.let { contact ->
                            saveContact(contact)
                        }
                }
            }
        }
    }

    /**
     * If permission is already granted, contacts load at once with no prompt; otherwise the system
     * prompt opens and the launcher callback continues the flow.
     */
    fun requestReadContactPermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            performPermissionResultAction(REQUEST_READ_CONTACT, true)
        } else {
            contactReadPermissionLauncher.launch(Manifest.permission.READ_CONTACTS)
        }
    }

    /**
     * Any call other than a granted READ_CONTACTS result shows the warning; a grant sets
     * isContactGranted and loads the device contacts into the view model.
     */
    fun performPermissionResultAction(permission: Int, isGranted: Boolean) {
        if (permission == REQUEST_READ_CONTACT && isGranted) {
            isContactGranted = true
            viewModel.setContacts(ContentResolverUtil.getContacts(requireContext().contentResolver))
        } else {
            showWarningSnackbar(
                getString(R.string.permission_required_read_contact),
            )
        }
    }

    /**
     * A row tapped in the filtered list is saved the same way as a picked contact.
     */
    override fun addContact(contactEntity: ContactEntity) {
        saveContact(contactEntity)
    }

    abstract fun saveContact(contactEntity: ContactEntity)
}
