/*
 * Process-wide singleton that loads the "zdcd" native library. It uses ReLinker, with its log
 * routed to the SDK logger, when an application context is known, and falls back to
 * System.loadLibrary otherwise. A load failure is logged and then rethrown to the caller.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;

public final class JniLoader {
    public static final JniLoader INSTANCE = new JniLoader();
    private Context appContext;

    private JniLoader() {
    }

    public static void load(Context context) {
        INSTANCE.loadLibraries(context);
    }

    public final void loadLibraries(Context context) {
        if (context != null) {
            // Only the first non-null context is kept, as its application context. Contexts passed
            // on later calls are ignored.
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
        }
        String[] paths = {"zdcd"};
        // Loads are serialized on the singleton, so concurrent callers do not load at the same
        // time.
        synchronized (this) {
            try {
                if (appContext != null) {
                    ReLinker.log(new JniLoaderLogger()).loadLibrary(appContext, paths[0]);
                } else {
                    System.loadLibrary(paths[0]);
                }
            } catch (UnsatisfiedLinkError e) {
                GallevoLogger.error("JniLoader", "loadLibraries", "Native code library failed to load.\n %s: " + e.getMessage());
                // Rethrowing lets the caller see that native code is unavailable rather than
                // failing later.
                throw e;
            }
        }
    }
}
