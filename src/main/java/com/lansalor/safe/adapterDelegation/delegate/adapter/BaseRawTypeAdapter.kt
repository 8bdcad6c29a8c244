package com.lansalor.safe.adapterDelegation.delegate.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.lansalor.safe.adapterDelegation.delegate.RawTypeAdapterDelegate
import com.lansalor.safe.adapterDelegation.diffutils.BaseRawTypeDiffUtils
import com.lansalor.safe.adapterDelegation.models.RawType

/**
 * A list adapter whose rows are drawn by the delegates added to [delegationManager], one per row
 * type. New lists are applied with the changes BaseRawTypeDiffUtils finds.
 */
open class BaseRawTypeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected val delegationManager = DelegationManager()

    var items: List<RawType> = emptyList()
        set(value) {
            val diff = DiffUtil.calculateDiff(BaseRawTypeDiffUtils().apply { setData(field, value) })
            field = value
            diff.dispatchUpdatesTo(this)
        }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = delegationManager.viewTypeOf(items[position].type)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegationManager.delegates[viewType].onCreateViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        onBindViewHolder(holder, position, emptyList())

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) =
        delegationManager.delegates[holder.itemViewType].onBindViewHolder(items, position, holder, payloads)

    class DelegationManager {
        val delegates = mutableListOf<RawTypeAdapterDelegate>()

        fun addDelegate(delegate: RawTypeAdapterDelegate) {
            delegates.add(delegate)
        }

        fun viewTypeOf(type: String): Int = delegates.indexOfFirst { it.type == type }
    }
}
