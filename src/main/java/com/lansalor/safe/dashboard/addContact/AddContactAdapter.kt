/*
 * Lists contacts in a RecyclerView so the user can pick one. setContacts replaces the adapter's
 * own list and refreshes every row. Each row shows the first name's initial, the full name and the
 * phone number. Tapping a row passes that contact to the AddContactListener supplied at
 * construction.
 */
package com.lansalor.safe.dashboard.addContact

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.safe.databinding.CardviewContactInfoBinding

class AddContactAdapter(val listener: AddContactListener) :
    RecyclerView.Adapter<AddContactAdapter.AddContactViewHolder>() {
    /**
     * The adapter keeps its own list and copies incoming items into it, so later changes to the
     * caller's list do not affect the rows.
     */
    private val contacts: ArrayList<ContactEntity> = ArrayList()

    interface AddContactListener {
        fun addContact(contactEntity: ContactEntity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddContactViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = CardviewContactInfoBinding.inflate(layoutInflater, parent, false)
        return AddContactViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AddContactViewHolder, position: Int) {
        holder.setup(contacts[position])
    }

    override fun getItemCount() = contacts.size

    fun setContacts(newContactEntities: List<ContactEntity>) {
        contacts.clear()
        contacts.addAll(newContactEntities)
        // Every row is rebound without diffing, which is simple but redraws the whole list on each
        // update.
        notifyDataSetChanged()
    }

    /**
     * Declared inner so each holder can reach the adapter's listener.
     */
    inner class AddContactViewHolder(private val binding: CardviewContactInfoBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun setup(contactEntity: ContactEntity) {
            // take(1) returns an empty string for an empty first name instead of throwing.
            binding.contactInfoInitial.text = contactEntity.firstName.take(1)
            binding.contactInfoName.text = "${contactEntity.firstName} ${contactEntity.lastName}"
            binding.contactInfoNumber.text = contactEntity.phone

            // The click listener is reset on every bind, so a recycled view always reports the
            // contact it currently shows.
            itemView.setOnClickListener {
                listener.addContact(contactEntity)
            }
        }
    }
}
