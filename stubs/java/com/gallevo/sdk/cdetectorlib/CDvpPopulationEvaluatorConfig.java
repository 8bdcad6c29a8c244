package com.gallevo.sdk.cdetectorlib;

/**
 * Stand-in for the settings of the native driver/passenger evaluator (SWIG class, library not
 * available).
 */
public class CDvpPopulationEvaluatorConfig {
    final String timezone;

    public CDvpPopulationEvaluatorConfig(String timezone) {
        this.timezone = timezone;
    }
}
