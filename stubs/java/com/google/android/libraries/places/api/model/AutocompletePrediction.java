package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

/** Stand-in for Google Places' autocomplete prediction (not served), as the stand-in client makes them. */
public abstract class AutocompletePrediction {
    public abstract String getPlaceId();

    public abstract SpannableString getFullText(CharacterStyle matchStyle);

    public abstract SpannableString getPrimaryText(CharacterStyle matchStyle);
}
