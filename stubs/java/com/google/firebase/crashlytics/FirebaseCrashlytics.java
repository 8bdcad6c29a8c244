package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for Firebase Crashlytics (not served): keeps the breadcrumbs and exceptions it is given, in order. */
public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final List<String> logs = Collections.synchronizedList(new ArrayList<>());

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        logs.add(message);
    }

    public void recordException(Throwable throwable) {
        // Null becomes "null"; Crashlytics ignores null.
        logs.add(String.valueOf(throwable));
    }
}
