/*
 * Reads phone contacts from the Android contacts provider into ContactEntity objects, and inserts
 * new contacts into it. Both read methods query the shared contactProjection columns. For each
 * cursor row, they pass it to firstNameLastNamePair to get the names, read the photo URI, and
 * reduce the number through Utils.toPhoneDigitsOnly. The cursor is closed after reading.
 * addContactList builds an ordered batch: a raw contact insert first, then data rows that point
 * back to it by index. The batch is applied in one call.
 */
package com.lansalor.safe.utils

import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.google.firebase.crashlytics.FirebaseCrashlytics

object ContentResolverUtil {

    /**
     * Minimum number of ", "-separated parts the alternative display name needs before it is used
     * as last and first name; "Smith, Anna" gives 2 parts and qualifies.
     */
    const val NAME_TOKEN_SIZE = 2

    /**
     * The name, photo and number reads in this object look up these columns by name, so the
     * queried cursor is expected to contain each of them.
     */
    private val contactProjection: Array<String> = arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE,
            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    )

    /**
     *  Method to query the content resolver for the contact at the given URI
     *
     * @param contentResolver The content Resolver to query. This is used to Query the user Contacts
     * @param contactUri The contact URI filter
     */
    fun getContactByUri(contentResolver: ContentResolver, contactUri: Uri, projection: Array<String> = contactProjection): ContactEntity? {
        // No selection, arguments or sort order are passed, so the URI alone decides which rows
        // come back; a null cursor falls through to the final null return.
        val contentQuery = contentResolver.query(contactUri, projection, null, null, null)
        if (contentQuery != null) {
            //get first element
            if (!contentQuery.moveToFirst()) {
                // The cursor is closed on this early return too, so an empty result does not leave
                // it open.
                contentQuery.close()
                return null
            }

            // An empty cursor is closed and gives null, so columns are only read from a valid row.
            val namesPair = firstNameLastNamePair(contentQuery)

            // A null number becomes "" before digit filtering, so the entity always gets a
            // non-null string.
            val numberColIndex = contentQuery.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            val number = if (contentQuery.isNull(numberColIndex)) null else contentQuery.getString(numberColIndex)
            val numberDigits = Utils.toPhoneDigitsOnly(number ?: "")

            val photoColIndex = contentQuery.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI)
            val photoUri = if (!contentQuery.isNull(photoColIndex)) contentQuery.getString(photoColIndex) else null

            // Closed only after every column has been read into local strings, which stay valid
            // after closing.
            contentQuery.close()

            // Only the first row is turned into an entity; any further rows the URI matches are
            // ignored.
            val contact = ContactEntity(
                    "",
                    namesPair.first,
                    namesPair.second,
                    numberDigits,
                    photoUri,
                    null,
                    null
            )

            return contact
        }

        return null
    }

    /**
     * Phone.CONTENT_URI has one row per phone number, so a contact with two numbers yields two
     * entities sharing the same names; a null cursor or zero rows yields an empty list.
     */
    fun getContacts(contentResolver: ContentResolver): List<ContactEntity> {
        //query and assign the result to the contentQuery Cursor
        val contentQuery = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                contactProjection,
                null,
                null,
                null
        )
        val contactList = mutableListOf<ContactEntity>()

        // Checking count first guarantees moveToFirst lands on a real row before the do-while
        // reads it.
        if ((contentQuery != null) && (contentQuery.count > 0)) {
            //get first element
            contentQuery.moveToFirst()

            // The body runs for the current row, then moveToNext advances; the loop stops when it
            // returns false after the last row.
            do {
                val namesPair = firstNameLastNamePair(contentQuery)

                val photoColIndex = contentQuery.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI)
                val photoUri = if (contentQuery.isNull(photoColIndex)) null else contentQuery.getString(photoColIndex)

                val numberColIndex = contentQuery.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                val number = if (!contentQuery.isNull(numberColIndex)) contentQuery.getString(numberColIndex) else null
                val numberDigits = Utils.toPhoneDigitsOnly(number ?: "")

                val contact = ContactEntity(
                        "",
                        namesPair.first,
                        namesPair.second,
                        numberDigits,
                        photoUri,
                        null,
                        null
                )
                contactList.add(contact)
            } while (contentQuery.moveToNext())
            contentQuery.close()
        }

        return contactList
    }

    /**
     * Example: DISPLAY_NAME "Anna Smith" with alternative "Smith, Anna" gives ("Anna", "Smith").
     * An alternative without ", " or a null one gives (display name or " ", " "). "A, B, C" gives
     * ("B", "A") and drops the rest.
     */
    private fun firstNameLastNamePair(cursor: Cursor): Pair<String, String> {
        val displayName_index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
        val displayName = if (cursor.isNull(displayName_index)) null else cursor.getString(displayName_index)

        //Check if Contact has alternative name
        val displayNameAlternative_index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE)
        val displayNameAlternative = if (cursor.isNull(displayNameAlternative_index)) null else cursor.getString(displayNameAlternative_index)
        //Split the alternative name ("Last, First") on ", "
        val nameTokens = displayNameAlternative?.split(", ")

        var firstName = displayName ?: " "
        // Defaults to a single space, not an empty string, when no last name can be split out.
        var lastName = " "

        if (nameTokens != null && nameTokens.size >= NAME_TOKEN_SIZE) {
            lastName = nameTokens.first()
            firstName = nameTokens[1]
        }

        return Pair(firstName, lastName)
    }

    /**
     * Add a contact to contact list
     * @param context The context being used
     * @param contactName The name of the contact
     * @param contactNumbers A list of phone numbers associated to the contact
     */
    fun addContactList(context: Context, contactName: String?, contactNumbers: List<String>?) {
        val contentResolver = context.contentResolver

        val ops = ArrayList<ContentProviderOperation>()

        // The raw contact insert has null account type and name. It must come before the data
        // rows, because they refer to it by its position in ops.
        val rawInsertBuilder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
        rawInsertBuilder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
        rawInsertBuilder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
        ops.add(rawInsertBuilder.build())

        // Index 0 here; withValueBackReference replaces it with the ID produced by that insert
        // when the batch runs.
        val nameRawContactInsertIndex = ops.size - 1

        //Insert name row
        val nameContentProviderOperationBuider = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
        nameContentProviderOperationBuider.withValueBackReference(
                ContactsContract.Data.RAW_CONTACT_ID,
                nameRawContactInsertIndex
        )
        nameContentProviderOperationBuider.withValue(
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
        )
        nameContentProviderOperationBuider.withValue(
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                contactName
        )
        ops.add(nameContentProviderOperationBuider.build())

        //Insert number row
        contactNumbers?.forEach {
            // Each number becomes its own Phone row typed as mobile; a null or empty list leaves
            // only the name row.
            val numberContentProviderOperationBuider = ContentProviderOperation.newInsert((ContactsContract.Data.CONTENT_URI))
            numberContentProviderOperationBuider.withValueBackReference(
                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                    nameRawContactInsertIndex
            )
            numberContentProviderOperationBuider.withValue(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
            )
            numberContentProviderOperationBuider.withValue(
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    it
            )
            numberContentProviderOperationBuider.withValue(
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
            )
            ops.add(numberContentProviderOperationBuider.build())
        }

        // Any exception from the batch is logged to Crashlytics with its message and not rethrown,
        // so the caller gets no result or error either way.
        try
        {
            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("Error adding contacts: ${e.localizedMessage}")
        }
    }

}
