package com.gallevo.sdk.cdetectorlib;

import com.gallevo.sdk.internal.DriverType;
import com.gallevo.sdk.internal.EvaluatorResultCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the native driver/passenger evaluator (SWIG class, library not available): reads
 * the trip features the detector computed and calls a trip the driver's when the phone spent
 * most of the moving time mounted, a passenger's otherwise; features that do not parse, or a
 * trip without duration, are an error.
 */
public class CDvpPopulationEvaluator {
    /** Stand-in for the evaluator's result. */
    public static class Output {
        private final EvaluatorResultCode resultCode;
        private final DriverType driverType;

        Output(EvaluatorResultCode resultCode, DriverType driverType) {
            this.resultCode = resultCode;
            this.driverType = driverType;
        }

        public EvaluatorResultCode getResultCode() {
            return resultCode;
        }

        public DriverType getDriverType() {
            return driverType;
        }
    }

    private final CDvpPopulationEvaluatorConfig config;

    public CDvpPopulationEvaluator(CDvpPopulationEvaluatorConfig config) {
        this.config = config;
    }

    public Output evaluate(String features, double tripDurationSeconds) {
        if (features == null || tripDurationSeconds <= 0) {
            return new Output(EvaluatorResultCode.ERROR, DriverType.UNKNOWN);
        }
        try {
            double mountFraction = new JSONObject(features).getDouble("mount_fraction");
            return new Output(EvaluatorResultCode.OK,
                    mountFraction >= 0.5 ? DriverType.DRIVER : DriverType.PASSENGER);
        } catch (JSONException e) {
            return new Output(EvaluatorResultCode.ERROR, DriverType.UNKNOWN);
        }
    }
}
