package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

/** Stand-in for Google Places' place lookup answer (not served). The stand-in client gives none. */
public abstract class FetchPlaceResponse {
    public abstract Place getPlace();
}
