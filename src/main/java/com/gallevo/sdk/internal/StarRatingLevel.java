package com.gallevo.sdk.internal;

/**
 * Star rating stored with a trip insight.
 */
public enum StarRatingLevel implements ValueEnum {
    NA(-1),
    ONE(1),
    TWO(2),
    THREE(3),
    FOUR(4),
    FIVE(5);

    public final int value;

    StarRatingLevel(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * @return the constant with this value, or null if there is none
     */
    public static StarRatingLevel findByValue(int value) {
        for (StarRatingLevel item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
