/*
 * Shows a list of alarm status updates in a RecyclerView. setAlarmHistory replaces the adapter's
 * own list and redraws it. Each view holder reads its row from that list by position, marks the
 * first row as the current update and hides the separator under the last row.
 */
package com.lansalor.safe.dashboard.getHelp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.lansalor.domain.usecases.alarms.ActiveAlarmEntity
import com.lansalor.safe.R
import com.lansalor.safe.databinding.CardviewHelpUpdateBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GetHelpAdapter() : RecyclerView.Adapter<GetHelpAdapter.HelpUpdateViewHolder>() {
    inner class HelpUpdate(
        var time: String,
        var message: String
    )

    private var alarmHistory: MutableList<ActiveAlarmEntity> = mutableListOf()

    /**
     * Copies the entries into the adapter's list, so later changes to the caller's list are not
     * seen until this is called again; notifyDataSetChanged rebinds every visible row.
     */
    fun setAlarmHistory(alarmHistory: List<ActiveAlarmEntity>) {
        this.alarmHistory.clear()
        this.alarmHistory.addAll(alarmHistory)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpUpdateViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = CardviewHelpUpdateBinding.inflate(inflater, parent, false)
        return HelpUpdateViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HelpUpdateViewHolder, position: Int) {
        holder.setup(position)
    }

    override fun getItemCount() = alarmHistory.size

    inner class HelpUpdateViewHolder(private val binding: CardviewHelpUpdateBinding) : RecyclerView.ViewHolder(binding.root) {

        fun setup(position: Int) {
            val alarm = alarmHistory[position]
            // For example, 14:05 is shown as "02.05 PM" in an English locale; the AM/PM text
            // follows the device locale.
            val simpleDateFormat = SimpleDateFormat("hh.mm aa", Locale.getDefault())

            binding.helpUpdateTime.text = simpleDateFormat.format(Date(alarm.statusUpdatedOn))
            binding.helpUpdateInfo.text = alarm.alarmStatus.statusFriendlyName

            // Row 0, the first entry as given, shows NOW and a pulsing highlighted circle. Other
            // rows set the plain circle again because holders are reused between positions.
            if (position == 0) {
                binding.helpUpdateTime.text = "NOW"
                binding.helpUpdateCircle.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        itemView.resources,
                        R.drawable.current_help_update_circle,
                        null
                    )
                )
                val animation = AnimationUtils.loadAnimation(itemView.context, R.anim.pulse)

                binding.helpUpdateCircle.startAnimation(animation)
            } else {
                binding.helpUpdateCircle.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        itemView.resources,
                        R.drawable.help_update_circle,
                        null
                    )
                )
            }

            // With three entries, only position 2 hides its separator.
            binding.helpUpdateSeparator.visibility =
                if (position == alarmHistory.size - 1) View.GONE else View.VISIBLE
        }
    }
}
