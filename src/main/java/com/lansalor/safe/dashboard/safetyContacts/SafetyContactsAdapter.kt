/*
 * Feeds a RecyclerView with one card per safety contact. setContacts replaces the whole internal
 * list and redraws it. Each bind loads the contact's photo as a circle, shows the full name and
 * wires a delete button. That button passes the bound ContactEntity back through the
 * onDeleteContact callback, and the owner decides what deleting means.
 */
package com.lansalor.safe.dashboard.safetyContacts

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.safe.R
import com.lansalor.safe.databinding.CardviewSafetyContactBinding
import com.bumptech.glide.Glide

class SafetyContactsAdapter(
    val onDeleteContact: (ContactEntity) -> Unit,
) : RecyclerView.Adapter<SafetyContactsAdapter.SafetyContactViewHolder>() {

    /**
     * The adapter keeps its own list. A later change to the caller's list does not alter rows
     * until setContacts is called again.
     */
    private val contacts = arrayListOf<ContactEntity>()

    inner class SafetyContactViewHolder(
        private val binding: CardviewSafetyContactBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun setup(contactEntity: ContactEntity) {
            // Glide shows profile_icon while the photo loads and crops the result to a circle.
            Glide
                .with(itemView.context)
                .load(contactEntity.photoUri)
                .placeholder(R.drawable.profile_icon)
                .circleCrop()
                .into(binding.safetyContactImage)

            // The first and last name are joined with a single space.
            binding.safetyContactName.text = contactEntity.firstName + " " + contactEntity.lastName

            // The listener is reset on every bind, so a recycled holder deletes the contact it now
            // shows, not an earlier one.
            binding.safetyContactDelete.setOnClickListener { onDeleteContact(contactEntity) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SafetyContactViewHolder {
        return SafetyContactViewHolder(
            CardviewSafetyContactBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: SafetyContactViewHolder, position: Int) {
        holder.setup(contacts[position])
    }

    override fun getItemCount(): Int = contacts.size

    fun setContacts(newContactEntities: List<ContactEntity>) {
        contacts.clear()
        contacts.addAll(newContactEntities)
        // The full refresh redraws every row, with no per-item change animations.
        notifyDataSetChanged()
    }
}
