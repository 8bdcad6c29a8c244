package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.GallevoOperationResult;

/**
 * Operation task that calls the teardownImpl method of the SDK instance for the given context
 * from a message to the operation handler.
 */
final class TeardownOperation extends GallevoImpl2.OperationTask {

    final Context context;

    /**
     * Passes null to the base task; the context is kept only so execute can find the instance.
     */
    TeardownOperation(Context context) {
        super(null);
        this.context = context;
    }

    @Override
    public final GallevoOperationResult execute() {
        // With no live instance there is nothing to tear down, and the operation reports success.
        GallevoImpl2 impl = GallevoImpl2.getInstance(context);

        String functionNamePrefix = "GallevoImpl$2";
        GallevoLogger.log(functionNamePrefix, "doOnHandler",
                "Gallevo: Calling teardown as external message on handler");
        GallevoOperationResult result;
        if (impl != null) {
            result = impl.teardownImpl(context.getApplicationContext());
        } else {
            result = GallevoOperationResult.createSuccess();
        }
        return result;
    }
}
