package com.gallevo.sdk.internal;

import com.gallevo.sdk.cdetectorlib.CGps;
import com.gallevo.sdk.cdetectorlib.CMotion;
import com.gallevo.sdk.cdetectorlib.CSensorsBufferedForwarder;
import com.gallevo.sdk.cdetectorlib.CTripProcessor;

/**
 * Buffers sensor samples and forwards them to the trip processor in batches.
 * Any other callback first flushes the buffered samples.
 */
public final class TripSensorBuffer {
    private final CTripProcessor processor;
    private final CSensorsBufferedForwarder forwarder;
    private final SampleBuffer sampleBuffer;

    public TripSensorBuffer(CTripProcessor processor) {
        this.sampleBuffer = new SampleBuffer();
        this.processor = processor;
        this.forwarder = new CSensorsBufferedForwarder(processor);
    }

    /**
     * Flushes buffered samples, then forwards the GPS update to the processor.
     **/
    public void onGps(CGps gps) {
        // Buffered samples must reach the processor before this update so it sees events in
        // arrival order.
        flush();
        processor.process(gps);
    }

    public void addOrientationSample(long timeStamp, double roll, double pitch, double yaw) {
        // The false flag marks an orientation sample; it shares the x, y, z slots with motion
        // samples as roll, pitch and yaw.
        sampleBuffer.add(false, timeStamp, roll, pitch, yaw);
        // Flushing at capacity keeps the count at 10 or below, so the next add never writes past
        // the arrays.
        if(sampleBuffer.isFull()) {
            flush();
        }
    }

    /**
     * Flushes buffered samples, then forwards the motion update to the processor.
     **/
    public void onMotion(CMotion motion) {
        flush();
        processor.process(motion);
    }

    public void addMotionSample(long timeStamp, double x, double y, double z) {
        sampleBuffer.add(true, timeStamp, x, y, z);
        if(sampleBuffer.isFull()) {
            flush();
        }
    }

    /**
     * Flushes first so the pressure update follows every sample added before it.
     */
    public void onPressure(long timeStamp, double pressure) {
        flush();
        processor.process(timeStamp, pressure);
    }

    public void onStateChange(long timeStamp, boolean isCarParkedFromCar, boolean isCarParkedFromUser,
            boolean isDriverActive, boolean isDriverDriving) {
        flush();
        processor.process(timeStamp, isCarParkedFromCar, isCarParkedFromUser, isDriverActive,
            isDriverDriving);
    }

    /**
     * Forwards the entire buffer and clears it.
     **/
    public void flush() {
        // An empty buffer makes no forward call at all.
        if (sampleBuffer.isEmpty()) {
            // No samples to flush.
            return;
        }

        // Picks the smallest of three fixed forward overloads: 3, 6 or 10 slots. Slots past the
        // count hold data from earlier batches, and their timestamps stay at -1 after clear(). For
        // example, with 4 samples the 6-slot call sends slots 4 and 5 with timestamp -1.
        final int size = sampleBuffer.size();
        if (size <= 3) {
            forwarder.forward(sampleBuffer.isMotion[0], sampleBuffer.timestamps[0],
                sampleBuffer.xValues[0], sampleBuffer.yValues[0], sampleBuffer.zValues[0],
                sampleBuffer.isMotion[1], sampleBuffer.timestamps[1], sampleBuffer.xValues[1],
                sampleBuffer.yValues[1], sampleBuffer.zValues[1], sampleBuffer.isMotion[2],
                sampleBuffer.timestamps[2], sampleBuffer.xValues[2], sampleBuffer.yValues[2],
                sampleBuffer.zValues[2]);
        } else if (size <= 6) {
            forwarder.forward(sampleBuffer.isMotion[0], sampleBuffer.timestamps[0],
                sampleBuffer.xValues[0], sampleBuffer.yValues[0], sampleBuffer.zValues[0],
                sampleBuffer.isMotion[1], sampleBuffer.timestamps[1], sampleBuffer.xValues[1],
                sampleBuffer.yValues[1], sampleBuffer.zValues[1], sampleBuffer.isMotion[2],
                sampleBuffer.timestamps[2], sampleBuffer.xValues[2], sampleBuffer.yValues[2],
                sampleBuffer.zValues[2],
                sampleBuffer.isMotion[3], sampleBuffer.timestamps[3], sampleBuffer.xValues[3],
                sampleBuffer.yValues[3], sampleBuffer.zValues[3],
                sampleBuffer.isMotion[4], sampleBuffer.timestamps[4], sampleBuffer.xValues[4],
                sampleBuffer.yValues[4], sampleBuffer.zValues[4],
                sampleBuffer.isMotion[5], sampleBuffer.timestamps[5], sampleBuffer.xValues[5],
                sampleBuffer.yValues[5], sampleBuffer.zValues[5]);
        } else {
            // Covers sizes 7 to 10; isFull() flushes at 10, so no larger size reaches here.
            forwarder.forward(sampleBuffer.isMotion[0], sampleBuffer.timestamps[0],
                sampleBuffer.xValues[0], sampleBuffer.yValues[0], sampleBuffer.zValues[0],
                sampleBuffer.isMotion[1], sampleBuffer.timestamps[1], sampleBuffer.xValues[1],
                sampleBuffer.yValues[1], sampleBuffer.zValues[1],
                sampleBuffer.isMotion[2], sampleBuffer.timestamps[2], sampleBuffer.xValues[2],
                sampleBuffer.yValues[2], sampleBuffer.zValues[2],
                sampleBuffer.isMotion[3], sampleBuffer.timestamps[3], sampleBuffer.xValues[3],
                sampleBuffer.yValues[3], sampleBuffer.zValues[3],
                sampleBuffer.isMotion[4], sampleBuffer.timestamps[4], sampleBuffer.xValues[4],
                sampleBuffer.yValues[4], sampleBuffer.zValues[4],
                sampleBuffer.isMotion[5], sampleBuffer.timestamps[5], sampleBuffer.xValues[5],
                sampleBuffer.yValues[5], sampleBuffer.zValues[5],
                sampleBuffer.isMotion[6], sampleBuffer.timestamps[6], sampleBuffer.xValues[6],
                sampleBuffer.yValues[6], sampleBuffer.zValues[6],
                sampleBuffer.isMotion[7], sampleBuffer.timestamps[7], sampleBuffer.xValues[7],
                sampleBuffer.yValues[7], sampleBuffer.zValues[7],
                sampleBuffer.isMotion[8], sampleBuffer.timestamps[8], sampleBuffer.xValues[8],
                sampleBuffer.yValues[8], sampleBuffer.zValues[8],
                sampleBuffer.isMotion[9], sampleBuffer.timestamps[9], sampleBuffer.xValues[9],
                sampleBuffer.yValues[9], sampleBuffer.zValues[9]);
        }

        // Clearing after forwarding resets the count and marks every slot's timestamp as -1 for
        // the next batch.
        sampleBuffer.clear();
    }

    /**
     * Fixed-size parallel arrays: index i across all five arrays forms one sample, and only the
     * first count indices are current.
     */
    private static final class SampleBuffer {
        /**
         * Current number of samples in this buffer.
         */
        private int count;
        /**
         * Size of this buffer.
         */
        public static final int capacity = 10;

        /**
         * Sample kind flag for each sample in this buffer (true for motion samples).
         */
        public final boolean[] isMotion;

        /**
         * Timestamp for each sample in this buffer.
         */
        public final long[] timestamps;

        /**
         * X value for each sample in this buffer.
         */
        public final double[] xValues;

        /**
         * Y value for each sample in this buffer.
         */
        public final double[] yValues;

        /**
         * Z value for each sample in this buffer.
         */
        public final double[] zValues;

        /**
         * Creates a sample buffer.
         */
        public SampleBuffer() {
            this.isMotion = new boolean[capacity];
            this.timestamps = new long[capacity];
            this.xValues = new double[capacity];
            this.yValues = new double[capacity];
            this.zValues = new double[capacity];
            this.count = 0;
            // Sets every timestamp to -1 from the start, so unused slots passed to forward match
            // those left after a flush.
            clear();
        }

        /**
         * Adds the given sample into this buffer.
         */
        public void add(
                boolean isMotion, long timestamp, double xValue, double yValue, double zValue) {
            // Does not check capacity; callers must flush once isFull() is true before adding
            // again.
            this.isMotion[count] = isMotion;
            this.timestamps[count] = timestamp;
            this.xValues[count] = xValue;
            this.yValues[count] = yValue;
            this.zValues[count] = zValue;
            ++this.count;
        }

        /**
         * Returns the current number of samples in this buffer.
         */
        public int size() {
            return count;
        }

        public boolean isEmpty() {
            return (count == 0);
        }

        public boolean isFull() {
            return (count == capacity);
        }

        /**
         * Clears this buffer.
         */
        public void clear() {
            // Only the timestamps are reset; flags and x, y, z values stay from the last batch.
            count = 0;
            for (int i = 0; i < capacity; ++i) {
                timestamps[i] = -1;
            }
        }
    }
}
