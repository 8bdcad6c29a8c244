/*
 * Builds TripProcessorImpl instances with a factory that creates two trip evaluators and a transit
 * classifier, all sharing the given context, driver id and DataStore. One TripClassifierStore is
 * opened at construction and handed to every transit classifier. deleteTripData prunes that same
 * store by a cutoff timestamp.
 */
package com.gallevo.sdk.internal

import android.content.Context

internal class TripProcessorProviderImpl(
    private val context: Context,
    private val driverId: String,
    private val sdckDataStore: DataStore
) : EventMarker {

    private val tripClassificationDataStore = TripClassifierStore.create(context)

    fun createTripProcessor(): TripProcessor {
        return TripProcessorImpl(
            context,
            sdckDataStore,
            TripProcessorComponents(context, driverId, sdckDataStore, tripClassificationDataStore)
        )
    }

    class TripProcessorComponents(
        private val context: Context,
        private val driverId: String,
        private val sdckDataStore: DataStore,
        private val tripClassificationDataStore: TripClassifierStore
    ) : TripProcessorImpl.TripProcessorFactory {

        /**
         * Every getter here creates a new instance on each call, and nothing is cached.
         */
        override fun getPrimaryDetector(): TripEvaluator {
            return PopulationTripEvaluator(sdckDataStore, context);
        }

        override fun getSecondaryDetector(): TripEvaluator {
            return MdfDvpClassifier(context, driverId, sdckDataStore)
        }

        override fun getTransitClassifier(): TripClassifier {
            return MdfPublicTransportClassifier(context, driverId, sdckDataStore, tripClassificationDataStore)
        }
    }

    fun deleteTripData(cutoffTimestamp: Long) {
        tripClassificationDataStore.removeTripsBefore(cutoffTimestamp)
    }
}
