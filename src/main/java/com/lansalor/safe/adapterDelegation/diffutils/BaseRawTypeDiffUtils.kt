/*
 * Feeds DiffUtil two RawType lists given through setData, which must run before any diff because
 * newList is lateinit. Rows match when their adapterItemId strings are equal, and count as
 * unchanged when the objects are equal by equals.
 */
package com.lansalor.safe.adapterDelegation.diffutils

import androidx.recyclerview.widget.DiffUtil
import com.lansalor.safe.adapterDelegation.models.RawType

open class BaseRawTypeDiffUtils : DiffUtil.Callback() {
    private var oldList: List<RawType> = emptyList()
    private lateinit var newList: List<RawType>

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition].adapterItemId
        val new = newList[newItemPosition].adapterItemId
        return old == new
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        return old == newList[newItemPosition]
    }

    fun setData(oldList: List<RawType>?, newList: List<RawType>) {
        // A null old list diffs as empty, so every new row is reported as inserted.
        this.oldList = oldList ?: emptyList()
        this.newList = newList
    }
}
