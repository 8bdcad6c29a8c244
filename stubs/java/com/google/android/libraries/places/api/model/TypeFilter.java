package com.google.android.libraries.places.api.model;

/** Stand-in for Google Places' type filter (not served). */
public enum TypeFilter {
    ADDRESS
}
