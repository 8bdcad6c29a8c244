package com.gallevo.sdk;

/**
 * Describes the mock accident that {@link Gallevo#triggerMockAccident} reports during a drive.
 * When the app handles multiple accident callbacks, a potential accident is reported first and
 * the final one {@link #delayBetweenCallbacksSeconds} later.
 */
public class GallevoMockAccidentConfiguration {
    public GallevoAccidentConfidence potentialCallbackConfidence = GallevoAccidentConfidence.LOW;
    /** -1 derives the number from the confidence. */
    public int potentialCallbackConfidenceNumber = -1;
    public GallevoAccidentConfidence finalCallbackConfidence = GallevoAccidentConfidence.HIGH;
    /** -1 derives the number from the confidence. */
    public int finalCallbackConfidenceNumber = -1;
    /**
     * Used only when the app handles multiple accident callbacks: the wait between the potential
     * and the final callback.
     */
    public long delayBetweenCallbacksSeconds = 5;
    public GallevoVehicleType vehicleType = GallevoVehicleType.CAR;
    public GallevoCollisionSeverity collisionSeverity = GallevoCollisionSeverity.UNKNOWN;
    public GallevoDirectionOfImpact directionOfImpact = GallevoDirectionOfImpact.UNKNOWN;

    /**
     * Same as assigning the public field; the value is not checked.
     */
    public void setFinalCallbackConfidence(GallevoAccidentConfidence finalCallbackConfidence) {
        this.finalCallbackConfidence = finalCallbackConfidence;
    }

    @Override
    public String toString() {
        return "GallevoMockAccidentConfiguration{potential=" + potentialCallbackConfidence + "/"
                + potentialCallbackConfidenceNumber + ", final=" + finalCallbackConfidence + "/"
                + finalCallbackConfidenceNumber + ", delay=" + delayBetweenCallbacksSeconds + "s, "
                + vehicleType + ", " + collisionSeverity + ", " + directionOfImpact + "}";
    }
}
