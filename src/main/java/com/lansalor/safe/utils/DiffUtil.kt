/*
 * Compares two Identifiable lists by id: ids only in the new list are added, only in the old list
 * removed, and shared ids with changed items updated.
 */
package com.lansalor.safe.utils

import com.lansalor.safe.map.Identifiable

object DiffUtil {
    interface DatasetUpdateCallback {
        fun onRemoved(elementIds: List<String>)
        fun onInserted(elementIds: List<String>)
        fun onChanged(elementIds: List<String>)
    }

    fun calculateDiff(
        oldList: List<Identifiable>,
        newList: List<Identifiable>
    ): DiffResult {
        val oldIds = oldList.map {
            it.id
        }

        val newIds = newList.map {
            it.id
        }

        // Set operations drop duplicate ids and keep the order of the receiving list.
        val intersect = oldIds.intersect(newIds.toSet())
        val removed = oldIds.subtract(newIds.toSet())
        val inserted = newIds.subtract(oldIds.toSet())

        val oldCopy = oldList.filter {
            intersect.contains(it.id)
        }

        val newCopy = newList.filter {
            intersect.contains(it.id)
        }

        val result = checkUpdateCandidates(
            oldItems = oldCopy,
            newItems = newCopy
        )

        return DiffResult(
            itemsAdded = inserted.toList(),
            itemsRemoved = removed.toList(),
            itemsUpdated = result
        )
    }

    private fun checkUpdateCandidates(
        oldItems: List<Identifiable>,
        newItems: List<Identifiable>
    ): List<String> {
        // A shared item is updated when no equal item is in the old list, so this relies on
        // equals: old a(1), new a(2) gives [a].
        return newItems.subtract(oldItems.toSet())
            .map {
                it.id
            }
    }
}
