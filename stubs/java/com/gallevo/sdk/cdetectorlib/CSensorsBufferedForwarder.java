package com.gallevo.sdk.cdetectorlib;

/**
 * Stand-in for the native detector library's buffered sample forwarder (SWIG class, library not
 * available): hands batches of 3, 6 or 10 samples to the processor in order; a slot with
 * timestamp -1 is empty.
 */
public class CSensorsBufferedForwarder {
    private final CTripProcessor processor;

    public CSensorsBufferedForwarder(CTripProcessor processor) {
        this.processor = processor;
    }

    public void forward(boolean isMotion0, long timestamp0, double x0, double y0, double z0,
            boolean isMotion1, long timestamp1, double x1, double y1, double z1,
            boolean isMotion2, long timestamp2, double x2, double y2, double z2) {
        processor.onSample(isMotion0, timestamp0, x0, y0, z0);
        processor.onSample(isMotion1, timestamp1, x1, y1, z1);
        processor.onSample(isMotion2, timestamp2, x2, y2, z2);
    }

    public void forward(boolean isMotion0, long timestamp0, double x0, double y0, double z0,
            boolean isMotion1, long timestamp1, double x1, double y1, double z1,
            boolean isMotion2, long timestamp2, double x2, double y2, double z2,
            boolean isMotion3, long timestamp3, double x3, double y3, double z3,
            boolean isMotion4, long timestamp4, double x4, double y4, double z4,
            boolean isMotion5, long timestamp5, double x5, double y5, double z5) {
        processor.onSample(isMotion0, timestamp0, x0, y0, z0);
        processor.onSample(isMotion1, timestamp1, x1, y1, z1);
        processor.onSample(isMotion2, timestamp2, x2, y2, z2);
        processor.onSample(isMotion3, timestamp3, x3, y3, z3);
        processor.onSample(isMotion4, timestamp4, x4, y4, z4);
        processor.onSample(isMotion5, timestamp5, x5, y5, z5);
    }

    public void forward(boolean isMotion0, long timestamp0, double x0, double y0, double z0,
            boolean isMotion1, long timestamp1, double x1, double y1, double z1,
            boolean isMotion2, long timestamp2, double x2, double y2, double z2,
            boolean isMotion3, long timestamp3, double x3, double y3, double z3,
            boolean isMotion4, long timestamp4, double x4, double y4, double z4,
            boolean isMotion5, long timestamp5, double x5, double y5, double z5,
            boolean isMotion6, long timestamp6, double x6, double y6, double z6,
            boolean isMotion7, long timestamp7, double x7, double y7, double z7,
            boolean isMotion8, long timestamp8, double x8, double y8, double z8,
            boolean isMotion9, long timestamp9, double x9, double y9, double z9) {
        processor.onSample(isMotion0, timestamp0, x0, y0, z0);
        processor.onSample(isMotion1, timestamp1, x1, y1, z1);
        processor.onSample(isMotion2, timestamp2, x2, y2, z2);
        processor.onSample(isMotion3, timestamp3, x3, y3, z3);
        processor.onSample(isMotion4, timestamp4, x4, y4, z4);
        processor.onSample(isMotion5, timestamp5, x5, y5, z5);
        processor.onSample(isMotion6, timestamp6, x6, y6, z6);
        processor.onSample(isMotion7, timestamp7, x7, y7, z7);
        processor.onSample(isMotion8, timestamp8, x8, y8, z8);
        processor.onSample(isMotion9, timestamp9, x9, y9, z9);
    }
}
