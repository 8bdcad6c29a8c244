package com.gallevo.sdk.internal;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.gallevo.sdk.data.PhoneScreenTap;

/**
 * Notices taps on the phone screen during a drive: a one-pixel overlay window that is told of
 * touches outside it. Each tap is stored as a {@link PhoneScreenTap}. Needs the permission to
 * draw overlays; must be started and stopped on the main thread.
 */
final class PhoneScreenTapManager {
    final Context context;
    private View overlay;

    PhoneScreenTapManager(Context context) {
        this.context = context.getApplicationContext();
    }

    void startTapDetection() {
        if (overlay != null || !PhoneScreenTapDetector.isSupportedOnDevice(context)) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        View view = new View(context);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    PhoneScreenTap tap = new PhoneScreenTap();
                    tap.timestamp = Clock.currentTimeMillis();
                    ZdHandlers.postWithContext(context, new ScreenTapDispatch(PhoneScreenTapManager.this, tap));
                }
                return false;
            }
        });
        windowManager.addView(view, params);
        overlay = view;
    }

    void stopTapDetection() {
        if (overlay == null) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(overlay);
        overlay = null;
    }
}
