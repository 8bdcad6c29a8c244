package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.StarRatingLevel;

/**
 * Scores and star ratings of an analyzed drive, per event type, and its overall score.
 */
public class TripInsight extends DataPoint {
    public static final Creator<TripInsight> CREATOR = new DataPointCreator<>(TripInsight.class);

    public double rapidAccelerationScore;
    public StarRatingLevel rapidAccelerationRating;
    public double hardBrakeScore;
    public StarRatingLevel hardBrakeRating;
    public double hardTurnScore;
    public StarRatingLevel hardTurnRating;
    public double overSpeedingScore;
    public StarRatingLevel overSpeedingRating;
    public double phoneUseScore;
    public StarRatingLevel phoneUseRating;
    /** 0 to 1; -1 when not scored. */
    public double gallevoScore = -1;

    /**
     * Left unscored: gallevoScore stays -1, the other scores 0 and the ratings null.
     */
    public TripInsight() {
    }

    /**
     * Arguments run score then rating for each event type, in field order, then gallevoScore and
     * timestamp; swapping two doubles compiles without complaint.
     */
    public TripInsight(double rapidAccelerationScore, StarRatingLevel rapidAccelerationRating, double hardBrakeScore, StarRatingLevel hardBrakeRating, double hardTurnScore, StarRatingLevel hardTurnRating, double overSpeedingScore, StarRatingLevel overSpeedingRating, double phoneUseScore, StarRatingLevel phoneUseRating, double gallevoScore, long timestamp) {
        this.rapidAccelerationScore = rapidAccelerationScore;
        this.rapidAccelerationRating = rapidAccelerationRating;
        this.hardBrakeScore = hardBrakeScore;
        this.hardBrakeRating = hardBrakeRating;
        this.hardTurnScore = hardTurnScore;
        this.hardTurnRating = hardTurnRating;
        this.overSpeedingScore = overSpeedingScore;
        this.overSpeedingRating = overSpeedingRating;
        this.phoneUseScore = phoneUseScore;
        this.phoneUseRating = phoneUseRating;
        this.gallevoScore = gallevoScore;
        this.timestamp = timestamp;
    }

    /**
     * Shows the overall score and the ratings in field order, slash-separated; the per-type scores
     * are left out.
     */
    @Override
    public String toString() {
        return "TripInsight{score=" + gallevoScore + ", ratings=" + rapidAccelerationRating + "/" + hardBrakeRating
                + "/" + hardTurnRating + "/" + overSpeedingRating + "/" + phoneUseRating + "}";
    }

    /**
     * A fixed 96 for every insight.
     */
    @Override
    public int uploadSizeBytes() {
        return 8 + 88;
    }
}
