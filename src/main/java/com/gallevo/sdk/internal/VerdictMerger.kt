package com.gallevo.sdk.internal

/** Fallback chain: PTC wins unless it is exactly Drive, in which case DVP takes over. */
internal object VerdictMerger : (TripType, TripType) -> TripType {
    /**
     * Any PTC verdict other than Drive overrides DVP. For example, PTC Drive with DVP X gives X.
     */
    override fun invoke(dvpVerdict: TripType, ptcVerdict: TripType): TripType =
        if (ptcVerdict != TripType.Drive) ptcVerdict else dvpVerdict
}
