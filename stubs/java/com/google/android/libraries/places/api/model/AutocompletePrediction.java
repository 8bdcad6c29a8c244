package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

/** Stand-in for Google Places' autocomplete prediction (not served). */
public final class AutocompletePrediction {
    private final String placeId;
    private final String fullText;
    private final String primaryText;

    public AutocompletePrediction(String placeId, String fullText, String primaryText) {
        this.placeId = placeId;
        this.fullText = fullText;
        this.primaryText = primaryText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        return new SpannableString(fullText);
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return new SpannableString(primaryText);
    }
}
