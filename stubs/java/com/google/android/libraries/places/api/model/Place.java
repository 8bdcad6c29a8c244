package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for Google Places' place (not served): its coordinates, as the stand-in client finds them. */
public abstract class Place {
    public enum Field {
        LAT_LNG
    }

    public abstract LatLng getLatLng();
}
