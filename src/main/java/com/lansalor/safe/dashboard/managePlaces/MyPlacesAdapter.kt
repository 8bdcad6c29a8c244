/*
 * Shows the family's geofences as RecyclerView cards plus one add-place card, ordered by each
 * item's rank. setMyPlaces rebuilds the list and redraws it, and the view type, holder creation
 * and binding are all chosen by whether an entry is an ExistingPlace. Taps go to the editLocation
 * or addLocation callbacks passed to the constructor.
 */
package com.lansalor.safe.dashboard.managePlaces

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.safe.databinding.CardviewAddPlaceBinding
import com.lansalor.safe.databinding.CardviewMyPlaceBinding

class MyPlacesAdapter(
    val editLocation: (GeofenceEntity) -> Unit,
    val addLocation: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_MY_LOCATION = 0
        const val TYPE_ADD_LOCATION = 1
    }

    /**
     * Backing list owned by the adapter; only setMyPlaces replaces its contents.
     */
    private val locations = arrayListOf<PlacesItem>()
    fun setMyPlaces(locations: List<GeofenceEntity>) {
        this.locations.clear()
        val places = locations.map { PlacesItem.ExistingPlace(it) } + PlacesItem.AddPlace
        // The add card's position comes from its rank in this sort, not from being appended last.
        this.locations.addAll(places.sortedBy { it.rank })
        // Each call invalidates the whole data set, so every visible card rebinds.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        if (position in 0 until locations.size) {
            return if (locations[position] is PlacesItem.ExistingPlace) TYPE_MY_LOCATION else TYPE_ADD_LOCATION
        }

        // An out-of-range position reports -1, which onCreateViewHolder treats like any non-zero
        // type and builds an add-place holder for.
        return -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_MY_LOCATION) {
            MyPlacesViewHolder(
                CardviewMyPlaceBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        } else {
            AddPlaceViewHolder(
                CardviewAddPlaceBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions outside the list are skipped, so the holder keeps its previous contents.
        if (position !in 0 until locations.size) return
        val item = locations[position]
        when {
            holder is MyPlacesViewHolder && item is PlacesItem.ExistingPlace -> {
                holder.setup(item)
            }
            // An add-place holder needs no item data, so it binds whatever entry sits at this
            // position.
            holder is AddPlaceViewHolder -> {
                holder.setup()
            }
            else -> {}
        }
    }

    override fun getItemCount(): Int {
        return locations.size
    }

    inner class MyPlacesViewHolder(binding: CardviewMyPlaceBinding): RecyclerView.ViewHolder(binding.root) {
        private val name = binding.myPlaceName
        private val street = binding.myPlaceStreet
        fun setup(location: PlacesItem.ExistingPlace) {
            name.text = location.geofenceEntity.name
            street.text = location.geofenceEntity.address
            // The listener is set again on each bind, so a recycled card always edits the geofence
            // it currently shows.
            itemView.setOnClickListener {
                editLocation.invoke(location.geofenceEntity)
            }
        }
    }

    inner class AddPlaceViewHolder(binding: CardviewAddPlaceBinding): RecyclerView.ViewHolder(binding.root) {
        fun setup() {
            itemView.setOnClickListener {
                addLocation.invoke()
            }
        }
    }

}
