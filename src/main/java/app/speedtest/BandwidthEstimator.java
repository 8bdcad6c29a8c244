/*
 * Turns byte counts from a set of Transfer objects into bandwidth samples and one estimate.
 * estimate() reads each connection's getBytesAt at 28 evenly spaced points and turns each byte
 * delta into a rate. It keeps raw, descending-sorted and smoothed lists together with their
 * timestamps. After trailing zero samples are dropped, the final figure blends the plain average
 * with the trimmed mean that checkFirstValue selects.
 */
package app.speedtest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BandwidthEstimator {
    public List<Long> timestamps = new ArrayList<>();
    public List<Double> samples = new ArrayList<>();
    public List<Double> sortedSamples = new ArrayList<>();
    public List<Double> smoothedSamples = new ArrayList<>();
    public double estimatedBandwidth;

    /**
     * Averages the entries from index 2 up to ceil((n - 2) * 2/3), leaving out the first two and
     * about the last third. Fewer than 4 values give -1, which callers read as no result. For n =
     * 10 the bound is ceil(5.33) = 6, so indices 2 to 5 are averaged over 4.
     */
    public static double trimmedMean(List<Double> values) {
        if (values.size() < 4) {
            return -1;
        }
        double sum = 0;
        double count = 0;
        float trimFactor = (float)2 / 3;
        double start = Math.ceil((values.size() - 2) * trimFactor);
        for (int i=2; i<start; i++) {
            sum += values.get(i);
            count += 1;
        }
        return sum / count;
    }

    public static BandwidthEstimator estimate(List<Transfer> conns,
                                              long c_duration,
                                              boolean isDownload,
                                              boolean checkFirstValue) {
        int nullSamples = 0;
        int minSampleCount = 10;
        long c_timestamp = 0;
        long c_bytes = 0;
        long timeStep = 0;
        long prev_bytes = 0;
        double min_bandwidth = Double.MAX_VALUE;
        double last_bandwidth = 0;
        double sumBandwidth = 0;
        int i, snapshotCount = 28;

        BandwidthEstimator result = new BandwidthEstimator();
        if (isDownload) {
            // use the span actually covered by the connections
            c_duration = 1;
            // When isDownload is true, c_duration becomes the furthest end reached by any
            // connection, its startBytes offset plus its duration, with a floor of 1.
            for (i = 0; i < conns.size(); i += 1) {
                long startBytes = conns.get(i).getStartBytes();
                c_duration = Math.max(c_duration, conns.get(i).getDuration() + startBytes);
            }
        }

        /* Update every 1/28th of total duration */
        timeStep = c_duration / snapshotCount;
        // Integer division means a span under 28 gives a step of 0, so no samples are taken and
        // the empty result, with an estimate of 0, is returned.
        if (timeStep == 0) {
            return result;
        }

        /* Calculate c_bytes every 1/28th */
        while (c_timestamp <= c_duration) {
            // The step is added before sampling, so points fall at timeStep, 2*timeStep and so on,
            // and the last one passes c_duration: c_duration 2800 gives 29 samples, the last at
            // 2900.
            c_timestamp += timeStep;
            double progress = (float)c_timestamp / c_duration;
            c_bytes = 0;
            for (i = 0; i < conns.size(); i++) {
                c_bytes += conns.get(i).getBytesAt(c_timestamp);
            }

            /* Record information about this sample */
            double dbytes   = ((double) c_bytes - prev_bytes) / timeStep * 8 / 1000;
            // With millisecond timestamps, as UploadConnection records them, bytes per ms * 8 /
            // 1000 is megabits per second: 250000 bytes in a 100 ms step gives 20.
            sumBandwidth += dbytes;
            result.timestamps.add(c_timestamp);
            result.samples.add(dbytes);
            result.sortedSamples.add(dbytes);
            Collections.sort(result.sortedSamples);
            Collections.reverse(result.sortedSamples);
            double avgBandwidth = sumBandwidth / (result.samples.size() * 1.0);
            double trimmedBandwidth = !checkFirstValue ?
                BandwidthEstimator.trimmedMean(result.samples) :
                BandwidthEstimator.trimmedMeanPadded(result.sortedSamples);
            // The smoothed value moves toward a higher trimmed mean as progress grows: an average
            // of 40, a trimmed mean of 60 and progress 0.5 give 50.
            if (trimmedBandwidth != -1 && trimmedBandwidth > avgBandwidth) {
                avgBandwidth = trimmedBandwidth * progress + (1 - progress) * avgBandwidth;
            }
            result.smoothedSamples.add(avgBandwidth);

            if (dbytes == 0) {
                nullSamples ++;
            } else {
                last_bandwidth = dbytes;
                if (dbytes < min_bandwidth) {
                    min_bandwidth = dbytes;
                }
                nullSamples = 0;
            }
            prev_bytes = c_bytes;
        }

        double progress = 0;
        // Every nonzero sample resets nullSamples, so it counts only the trailing zeros, and these
        // are removed from the end of all four lists.
        for (i = 0; i < nullSamples; i++) {
            result.samples.remove(result.samples.size() - 1);
            result.timestamps.remove(result.timestamps.size() - 1);
            result.smoothedSamples.remove(result.smoothedSamples.size() - 1);
            result.sortedSamples.remove(result.sortedSamples.size() - 1);
        }

        /* If the last nonzero sample is also the smallest one,
         *  drop the final sample
         */
        if (min_bandwidth == last_bandwidth && result.samples.size() > minSampleCount) {
            // This minimal last sample leaves samples, the tail of sortedSamples and the sum, but
            // timestamps and smoothedSamples keep it and are then one entry longer.
            sumBandwidth -= result.samples.remove(result.samples.size() - 1);
            result.sortedSamples.remove(result.sortedSamples.size() - 1);
        }

        // sumBandwidth covers only the remaining samples (the removed trailing ones are zero),
        // and an empty sample list gives an average of zero.
        double avgBandwidth = result.samples.isEmpty() ? 0 : sumBandwidth / (result.samples.size() * 1.0);

        // With checkFirstValue, a trimmed mean above the average is capped to it, so the blend
        // below never applies and the estimate equals avgBandwidth.
        double trimmedBandwidth = !checkFirstValue ?
                BandwidthEstimator.trimmedMean(result.samples) : BandwidthEstimator.trimmedMeanPadded(result.sortedSamples);
        if (trimmedBandwidth > avgBandwidth) {
            if (checkFirstValue) {
                trimmedBandwidth = avgBandwidth;
            }
        }
        // Progress weights the trimmed mean: it is 1 when isDownload, else the last kept timestamp
        // over c_duration, e.g. 1400 of 2800 gives 0.5.
        if (isDownload) {
            progress = 1;
        } else if (result.timestamps.size() > 0) {
            progress = (float) result.timestamps.get(result.timestamps.size()-1) / c_duration;
        }
        double bandwidthEstimate = trimmedBandwidth != -1 && trimmedBandwidth > avgBandwidth ?
                trimmedBandwidth * progress + (1 - progress) * avgBandwidth : avgBandwidth;
        result.estimatedBandwidth = bandwidthEstimate;
        return result;
    }

    /**
     * Uses the same window as trimmedMean, but the divisor starts at 2. On the descending list it
     * skips the two largest values and the smallest third: for n = 10, the sum of indices 2 to 5
     * is divided by 6.
     */
    public static double trimmedMeanPadded(List<Double> values) {
        if (values.size() < 4) {
            return -1;
        }
        double sum = 0;
        double count = 2;
        float trimFactor = (float)2 / 3;
        double start = Math.ceil((values.size() - 2) * trimFactor);
        for (int i=2; i<start; i++) {
            sum += values.get(i);
            count += 1;
        }
        return sum / count;
    }

}
