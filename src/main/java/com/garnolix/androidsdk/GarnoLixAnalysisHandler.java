package com.garnolix.androidsdk;

/**
 * Callbacks an analysis run reports through; NoOpAnalysisHandler gives an empty default for each.
 */
public interface GarnoLixAnalysisHandler {
    void onAnalysisStarted();
    void onAnalysisProgress(float progress, int step);
    void onAnalysisComplete(boolean success);

    void onDataPersisted();

    //Errors
    void onErrorInvalidApiKey();
    void onErrorNoInternetConnection();
    void onErrorAnalysisAlreadyRunning();
    void onErrorNoWifi();
    void onWarningBatterySaverOn();
    /**
     * The boolean answers of these two are handed back to the caller that raised them; the no-op
     * handler always returns false.
     */
    boolean onMissingLocationPermission();
    boolean onLocationServicesDisabled();

    /**
     * Implementation whose methods do nothing; subclass it to override only the events you need.
     */
    public static class NoOpAnalysisHandler implements GarnoLixAnalysisHandler {
        @Override
        public void onAnalysisStarted() {

        }

        @Override
        public void onAnalysisProgress(float progress, int step) {

        }

        @Override
        public void onAnalysisComplete(boolean success) {

        }

        @Override
        public void onDataPersisted() {

        }

        @Override
        public void onErrorInvalidApiKey() {

        }

        @Override
        public void onErrorNoInternetConnection() {

        }

        @Override
        public void onErrorAnalysisAlreadyRunning() {

        }

        @Override
        public void onErrorNoWifi() {

        }

        @Override
        public void onWarningBatterySaverOn() {

        }

        @Override
        public boolean onMissingLocationPermission() {
            return false;
        }

        @Override
        public boolean onLocationServicesDisabled() {
            return false;
        }
    }
}
