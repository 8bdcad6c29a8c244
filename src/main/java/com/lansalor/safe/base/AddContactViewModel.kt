/*
 * Holds the device contacts supplied by the fragment and answers each search with a filtered list
 * on filteredContacts. Subclasses implement saveContact and post the outcome to the two protected
 * save LiveData.
 */
package com.lansalor.safe.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.safe.utils.Utils

abstract class AddContactViewModel : BaseViewModel() {
    /**
     * setContacts appends to this list, so entries from earlier calls are kept.
     */
    private val contactEntities = ArrayList<ContactEntity>()

    private val _filteredContacts = MutableLiveData<List<ContactEntity>>()
    val filteredContacts: LiveData<List<ContactEntity>> = _filteredContacts

    protected val _saveContactSuccessful = MutableLiveData<Boolean>()
    val saveContactSuccessful: LiveData<Boolean> = _saveContactSuccessful

    protected val _saveContactError = MutableLiveData<String>()
    val saveContactError: LiveData<String> = _saveContactError

    /**
     * Matches a string that contains at least one ASCII letter anywhere in it.
     */
    private val atLeastOneCharacterRegex = ".*[a-zA-Z]+.*".toRegex()

    fun setContacts(contactEntities: List<ContactEntity>) {
        this.contactEntities.addAll(contactEntities)
    }

    fun filterContacts(searchString: String) {
        // An empty query shows no rows, not all contacts.
        if (searchString.isEmpty()) {
            _filteredContacts.value = emptyList()
            return
        }

        // A query with a letter is matched against first names, otherwise against phone digits
        if (searchString.matches(atLeastOneCharacterRegex)) {
            // Example: "ann" matches a first name of "Joanna", because the check is a
            // case-insensitive substring test.
            _filteredContacts.value = contactEntities.filter { contact ->
                contact.firstName.contains(searchString, ignoreCase = true)
            }
        } else {
            // Both the contact's phone and the query pass through Utils.toPhoneDigitsOnly before
            // the substring test, and the query is reduced again for each contact.
            _filteredContacts.value = contactEntities.filter { contact ->
                val contactPhone = Utils.toPhoneDigitsOnly(contact.phone)
                val searchPhone = Utils.toPhoneDigitsOnly(searchString)
                contactPhone.contains(searchPhone)
            }
        }
    }

    abstract fun saveContact(contactEntity: ContactEntity)
}
