/*
 * Holds ids found added, removed or updated by a diff and hands them to a callback: removals,
 * insertions, then changes.
 */
package com.lansalor.safe.utils

data class DiffResult(
    val itemsAdded: List<String> = emptyList(),
    val itemsRemoved: List<String> = emptyList(),
    val itemsUpdated: List<String> = emptyList()
) {
    fun dispatchUpdatesTo(callback: DiffUtil.DatasetUpdateCallback) {
        with(callback) {
            onRemoved(itemsRemoved)
            onInserted(itemsAdded)
            onChanged(itemsUpdated)
        }
    }
}
