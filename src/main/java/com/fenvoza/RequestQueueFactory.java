package com.fenvoza;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Builds the SDK's Volley request queues (cache in the app's cache folder, HttpURLConnection
 * stack), each with its own dispatcher threads.
 */
public final class RequestQueueFactory {
    public static RequestQueue getRequestQueue(Context context) {
        return create(context);
    }

    public static RequestQueue create(Context context) {
        return newRequestQueue(context, new HurlStack());
    }

    public static RequestQueue newRequestQueue(Context context, BaseHttpStack stack) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "garnolix-volley");
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(stack));
        queue.start();
        return queue;
    }
}
