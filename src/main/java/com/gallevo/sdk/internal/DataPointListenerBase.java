package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PhoneScreenTap;

import java.util.Iterator;

/**
 * Receives data points one type at a time, and replays stored points of several types merged
 * in time order.
 */
public abstract class DataPointListenerBase {

    protected abstract void dispatchGps(GPS gps);

    protected abstract void dispatchMotion(Motion motion);

    protected abstract void dispatchTap(PhoneScreenTap phoneScreenTap);

    protected abstract void dispatchHighFreqGps(HighFreqGps highFreqGps);

    /**
     * Dispatches the points of the given iterators, oldest first; a null iterator is skipped.
     * At equal timestamps GPS comes before motion, taps and high-frequency GPS.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void route(Iterator gps, Iterator motion, Iterator taps, Iterator highFreqGps) {
        // The index order fixes which stream wins a tie: 0 is GPS, then motion, taps and
        // high-frequency GPS.
        Iterator<? extends DataPoint>[] streams = new Iterator[] {gps, motion, taps, highFreqGps};
        // One buffered head per stream; null means the stream is done or was never given.
        DataPoint[] heads = new DataPoint[streams.length];
        for (int i = 0; i < streams.length; i++) {
            heads[i] = advance(streams[i]);
        }
        while (true) {
            int oldest = -1;
            for (int i = 0; i < heads.length; i++) {
                // Strictly older only, so on equal timestamps the lower index wins. For example,
                // GPS at 100 goes before motion at 100.
                if (heads[i] != null && (oldest < 0 || heads[i].timestamp < heads[oldest].timestamp)) {
                    oldest = i;
                }
            }
            if (oldest < 0) {
                return;
            }
            DataPoint point = heads[oldest];
            // The casts assume each iterator yields its own type; any other type throws
            // ClassCastException.
            switch (oldest) {
                case 0:
                    dispatchGps((GPS) point);
                    break;
                case 1:
                    dispatchMotion((Motion) point);
                    break;
                case 2:
                    dispatchTap((PhoneScreenTap) point);
                    break;
                default:
                    dispatchHighFreqGps((HighFreqGps) point);
                    break;
            }
            // Only the stream just dispatched moves on. The output is in time order only if each
            // input is already in time order.
            heads[oldest] = advance(streams[oldest]);
        }
    }

    private static DataPoint advance(Iterator<? extends DataPoint> stream) {
        return stream != null && stream.hasNext() ? stream.next() : null;
    }
}
