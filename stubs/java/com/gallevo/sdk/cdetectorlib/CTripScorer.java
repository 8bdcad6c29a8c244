package com.gallevo.sdk.cdetectorlib;

import com.gallevo.sdk.internal.LogLevel;
import com.gallevo.sdk.internal.SwigEnum;

/**
 * Stand-in for the native detector library's trip scorer (SWIG class, library not available):
 * a score starts at 100 and loses 20 points per event per 10 km driven (at least 1 km is
 * counted), and maps to one to five stars in steps of 20; without any distance the ratings are
 * NA. The overall score counts every event, the group scores the events of the first four
 * detectors in the list.
 */
public class CTripScorer {
    /** Stand-in for the scorer's settings. */
    public static class Config {
        CLoggerConfig loggerConfig;

        /** Sets the logger. */
        public void a(CLoggerConfig loggerConfig) {
            this.loggerConfig = loggerConfig;
        }
    }

    private final Config config;

    public CTripScorer(Config config) {
        this.config = config;
    }

    /** Scores the trip from its summary and the events of its detectors. */
    public CTripScore a(CTripInfo trip, CEventDataList events) {
        double[] scores = new double[5];
        SwigEnum[] ratings = new SwigEnum[5];
        int total = 0;
        for (int group = 1; group < 5; group++) {
            int count = group - 1 < events.items.size() ? events.items.get(group - 1).b().size() : 0;
            scores[group] = score(count, trip.distanceMeters);
            ratings[group] = rating(scores[group], trip.distanceMeters);
        }
        for (CEventData data : events.items) {
            total += data.b().size();
        }
        scores[0] = score(total, trip.distanceMeters);
        ratings[0] = rating(scores[0], trip.distanceMeters);
        if (config.loggerConfig != null) {
            config.loggerConfig.log(LogLevel.LOGLEVEL_INFO, "score " + scores[0] + " for " + total + " events");
        }
        return new CTripScore(scores, ratings, total);
    }

    private static double score(int events, double distanceMeters) {
        double tenKm = Math.max(distanceMeters, 1000) / 10_000;
        return Math.max(0, 100 - 20 * events / tenKm);
    }

    private static SwigEnum rating(double score, double distanceMeters) {
        if (distanceMeters <= 0) {
            return SwigEnum.NA;
        }
        return SwigEnum.values()[Math.max(1, (int) Math.ceil(score / 20))];
    }
}
