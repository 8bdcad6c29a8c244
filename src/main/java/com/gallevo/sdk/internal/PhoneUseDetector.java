/*
 * Detects phone handling during a trip from gyroscope and attitude readings and emits a phone-use
 * event for each stretch of driving while the phone was handled. onMotion smooths gyroscope noise
 * through two layers of sliding windows and feeds it to an interval tracker, which reports stable
 * intervals; each new interval is recorded with rotation statistics computed from the quaternion
 * samples gathered since the last one. onTimestamp closes the last interval and first judges
 * whether the trip qualifies at all by the share of trip time covered by stable intervals. If it
 * does, it re-reads stored motion and GPS data per interval, applies hand-movement and rule-out
 * tests, and cuts each accepted interval into moving stretches by GPS speed.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class PhoneUseDetector extends DataDetector {

    // Upper bound of (time in stable windows / trip duration), one entry per 10 minutes of trip duration
    private static double[] durationThresholds =
            {
                0.5459491,
                0.4730827,
                0.416917,
                0.380797,
                0.3584156,
                0.3030378,
                0.2804689,
                0.287893,
                0.281131,
                0.2714341,
                0.255854,
                0.2269352,
                0.2171674,
                0.2248798,
                0.2038208,
                0.225576,
                0.2220471,
            };

    /**
     * Short per-axis windows of raw gyroscope readings; their standard deviations feed the Std
     * buffers below, whose averages drive the interval tracker.
     */
    private SlidingPointsWindow<Double> gyroXBuffer;
    private SlidingPointsWindow<Double> gyroYBuffer;
    private SlidingPointsWindow<Double> gyroZBuffer;
    private SlidingPointsWindow<Double> gyroXStdBuffer;
    private SlidingPointsWindow<Double> gyroYStdBuffer;
    private SlidingPointsWindow<Double> gyroZStdBuffer;

    /**
     * Point counts, not times: 5 raw readings per deviation and 10 deviations per averaged value,
     * set in the constructor.
     */
    private int shortWindowSize, longWindowSize;
    private IntervalIntersectionTracker segmenter;
    /**
     * Recorded Window2 entries in the order they were found; isNewWindow keeps them
     * non-overlapping and ordered by start.
     */
    private ArrayList windows;

    /**
     * One quaternion attitude with its timestamp, gathered in onMotion between recorded windows.
     */
    private static final class Sample {
        long timestamp;
        Quaternion quaternion;
    }

    /**
     * Rotation statistics for one window, computed by computeStats and tested by the rule_out1
     * check in onTimestamp.
     */
    private static final class WindowStats {
        double meanAngle;
        double meanAngleChange;
        double meanSpikeChange;
    }

    /**
     * A recorded stable interval paired with the rotation statistics of the samples gathered up to
     * its detection.
     */
    private static final class Window2 {
        Segment segment;
        WindowStats stats;
    }

    /**
     * Phone-use segments accepted by addSegment; every entry is emitted as an event at the end of
     * onTimestamp.
     */
    private ArrayList phoneUseSegments;
    /**
     * Samples gathered since the last recorded window; cleared whenever a window is recorded and
     * at each onTimestamp.
     */
    private ArrayList samples = null;

    // Rotation statistics over consecutive sample triples that lie fully inside the segment
    private WindowStats computeStats(Segment segment) {
        WindowStats stats = new WindowStats();

        int nSamples = 0;
        double avgAngle = 0, avgAngleChange = 0, avgSpikeChange = 0;
        double nSpikes = 0;
        double[] lastRotAxis = null;

        // With fewer than three samples the loop does not run and every statistic falls back to 0.
        for (int i = 0; i < this.samples.size() - 2; i++) {
            Sample s0 = (Sample) this.samples.get(i);
            Sample s1 = (Sample) this.samples.get(i + 1);
            Sample s2 = (Sample) this.samples.get(i + 2);
            if (s0.timestamp < segment.start || s0.timestamp > segment.end ||
                    s1.timestamp < segment.start || s1.timestamp > segment.end ||
                    s2.timestamp < segment.start || s2.timestamp > segment.end) {
                continue;
            }
            double[] rotAxis1 = rotationAxisAngle(s0.quaternion, s1.quaternion);
            double[] rotAxis2 = rotationAxisAngle(s1.quaternion, s2.quaternion);
            nSamples++;

            double angle1 = rotAxis1[0];
            avgAngle += angle1;
            avgAngleChange += Math.abs(dotProduct(rotAxis1, rotAxis2));

            if (angle1 > 0.175) {
                if (lastRotAxis == null) {
                    nSpikes++;
                    lastRotAxis = rotAxis1;
                } else {
                    avgSpikeChange += Math.abs(dotProduct(lastRotAxis, rotAxis1));
                    nSpikes++;
                    lastRotAxis = rotAxis1;
                }
            }
        }
        // Zero counts give 0 rather than dividing by zero.
        stats.meanAngle = (nSamples == 0) ? 0 : avgAngle / nSamples;
        stats.meanAngleChange = (nSamples == 0) ? 0 : avgAngleChange / nSamples;
        stats.meanSpikeChange = nSpikes == 0 ? 0 : avgSpikeChange / nSpikes;

        return stats;
    }

    /**
     * A segment counts as new only if it is non-null, not inverted, and starts no earlier than the
     * last recorded window ends; equal end and start are accepted, so touching windows are
     * allowed.
     */
    private boolean isNewWindow(Segment segment) {
        if (segment == null || segment.end < segment.start) return false;
        if (windows.isEmpty()) return true;
        if ((((Window2) windows.get(windows.size() - 1)).segment).end > segment.start) return false;
        return true;
    }

    /**
     * The start time becomes the trip start used by onTimestamp to measure trip duration.
     */
    public PhoneUseDetector(long startTime, DataStore store, boolean useAccelForTiming) {
        super(store, startTime, useAccelForTiming);

        GallevoLogger.debug("Starting phoneuse detector");

        shortWindowSize = TimeIntervals.ZERO;

        // Five readings give the first deviation and ten deviations give the first averaged value,
        // so the interval tracker receives nothing until 14 valid motions have arrived.
        shortWindowSize = 5;
        longWindowSize = 10;

        gyroXBuffer = new SlidingPointsWindow<Double>(5, Double.class);
        gyroYBuffer = new SlidingPointsWindow<Double>(shortWindowSize, Double.class);
        gyroZBuffer = new SlidingPointsWindow<Double>(shortWindowSize, Double.class);
        gyroXStdBuffer = new SlidingPointsWindow<Double>(longWindowSize, Double.class);
        gyroYStdBuffer = new SlidingPointsWindow<Double>(longWindowSize, Double.class);
        gyroZStdBuffer = new SlidingPointsWindow<Double>(longWindowSize, Double.class);

        segmenter = new IntervalIntersectionTracker();
        windows = new ArrayList();
        phoneUseSegments = new ArrayList();
        samples = new ArrayList();
    }

    /**
     * Phone use is read from gyroscope readings and the phone's attitude, which needs the
     * accelerometer and the magnetometer.
     */
    public static Boolean isEligible(DeviceInfo info) {
        // All three sensors are required because onMotion reads gyroscope values and attitude
        // quaternions together.
        return info.hasAccelerometer() && info.hasGyroscope() && info.hasMagnetometer();
    }

    /**
     * Wraps a degree difference into the range -180..180 before adding it, so a step from 170 to
     * -170 counts as +20 instead of -340.
     */
    private double accumulateYaw(double yawDiff, double currentYaw) {
        if (yawDiff < -180) yawDiff += 360;
        else if (yawDiff > 180) yawDiff -= 360;

        return currentYaw + yawDiff;
    }

    @Override
    public final synchronized void onMotion(Motion motion) {
        // Motions with roll, pitch and yaw all exactly zero carry no attitude and are dropped
        // before touching any buffer.
        if (motion == null)
            return;
        if (0.0 == motion.roll && 0.0 == motion.pitch && 0.0 == motion.yaw)
            return;

        gyroXBuffer.add(motion.gyroscopeX);
        gyroYBuffer.add(motion.gyroscopeY);
        gyroZBuffer.add(motion.gyroscopeZ);

        // Returns until the short buffer holds shortWindowSize readings, because stdDev returns -1
        // for fewer points.
        if (gyroXBuffer.getPoints().size() < shortWindowSize ) {
            return;
        }

        double stdX = stdDev(gyroXBuffer.getPoints());
        double stdY = stdDev(gyroYBuffer.getPoints());
        double stdZ = stdDev(gyroZBuffer.getPoints());
        gyroXStdBuffer.add(stdX);
        gyroYStdBuffer.add(stdY);
        gyroZStdBuffer.add(stdZ);

        // The averaged deviation is only meaningful once the long buffer holds longWindowSize
        // values.
        if (gyroXStdBuffer.getPoints().size() < longWindowSize) {
            return;
        }

        double longStdX = StatsUtil.average(gyroXStdBuffer.getPoints());
        double longStdY = StatsUtil.average(gyroYStdBuffer.getPoints());
        double longStdZ = StatsUtil.average(gyroZStdBuffer.getPoints());

        // check if this is a stable region and new segment has been added
        segmenter.addSample(motion.timestamp, longStdX, longStdY, longStdZ);
        // The tracker decides stability; the returned interval may be the same one recorded
        // earlier, which isNewWindow filters out.
        Segment segment = segmenter.getStableInterval();

        // Make sure that we include any samples that might belong to a new window
        Quaternion quat = new Quaternion(motion.quaternionW, motion.quaternionX, motion.quaternionY,
                motion.quaternionZ);
        Sample sample = new Sample();
        sample.quaternion = quat;
        sample.timestamp = motion.timestamp;

        // Stats are computed before the clear, so the new window gets the samples gathered since
        // the previous window.
        if (isNewWindow(segment)) {
            Window2 window = new Window2();
            window.segment = segment;
            window.stats = computeStats(segment);
            this.windows.add(window);
            samples.clear();
        }

        // Once all axes are active, keep every following sample until the next window is recorded
        if (!samples.isEmpty()
            || longStdX > 0.2
               && longStdY > 0.2
               && longStdZ > 0.2) 
        {
            // Samples whose quaternion norm is negligible are dropped, since rotationAxisAngle
            // inverts the quaternion.
            if (sample.quaternion.hasSignificantNorm()) {
                samples.add(sample);
            }
        }
    }

    /**
     * Returns the dot product of the two rotation axes, or 0 when either angle is not positive, so
     * no-rotation pairs count as unrelated axes.
     */
    private double dotProduct(double[] rot1, double[] rot2) {
        double res = 0.0;
        if (rot1[0] > 0 && rot2[0] > 0) {
            res = rot1[1] * rot2[1] + rot1[2] * rot2[2] + rot1[3] * rot2[3];
        }
        return res;
    }

    /**
     * Computes the relative rotation q2 * q1^-1 and returns {angle, axisX, axisY, axisZ}, with the
     * axis taken as the vector part divided by sin(angle / 2).
     */
    private double[] rotationAxisAngle(Quaternion q1, Quaternion q2) {
        Quaternion q = q2.multiply(q1.inverse());
        double angle = 2 * Math.acos(q.getW());
        double sin_angle = Math.sin(angle / 2);
        double x = q.getX() / sin_angle;
        double y = q.getY() / sin_angle;
        double z = q.getZ() / sin_angle;
        double[] output = {angle, x, y, z};
        return output;
    }

    /**
     * Sample standard deviation via sums: points 1..5 give sum 15 and squares 55, so (55 - 225 /
     * 5) / 4 = 2.5 and the result is about 1.58. Returns -1 for null or fewer than shortWindowSize
     * points.
     */
    private double stdDev(LinkedList<Double> points) {
        if (points != null && points.size() >= shortWindowSize) {
            double sumSq = 0, sum = 0;
            for (int i = 0; i < points.size(); i++) {
                sumSq += points.get(i) * points.get(i);
                sum += points.get(i);
            }
            return Math.sqrt((sumSq - sum * sum / points.size()) / (points.size() - 1));
        }

        return -1;
    }

    /**
     * GPS is not used live; onTimestamp reads stored GPS points for each accepted window.
     */
    @Override
    public final void onGps(GPS gps) {

    }

    /**
     * Must run once at trip end: it flushes the tracker, records a last window if one is pending,
     * and makes the whole decision.
     */
    @Override
    public final void onTimestamp(long endTime) {
        segmenter.refreshInterval();
        Segment seg = segmenter.getStableInterval();

        if (isNewWindow(seg)) {
            Window2 window = new Window2();
            window.segment = seg;
            window.stats = computeStats(seg);
            this.windows.add(window);
        }
        // Samples are cleared even if no window was added, so none carry over into later windows.
        samples.clear();

        boolean trip_prediction = false;
        if (!(this.windows == null || this.windows.isEmpty()) && windows != null && !windows.isEmpty()) {
            // Acquired time is the total length of all recorded windows in ms.
            double acquired_time = 0;
            for (Window2 w : (ArrayList<Window2>) this.windows) {
                acquired_time += (double) (w.segment.end - w.segment.start);
            }
            long total_time = endTime - this.timestamp;
            double ratio = acquired_time / (double) total_time;

            if (total_time < 0) {
                new IllegalStateException("tripDuration negative. start:" + this.timestamp + " end:" + endTime);
            } else {
                // One threshold per 10 minutes: a 25-minute trip (1,500,000 ms) falls in slot 2,
                // threshold 0.416917, so 5 minutes of windows (ratio 0.2) predicts phone use.
                // Trips of 170 minutes or more use 0.2067597.
                int durationSlot = (int) Math.floor(total_time / 600000.0);
                double threshold = 0.2067597;

                if (durationSlot < 17) {
                    threshold = durationThresholds[durationSlot];
                }
                trip_prediction = ratio < threshold;
            }
        }

        if (trip_prediction) {
            // motion data is read from this long before each window's start
            ArrayList yaw = new ArrayList(), pitch = new ArrayList();
            long motionBuffer = 2000;

            for (int i = 0; i < this.windows.size(); i++) {
                Window2 window = (Window2) this.windows.get(i);
                Segment segment = window.segment;

                // Starts 2000 ms before the window so the rate window below is already filled when
                // the window begins.
                EventIterator<Motion> motions = new EventIterator<>(dataStore, Motion.class, segment.start - motionBuffer, segment.end);

                yaw.clear(); pitch.clear();
                double yaw_sum = 0.0;
                double pitch_sum = 0.0;
                double last_yaw = 0.0;
                double last_pitch = 0.0;
                double yawMax = Double.NEGATIVE_INFINITY;
                double yawMin = Double.POSITIVE_INFINITY;
                double pitchMax = Double.NEGATIVE_INFINITY;
                double pitchMin = Double.POSITIVE_INFINITY;
                int n = 0;
                // Rates are taken over 10 consecutive motions, not over a fixed time.
                int win = 10;

                double prev_pitch = 0.0;
                double prev_yaw = 0.0;
                double yaw_diff = 0.0;
                double pitch_diff = 0.0;

                while (motions.hasNext()) {
                    Motion motion = motions.next();
                    // convert to degrees
                    double yaw_deg = motion.yaw * 180 / Math.PI;
                    double pitch_deg = motion.pitch * 180 / Math.PI;

                    yaw_diff = yaw_deg - last_yaw;
                    last_yaw = yaw_deg;
                    pitch_diff = pitch_deg - last_pitch;
                    last_pitch = pitch_deg;
                    // Yaw and pitch are unwrapped through accumulateYaw and summed into running
                    // series whose 10-step differences give the rates below.
                    yaw_sum += accumulateYaw(yaw_diff, prev_yaw);
                    pitch_sum += accumulateYaw(pitch_diff, prev_pitch);
                    yaw.add(yaw_sum);
                    pitch.add(pitch_sum);

                    double yaw_win = 0, pitch_win = 0;
                    // On the first pass with n reaching win the baseline is 0, since the lookup
                    // only happens once n >= win before the increment.
                    if (n >= win) {
                        yaw_win = (double)yaw.get(n - win);
                        pitch_win = (double)pitch.get(n - win);
                    }
                    n++;

                    if (n >= win) {
                        double yaw_rate = (yaw_sum - yaw_win) / win;
                        double pitch_rate = (pitch_sum - pitch_win) / win;

                        yawMax = Math.max(yawMax, yaw_rate);
                        yawMin = Math.min(yawMin, yaw_rate);
                        pitchMax = Math.max(pitchMax, pitch_rate);
                        pitchMin = Math.min(pitchMin, pitch_rate);
                    }
                    prev_yaw = last_yaw;
                    prev_pitch = last_pitch;
                }

                // Infinite bounds remain if fewer than 10 motions were read, giving a NaN range
                // that fails the threshold test.
                double yawRange = yawMax - yawMin;
                double pitchRange = pitchMax - pitchMin;
                double gyro_range = Math.max(yawRange, pitchRange);
                final double GYRO_RANGE_THRESHOLD = 28.5;
                // The phone counts as in hand when yaw or pitch rate swings by at least 28.5 units
                // between its extremes.
                boolean phoneinhand = gyro_range >= GYRO_RANGE_THRESHOLD;

                final double MIN_DELTA_THETA = 0.1;
                final double MAX_DELTA_THETA = 0.69;
                final double MIN_SPIKE_DELTA = 0.94;
                // Since && binds tighter than ||, the window is ruled out when spike change is at
                // least 0.94, or when angle change is at least 0.69 while the mean angle is below
                // 0.1.
                boolean rule_out1 = window.stats.meanSpikeChange >= MIN_SPIKE_DELTA
                        || !(window.stats.meanAngleChange < MAX_DELTA_THETA)
                        && !(window.stats.meanAngle >= MIN_DELTA_THETA);

                double mean = 0, sqr = 0;
                double mean2 = 0, sqr2 = 0;
                double mean3 = 0, sqr3 = 0;
                ArrayList dataX = new ArrayList(), dataY = new ArrayList(), dataZ = new ArrayList();

                // A fresh iterator is needed because the first pass consumed the previous one.
                motions = new EventIterator<>(dataStore, Motion.class, segment.start - motionBuffer, segment.end);
                // rule out windows with strong rotation on any gyroscope axis
                boolean rule_out2 = true;
                // rule_out2 stays true, rejecting the window, when there are no motions, or when
                // the window lasts more than 203000 ms and more than one motion is stored.
                if ((segment.end - segment.start <= 203000 || motions.size() <= 1) && motions.hasNext()) {
                    n = 0;
                    while (motions.hasNext()) {
                        Motion motion = motions.next();

                        // Only motions inside the window feed the sums, the lists and the counter n.
                        if (motion.timestamp >= segment.start && motion.timestamp <= segment.end) {
                            n++;
                            dataX.add(motion.gyroscopeX);
                            dataY.add(motion.gyroscopeY);
                            dataZ.add(motion.gyroscopeZ);

                            double x = motion.gyroscopeX;
                            double y = motion.gyroscopeY;
                            double z = motion.gyroscopeZ;

                            mean += x;
                            mean2 += y;
                            mean3 += z;

                            sqr += x * x;
                            sqr2 += y * y;
                            sqr3 += z * z;
                        }
                    }

                    // Same sum-of-squares sample deviation as stdDev, over only the motions inside
                    // the window.
                    double stdx = Math.sqrt((sqr - mean * mean / n) / (n - 1));
                    double stdy = Math.sqrt((sqr2 - mean2 * mean2 / n) / (n - 1));
                    double stdz = Math.sqrt((sqr3 - mean3 * mean3 / n) / (n - 1));
                    rule_out2 = stdx > 1.32 || stdy > 1.75 || stdz > 1.36;
                    if (!rule_out2) {

                        // percentile90 sorts these lists in place; they are not reused afterwards.
                        double p_stdx = percentile90(dataX);
                        double p_stdy = percentile90(dataY);
                        double p_stdz = percentile90(dataZ);
                        rule_out2 = p_stdx > 1.85 || p_stdy > 1.85 || p_stdz > 1.85;
                    }
                }

                // Only windows that show hand movement and pass both rule-out tests are split into
                // moving stretches.
                if (phoneinhand && !rule_out1 && !rule_out2) {
                    // search for the segments where car is moving during
                    // this phone use event
                    long startTime = segment.start;
                    long segmentEnd = segment.end;
                    long segment_startTime = segment.start;

                    // good_segment is the stretch now moving above 5; last_poor_segment is a
                    // stretch that stopped and can be resumed if speed returns within 15 s.
                    boolean first = true;
                    Segment good_segment = null, last_poor_segment = null;
                    for (Iterator iterator = this.dataStore.getDataPoints(GPS.class, startTime, segmentEnd, -1).iterator(); iterator.hasNext();) {
                        GPS gps = (GPS) iterator.next();
                        if (gps.rawSpeed > 5) {
                            if (good_segment == null && last_poor_segment == null) {
                                // start a new segment
                                good_segment = new Segment();
                                good_segment.start = gps.timestamp;
                                good_segment.startLocation = gps;

                                // if this is the first location update, assume the car started moving
                                // from the start of the phone use event
                                if (first) good_segment.start = segment_startTime;

                            } else if (good_segment == null) {
                                // we don't have a good segment, but have a pending segment which has just
                                // ended.

                                if (gps.timestamp - last_poor_segment.end > 15 * 1000) {
                                    // the pending segment is too long ago to be part of the same event.
                                    // register that segment, and start a new one
                                    addSegment(last_poor_segment);
                                    // A new stretch is started here and then promoted to
                                    // good_segment just below.
                                    last_poor_segment = new Segment();
                                    last_poor_segment.start = gps.timestamp;
                                    last_poor_segment.startLocation = gps;
                                }

                                // continue the pending segment as the current one
                                good_segment = last_poor_segment;
                                last_poor_segment = null;

                            }
                            // setting the end of the segment
                            good_segment.end = gps.timestamp;
                            good_segment.endLocation = gps;
                        } else {
                            if (good_segment != null) {
                                // end of a good segment
                                last_poor_segment = good_segment;
                                good_segment = null;
                            } else if (last_poor_segment != null) {
                                // we're waiting to see if we need to stitch this poor event to a good one
                                if (gps.timestamp - last_poor_segment.end > 15 * 1000) {
                                    // the poor event is too far away from the good one. Add it and reset
                                    addSegment(last_poor_segment);
                                    last_poor_segment = null;
                                }
                            }
                        }

                        // Any GPS point, slow or fast, ends the first-point case.
                        first = false;
                    }

                    if (good_segment != null) {
                        // still moving at the end of the window: close the segment there
                        good_segment.end = segment.end;
                    } else {
                        // otherwise use the segment that is still pending
                        good_segment = last_poor_segment;
                    }

                    // add a potentially incomplete segment, as no more data will follow
                    addSegment(good_segment);
                }
            }

            // Register the phone use segments that we detected

            for (Segment segment : (ArrayList<Segment>) phoneUseSegments) {
                // Each accepted segment becomes one PhoneUse event spanning its start and end
                // times with its GPS start and end locations.
                Event e = new Event.Builder(InternalEventType.PhoneUse, "sdk_phoneuse_v1", segment.start, active)
                        .setTimestampEnd(segment.end)
                        .setStartLocation(segment.startLocation.latitude, segment.startLocation.longitude)
                        .setEndLocation(segment.endLocation.latitude, segment.endLocation.longitude)
                        .build();
                emit(e);
            }
        }
    }

    /**
     * Keeps only non-null segments longer than 3000 ms; shorter stretches are dropped.
     */
    private void addSegment(Segment segment) {
        if (segment != null && segment.end - segment.start > 3000) {
            phoneUseSegments.add(segment);
        }
    }

    /**
     * Sorts the list in place and returns the element at floor(size * 0.9); for 10 values that is
     * index 9, the largest.
     */
    private double percentile90(List values) {
        Collections.sort(values);
        return (double) values.get ((int) Math.floor (values.size() * 90.0 / 100.0));
    }
}
