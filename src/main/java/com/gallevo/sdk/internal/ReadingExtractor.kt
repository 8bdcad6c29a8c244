/*
 * Singleton function object that maps a ShiftInterval to its start time's value.
 */
package com.gallevo.sdk.internal

private object ReadingExtractor : (ShiftInterval) -> Any {
    override fun invoke(interval: ShiftInterval) = interval.startTime.value

}
