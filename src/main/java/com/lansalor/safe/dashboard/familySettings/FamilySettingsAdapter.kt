/*
 * Shows geofence configurations as cards, each with a name, an address and two switches for
 * arrival and leaving notifications. The list given to setGeofenceConfigurations is copied into
 * the adapter's own list, and the whole list is redrawn. Each bound holder writes switch taps
 * straight into its entity and passes the changed entity to the constructor callback.
 */
package com.lansalor.safe.dashboard.familySettings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.lansalor.domain.usecases.geofencing.GeofenceConfigurationEntity
import com.lansalor.safe.R
import com.lansalor.safe.databinding.CardviewEnableNotificationBinding
import com.bumptech.glide.Glide

class FamilySettingsAdapter(
  private val onConfigurationUpdated: (GeofenceConfigurationEntity) -> Unit
) : RecyclerView.Adapter<FamilySettingsAdapter.FamilySettingsViewHolder>() {
  /**
   * Holds references to the caller's entities, not copies, so a switch tap changes the same
   * objects the caller passed in.
   */
  private val geofenceConfigurations = ArrayList<GeofenceConfigurationEntity>()

  fun setGeofenceConfigurations(geofenceConfigurations: List<GeofenceConfigurationEntity>) {
    this.geofenceConfigurations.clear()
    this.geofenceConfigurations.addAll(geofenceConfigurations)
    // Redraws every row, because no difference between the old and new lists is computed.
    notifyDataSetChanged()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FamilySettingsViewHolder {
    val binding =
      CardviewEnableNotificationBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false
      )
    return FamilySettingsViewHolder(binding)
  }

  override fun onBindViewHolder(holder: FamilySettingsViewHolder, position: Int) {
    holder.setup(geofenceConfigurations[position], position)
  }

  override fun getItemCount(): Int = geofenceConfigurations.size

  inner class FamilySettingsViewHolder(binding: CardviewEnableNotificationBinding) : RecyclerView.ViewHolder(
    binding.root
  ) {
    private val imageView: ImageView = binding.enableNotificationImage
    private val title: TextView = binding.enableNotificationTitle
    private val subtitle: TextView = binding.enableNotificationSubtitle
    private val arrivesToggle: SwitchCompat = binding.enableNotificationArrivesToggle
    private val leavesToggle: SwitchCompat = binding.enableNotificationLeavesToggle

    /**
     * Runs on every bind, so both click listeners are replaced each time and a recycled holder
     * acts only on the entity it was last bound to.
     */
    fun setup(geofenceConfiguration: GeofenceConfigurationEntity, position: Int) {
      Glide
        .with(itemView.context)
        .load(R.drawable.ic_places_marker)
        .into(imageView)

      title.text = geofenceConfiguration.name
      subtitle.text = geofenceConfiguration.address
      // Set to visible on every bind, so a recycled card always shows the address.
      subtitle.visibility = View.VISIBLE

      arrivesToggle.isChecked = geofenceConfiguration.onEnter
      leavesToggle.isChecked = geofenceConfiguration.onLeave

      // Flips the stored flag first and then sets the switch from it, so the switch follows the
      // entity. For example, onEnter false becomes true, the switch is checked, and the callback
      // gets the entity with onEnter true.
      arrivesToggle.setOnClickListener {
        geofenceConfiguration.onEnter = !geofenceConfiguration.onEnter
        arrivesToggle.isChecked = geofenceConfiguration.onEnter
        onConfigurationUpdated(geofenceConfiguration)
      }

      leavesToggle.setOnClickListener {
        geofenceConfiguration.onLeave = !geofenceConfiguration.onLeave
        leavesToggle.isChecked = geofenceConfiguration.onLeave
        onConfigurationUpdated(geofenceConfiguration)
      }
    }
  }
}
