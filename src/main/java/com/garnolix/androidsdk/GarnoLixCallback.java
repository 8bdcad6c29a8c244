package com.garnolix.androidsdk;

import android.os.Handler;
import android.os.Looper;

import com.fenvoza.CallbackDelivery;

/**
 * Base for one-shot results; postResponse delivers onResponse on the thread of the given Handler.
 */
public abstract class GarnoLixCallback<T>
{
    public abstract void onResponse(T response);

    /**
     * Uses the calling thread's Looper if it has one and falls back to the main Looper, so a plain
     * worker thread still gets a usable Handler.
     */
    public static Handler getHandler()
    {
        Looper looper;
        if (Looper.myLooper() == null) {
            looper = Looper.getMainLooper();
        } else {
            looper = Looper.myLooper();
        }
        return new Handler(looper);
    }

    public void postResponse(Handler handler, T response)
    {
        handler.post(new CallbackDelivery(this, response));
    }
}
