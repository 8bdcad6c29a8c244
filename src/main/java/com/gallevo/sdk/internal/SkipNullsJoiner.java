package com.gallevo.sdk.internal;

/**
 * The joiner Joiner.skipNulls returns: a null part adds nothing instead of failing, other parts
 * are converted by the joiner it was made from.
 */
final class SkipNullsJoiner extends Joiner {
    private final Joiner joiner;

    SkipNullsJoiner(Joiner prototype, Joiner joiner) {
        super(prototype);
        this.joiner = joiner;
    }

    @Override
    CharSequence toCharSequence(Object part) {
        return part == null ? "" : joiner.toCharSequence(part);
    }
}
