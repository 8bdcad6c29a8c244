package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

/** Stand-in for Google Places' place lookup answer (not served). */
public abstract class FetchPlaceResponse {
    public abstract Place getPlace();
}
