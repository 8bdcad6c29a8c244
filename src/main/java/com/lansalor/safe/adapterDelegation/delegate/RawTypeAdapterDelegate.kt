package com.lansalor.safe.adapterDelegation.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.lansalor.safe.adapterDelegation.models.RawType

/**
 * Renders the rows whose [RawType.type] equals [type]; a BaseRawTypeAdapter hands each row to the
 * delegate registered for its type.
 */
abstract class RawTypeAdapterDelegate(val type: String) {

    abstract fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    abstract fun onBindViewHolder(
        items: List<RawType>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    )

    protected fun ViewGroup.createView(@LayoutRes layoutId: Int): View =
        LayoutInflater.from(context).inflate(layoutId, this, false)
}
