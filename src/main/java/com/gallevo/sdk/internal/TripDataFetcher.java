/*
 * Reads stored data points of a requested type for a time window or a list of ranges. Trip and
 * TripSummary requests turn stored trips into summaries tagged with upload settings from the
 * config. GPS is read as HighFreqGps when the config flag is on, and other types go through
 * DataTypeMapper. Unknown types yield an empty list.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TripDataFetcher {
    private final DataStore dataStore;

    private final SdkConfig tripContext;

    /**
     * @param dataStore    The data source to read from
     * @param tripContext  The SDK config used while reading
     */
    public TripDataFetcher(DataStore dataStore, SdkConfig tripContext) {
        this.dataStore     = dataStore;
        this.tripContext   = tripContext;
    }

    public final List<? extends DataPoint> fetchItems(DataType dataType, long start, long end, int limit) {
        if (dataType == DataType.TripSummary || dataType == DataType.Trip) {
            List<TripSummary> tripSummaryList = new ArrayList<>();
            for (Trip trip : this.dataStore.getDataPoints(Trip.class, start, end, limit)) {
                // Stops at the first trip not yet ANALYZED, so analyzed trips after it in the
                // returned order are left out.
                if (trip.state != Trip.TripState.ANALYZED) {
                    break;
                }
                TripSummary tripSummary = TripUtil.buildTripSummary(trip, dataStore);
                tripSummary.summaryOnly = this.tripContext.upload.summaryOnly;
                tripSummary.experimentId = tripContext.experimentId != null ? tripContext.experimentId : null;
                tripSummaryList.add(tripSummary);
            }
            return tripSummaryList;
        } else if (isHighFreqGps(dataType)) {
            return this.dataStore.getDataPoints(HighFreqGps.class, start, end, limit);
        } else if (DataTypeMapper.classForDataType(dataType) != null) {
            return this.dataStore.getDataPoints(DataTypeMapper.classForDataType(dataType), start, end, limit);
        } else {
            new IllegalStateException("Unable to fetch data points of unknown type: " + dataType.name());
            return Collections.emptyList();
        }
    }

    public final List<? extends DataPoint> fetchItemsForRanges(DataType dataType, List<TimeRange> sortedRanges) {
        List<DataPoint> fetchedPoints;
        Class dataPointClass = DataTypeMapper.classForDataType(dataType);

        if (isHighFreqGps(dataType)) {
            dataPointClass = HighFreqGps.class;
        }

        if (dataPointClass != null) {
            int totalFetched = 0;
            fetchedPoints = new ArrayList<>();

            // Each range asks only for what remains of the 10000-point cap: if the first range
            // returns 6000, the next may return at most 4000, and reaching 10000 returns at once.
            for (TimeRange range : sortedRanges) {
                // Thread.interrupted clears the flag, and returning an empty list discards
                // everything fetched so far.
                if (Thread.interrupted()) {
                    return Collections.emptyList();
                }

                List<? extends DataPoint> points =
                        this.dataStore.getDataPoints(
                                dataPointClass, range.start, range.end, 10000 - totalFetched);

                fetchedPoints.addAll(points);

                totalFetched += points.size();

                // Don't keep grabbing stuff if we've already fetched a lot
                if (totalFetched >= 10000) {
                    return fetchedPoints;
                }
            }
        } else {
            fetchedPoints = Collections.emptyList();
        }

        return fetchedPoints;
    }

    private boolean isHighFreqGps(DataType dataType) {
        // A null flag counts as false, so GPS then falls back to the class from DataTypeMapper.
        return DataType.GPS.equals(dataType)
                && Boolean.TRUE.equals(tripContext.misc.enableHighFreqGpsAndroid);
    }
}
