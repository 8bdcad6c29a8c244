package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.TypeFilter;

/** Stand-in for Google Places' autocomplete request (not served): the query the stand-in client searches for. */
public final class FindAutocompletePredictionsRequest {
    private final String query;

    private FindAutocompletePredictionsRequest(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String query = "";

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        /**
         * Type filter is dropped here; Places restricts results by it.
         */
        public Builder setTypeFilter(TypeFilter typeFilter) {
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(query);
        }
    }
}
