package com.gallevo.sdk.internal

/**
 * Combines the results: a non-Drive trip type decides alone, while Drive needs both flags true.
 */
internal object ResultCombiner :
    (Pair<Boolean, Any?>, Pair<Boolean, TripType>) -> Boolean {
    override fun invoke(
        dvpResult: Pair<Boolean, Any?>,
        ptcResult: Pair<Boolean, TripType>
    ): Boolean {
        // Return result of PTC if its trip type is not Drive.
        if (ptcResult.second != TripType.Drive) {
            return ptcResult.first
        }

        // True only if both are true
        return (ptcResult.first && (dvpResult.first))
    }
}
