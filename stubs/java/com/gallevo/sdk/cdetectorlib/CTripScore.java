package com.gallevo.sdk.cdetectorlib;

import com.gallevo.sdk.internal.SwigEnum;

/**
 * Stand-in for the native detector library's trip score (SWIG class, library not available): an
 * overall score and four detector-group scores, each 0 to 100 with a star rating, and the number
 * of events scored.
 */
public class CTripScore {
    private final double[] scores;
    private final SwigEnum[] ratings;
    private final double eventCount;

    CTripScore(double[] scores, SwigEnum[] ratings, double eventCount) {
        this.scores = scores;
        this.ratings = ratings;
        this.eventCount = eventCount;
    }

    /** Overall score and rating. */
    public double j() {
        return scores[0];
    }

    public SwigEnum i() {
        return ratings[0];
    }

    /** Scores and ratings of the first to fourth detector groups. */
    public double b() {
        return scores[1];
    }

    public SwigEnum a() {
        return ratings[1];
    }

    public double d() {
        return scores[2];
    }

    public SwigEnum c() {
        return ratings[2];
    }

    public double h() {
        return scores[3];
    }

    public SwigEnum g() {
        return ratings[3];
    }

    public double f() {
        return scores[4];
    }

    public SwigEnum e() {
        return ratings[4];
    }

    /** Number of events scored. */
    public double k() {
        return eventCount;
    }
}
