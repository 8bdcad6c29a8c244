/*
 * Acts as a function that maps a ShiftInterval to its start time's sort key.
 */
package com.gallevo.sdk.internal

internal object ValueSelector : (ShiftInterval) -> Comparable<*>? {
    override fun invoke(shift: ShiftInterval): Comparable<*>? {
        return shift.startTime.sortKey()
    }
}
