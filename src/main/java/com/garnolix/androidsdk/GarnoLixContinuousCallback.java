package com.garnolix.androidsdk;

import android.os.Handler;
import android.os.Looper;

import com.fenvoza.ListResponseDelivery;
import com.fenvoza.SingleResponseDelivery;

import java.util.List;

/**
 * Callback that can deliver either single items or whole lists; each post goes to the matching
 * abstract method on the Handler's thread.
 */
public abstract class GarnoLixContinuousCallback<T>
{
    public abstract void onSingleResponse(T response);
    public abstract void onListResponse(List<T> response);

    /**
     * Picks the current thread's Looper if present and the main Looper otherwise, so callers
     * without a Looper need not set one up.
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
        handler.post(new SingleResponseDelivery(this, response));
    }

    public void postResponseList(Handler handler, List<T> response)
    {
        handler.post(new ListResponseDelivery(this, response));
    }
}
