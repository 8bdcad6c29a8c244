package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.TypeFilter;

/** Stand-in for Google Places' autocomplete request (not served): the stand-in client reads none of it. */
public final class FindAutocompletePredictionsRequest {
    private FindAutocompletePredictionsRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setQuery(String query) {
            return this;
        }

        public Builder setTypeFilter(TypeFilter typeFilter) {
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest();
        }
    }
}
