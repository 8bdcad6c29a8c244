/*
 * Shows a list of AddressInfo rows in a RecyclerView and reports a tapped row to the onSelected
 * callback given at construction. Callers push results through setResults, which replaces the
 * whole list and redraws every row. Binding then reads from that private copy by position.
 */
package com.lansalor.safe.locationPicker

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lansalor.safe.databinding.CardviewAddressBinding

class AddressesAdapter( val onSelected: (AddressInfo)->Unit) : RecyclerView.Adapter<AddressesAdapter.AddressViewHolder>(){
    private val addresses = ArrayList<AddressInfo>()

    fun setResults(addresses : List<AddressInfo>){
        this.addresses.clear()
        this.addresses.addAll(addresses)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        val binding = CardviewAddressBinding.inflate(LayoutInflater.from(parent.context),parent,false)
        return AddressViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        holder.setup(addresses[position])
    }

    override fun getItemCount(): Int {
       return addresses.size
    }

    inner class AddressViewHolder(binding: CardviewAddressBinding) : RecyclerView.ViewHolder(binding.root){
        private val name = binding.addressName

        fun setup(address : AddressInfo){
            name.text = address.fullAddress
            // This listener is set on each bind, so a recycled row reports the address it now
            // shows rather than an earlier one.
            itemView.setOnClickListener {
                onSelected(address)
            }
        }
    }

}
