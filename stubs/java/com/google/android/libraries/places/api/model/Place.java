package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for Google Places' place (not served): its coordinates. The stand-in client finds none. */
public abstract class Place {
    public enum Field {
        LAT_LNG
    }

    public abstract LatLng getLatLng();
}
