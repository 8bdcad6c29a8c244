package com.google.firebase.remoteconfig;

/** Stand-in for Firebase Remote Config's settings (not served). */
public final class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static final class Builder {
        private long minimumFetchIntervalInSeconds = 12 * 60 * 60;

        public long getMinimumFetchIntervalInSeconds() {
            return minimumFetchIntervalInSeconds;
        }

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            // Drops the interval, which Firebase's settings keep.
            return new FirebaseRemoteConfigSettings();
        }
    }
}
