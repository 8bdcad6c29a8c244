/*
 * Backs a list of family members, each with two switches for arrival and departure notifications.
 * setFamilyNotifications diffs the incoming list against the held one, replaces the held list and
 * then sends the changes to RecyclerView. Each row draws the member's initials on a computed color
 * and loads that image round with Glide. Tapping a switch edits the held entity directly and then
 * hands the switch to onFamilyMemberTrackingInfoChanged.
 */
package com.lansalor.safe.dashboard.setNotifications

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.lansalor.domain.usecases.family.FamilyNotificationEntity
import com.lansalor.safe.R
import com.lansalor.safe.databinding.CardviewEnableNotificationBinding
import com.lansalor.safe.utils.Utils
import com.lansalor.safe.utils.extension.calculateColorWithInternalIndex
import com.bumptech.glide.Glide

class FamilyNotificationsAdapter : RecyclerView.Adapter<FamilyNotificationsAdapter.AddPlaceViewHolder>() {

    /**
     * Filled only by copying in setFamilyNotifications. Its entries are the caller's objects, and
     * the row switches mutate them in place.
     */
    val familyNotifications: ArrayList<FamilyNotificationEntity> = arrayListOf()
    /**
     * Receives the tapped switch, not the entity. The entity has already been updated when this
     * runs.
     */
    var onFamilyMemberTrackingInfoChanged: ((SwitchCompat) -> Unit)? = null

    fun setFamilyNotifications(familyMemberNotifications: List<FamilyNotificationEntity>) {
        // The diff reads the old contents, so the list is swapped only after calculateDiff returns
        // and before dispatchUpdatesTo; that way the resulting bind calls read the new entries.
        // With true, moves are detected: for example, a member going from position 0 to 2 is
        // reported as a move rather than a removal plus an insertion.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = familyNotifications.size
            override fun getNewListSize(): Int = familyMemberNotifications.size
            // Rows are matched by member userId, so a member whose position changes keeps its row
            // identity.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val familyMemberId = familyNotifications.getOrNull(oldItemPosition)?.familyMember?.userId ?: ""
                val newFamilyMemberId = familyMemberNotifications.getOrNull(newItemPosition)?.familyMember?.userId ?: ""
                return familyMemberId.contentEquals(newFamilyMemberId)
            }

            // Only the two flags, the name and the index are compared, so a change in any other
            // field does not rebind the row.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldFamilyMemberNotifications = familyNotifications.getOrNull(oldItemPosition)
                val newFamilyMemberNotifications = familyMemberNotifications.getOrNull(newItemPosition)
                return oldFamilyMemberNotifications?.enterEnabled == newFamilyMemberNotifications?.enterEnabled
                        && oldFamilyMemberNotifications?.leaveEnabled == newFamilyMemberNotifications?.leaveEnabled
                        && oldFamilyMemberNotifications?.familyMember?.name == newFamilyMemberNotifications?.familyMember?.name
                        && oldFamilyMemberNotifications?.familyMember?.index == newFamilyMemberNotifications?.familyMember?.index
            }
        }, true).apply {
            familyNotifications.clear()
            familyNotifications.addAll(familyMemberNotifications)
        }.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddPlaceViewHolder {
        val binding = CardviewEnableNotificationBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AddPlaceViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AddPlaceViewHolder, position: Int) {
        holder.setup(familyNotifications[position])
    }

    override fun getItemCount(): Int = familyNotifications.size

    inner class AddPlaceViewHolder(private val binding: CardviewEnableNotificationBinding) : RecyclerView.ViewHolder(binding.root) {
        private val arrivesToggle: SwitchCompat = binding.enableNotificationArrivesToggle
        private val leavesToggle: SwitchCompat = binding.enableNotificationLeavesToggle
        fun setup(familyNotification: FamilyNotificationEntity) {
            var color = familyNotification.familyMember.calculateColorWithInternalIndex()
            val colorWithInitials = Utils.createRoundedImageWithInitials(
                itemView.context,
                color,
                familyNotification.familyMember.name
            )
            Glide.with(itemView.context)
                .load(colorWithInitials)
                .placeholder(R.drawable.profile_icon)
                .circleCrop()
                .into(binding.enableNotificationImage)
            binding.enableNotificationTitle.text = familyNotification.familyMember.name
            arrivesToggle.isChecked = familyNotification.enterEnabled
            leavesToggle.isChecked = familyNotification.leaveEnabled
            // SwitchCompat has already flipped itself when onClick runs. This handler instead
            // negates the stored flag and forces the switch to match it, so switch and entity end
            // up equal.
            arrivesToggle.setOnClickListener {
                familyNotification.enterEnabled = !familyNotification.enterEnabled
                arrivesToggle.isChecked = familyNotification.enterEnabled
                onFamilyMemberTrackingInfoChanged?.invoke(arrivesToggle)
            }
            leavesToggle.setOnClickListener {
                // Here the switch's already-flipped state is copied into the entity, and the
                // switch is then set to that same value.
                familyNotification.leaveEnabled = leavesToggle.isChecked
                leavesToggle.isChecked = familyNotification.leaveEnabled
                onFamilyMemberTrackingInfoChanged?.invoke(leavesToggle)
            }
        }
    }
}
