/*
 * Shows family members as RecyclerView cards and reports a tapped member back through a callback.
 * setFamilyMembers diffs the incoming list against the adapter's own copy, replaces that copy,
 * then dispatches the changes so only affected rows rebind. Each bind goes through the view
 * holder's setup, which first stops any pulse left from the member the recycled holder showed
 * before. It then draws the avatar, battery warning, name and status, and setMemberStatus starts a
 * new pulse only for live members.
 */
package com.lansalor.safe.dashboard.managePeopleAndPlaces

import android.animation.IntEvaluator
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.family.FamilyMemberState
import com.lansalor.domain.usecases.family.MemberStatusWithLocation
import com.lansalor.safe.R
import com.lansalor.safe.databinding.CardviewFamilyMemberBinding
import com.lansalor.safe.utils.Utils
import com.lansalor.safe.utils.extension.colorRes as memberColorRes
import com.lansalor.safe.utils.extension.toTimeHhMm
import com.bumptech.glide.Glide

class FamilyListAdapter(
    val onFamilyMemberSelected: (userId: String) -> Unit
) : RecyclerView.Adapter<FamilyListAdapter.FamilyDisplayViewHolder>() {

    /**
     * The adapter's own copy, filled element by element, so later changes to a caller's list do
     * not reach the adapter until setFamilyMembers is called again.
     */
    private val familyMembers = ArrayList<MemberStatusWithLocation>()

    fun setFamilyMembers(familyMembers: List<MemberStatusWithLocation>) {
        // ArrayList equality with a List compares elements in order, so an update with identical
        // content skips diffing and notifications entirely.
        if (familyMembers == this.familyMembers)
            return

        // The final true turns on move detection, so a reordered member is reported as a move
        // rather than a removal plus an insertion.
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return this@FamilyListAdapter.familyMembers.size
            }

            override fun getNewListSize(): Int {
                return familyMembers.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Rows are matched by userId, so every member whose userId is empty counts as the
                // same item as any other such member.
                return this@FamilyListAdapter.familyMembers.getOrNull(oldItemPosition)?.userId == familyMembers.getOrNull(newItemPosition)?.userId
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Relies on the equals of MemberStatusWithLocation, so any change it compares,
                // such as battery level or status, rebinds the row.
                return this@FamilyListAdapter.familyMembers.getOrNull(oldItemPosition) == familyMembers.getOrNull(newItemPosition)
            }
        }, true)

        // The copy must be replaced before dispatchUpdatesTo, because the notifications make
        // RecyclerView read getItemCount and onBindViewHolder from the new list.
        this.familyMembers.clear()
        this.familyMembers.addAll(familyMembers)

        result.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FamilyDisplayViewHolder {
        return FamilyDisplayViewHolder(
            CardviewFamilyMemberBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: FamilyDisplayViewHolder, position: Int) {
        holder.setup(familyMembers[position])
    }

    override fun getItemCount(): Int = familyMembers.size

    inner class FamilyDisplayViewHolder(binding: CardviewFamilyMemberBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val image: ImageView = binding.familyMemberImage
        private val imagePulsing: ImageView = binding.familyMemberImagePulsing
        private val name: TextView = binding.familyMemberName
        private val status: TextView = binding.familyMemberStatus
        private val batteryContainer: LinearLayout = binding.familyMemberBatteryContainer
        private val batteryIcon: ImageView = binding.familyMemberBatteryIcon
        private val batteryPercentage: TextView = binding.familyMemberBatteryPercentage
        /**
         * Read once from the inflated layout, so setup can restore the pulsing image's resting
         * alpha after a previous animation changed it.
         */
        private val pulsingAlpha: Float = imagePulsing.alpha
        private var pulseAnimator: ValueAnimator? = null


        fun setup(familyMember: MemberStatusWithLocation) {
            // Holders are recycled, so a pulse started for an earlier live member must be
            // cancelled here, or it would keep animating on this row.
            pulseAnimator?.cancel()
            pulseAnimator = null
            imagePulsing.alpha = pulsingAlpha

            Glide.with(itemView.context).load(
                Utils.createRoundedImageWithInitials(
                    itemView.context,
                    familyMember.memberColorRes(),
                    familyMember.firstName
                )
            ).placeholder(R.drawable.profile_icon).circleCrop().into(image)
            // Same initials image as above, loaded into the overlay whose alpha the live pulse
            // drives.
            Glide.with(itemView.context).load(
                Utils.createRoundedImageWithInitials(
                    itemView.context,
                    familyMember.memberColorRes(),
                    familyMember.firstName
                )
            ).placeholder(R.drawable.profile_icon).circleCrop().into(imagePulsing)

            val batteryLevel = familyMember.batteryLevel
            // Only 1 to 39 shows the warning: 15 gives the critical icon and "15%", 25 gives the
            // low icon and "25%", while null, 0 and 40 or more hide the container.
            if(batteryLevel!=null && batteryLevel in 1..39) {
                batteryContainer.visibility = VISIBLE
                batteryPercentage.text = "${batteryLevel}%"
                if(batteryLevel < 20) {
                    batteryIcon.setImageResource(R.drawable.battery_warning_critical)
                } else {
                    batteryIcon.setImageResource(R.drawable.battery_warning_low)
                }
            } else {
                batteryContainer.visibility = GONE
            }

            // The signed-in user's own card shows the "me" string instead of a first name and
            // hides the status line.
            if (familyMember.userId == AppArchitecture.userId) {
                name.text = itemView.context.getString(R.string.manage_people_places_me)
                status.visibility = GONE
            } else {
                name.text = familyMember.firstName
                status.visibility = VISIBLE
                setMemberStatus(familyMember)
            }

            itemView.setOnClickListener {
                // When userId is empty the phone number is passed instead, so the callback may
                // receive either kind of identifier.
                onFamilyMemberSelected(familyMember.userId.ifEmpty { familyMember.phoneNumber })
            }
        }

        private fun setMemberStatus(familyMember: MemberStatusWithLocation) {

            when (familyMember.status) {
                FamilyMemberState.LAST_SEEN -> {
                    status.text = String.format(
                        itemView.context.getString(R.string.family_member_status_last_seen),
                        familyMember.lastLocationTime.toTimeHhMm(itemView.context)
                    )
                }
                FamilyMemberState.LIVE -> {
                    status.text =
                        itemView.context.getString(R.string.family_member_status_live_tracking)
                    val evaluator = IntEvaluator()
                    val valueAnimator = ValueAnimator()
                    valueAnimator.repeatMode = ValueAnimator.REVERSE
                    valueAnimator.repeatCount = ValueAnimator.INFINITE
                    // The listener uses animatedFraction, not the animated 10 to 20 value, so
                    // alpha runs from 0 to 1 over a second, reverses, and repeats until setup
                    // cancels it.
                    valueAnimator.setIntValues(10, 20)
                    valueAnimator.duration = 1000
                    valueAnimator.setEvaluator(evaluator)
                    valueAnimator.addUpdateListener {
                        val percentTraversed = it.animatedFraction
                        imagePulsing.alpha = percentTraversed
                    }
                    pulseAnimator = valueAnimator
                    valueAnimator.start()
                }
                // The offline, pending and check-in cases only set text, leaving the overlay at
                // the alpha setup restored.
                FamilyMemberState.OFFLINE -> {
                    status.text = itemView.context.getString(R.string.family_member_status_offline)
                }
                FamilyMemberState.PENDING -> {
                    status.text =
                        itemView.context.getString(R.string.family_member_status_invite_pending)
                }
                FamilyMemberState.CHECK_IN -> {
                    status.text =
                        itemView.context.getString(R.string.family_member_status_check_in_only)
                }
                else -> {
                }
            }
        }
    }
}
