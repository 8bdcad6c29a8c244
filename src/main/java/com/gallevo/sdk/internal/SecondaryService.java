package com.gallevo.sdk.internal;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.gallevo.sdk.data.DistractedDrivingPhoneState;

/**
 * Samples, once a second during a drive, the state of the phone that tells whether the driver is
 * distracted (screen on, unlocked, in a call, hands-free) and records it as
 * {@link DistractedDrivingPhoneState} points.
 */
final class SecondaryService {
    private static final long SAMPLE_INTERVAL_MILLIS = 1000L;

    private final Context context;
    private final DataStore dataStore;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable sample = new Runnable() {
        @Override
        public void run() {
            dataStore.addDataPoint(capture());
            handler.postDelayed(this, SAMPLE_INTERVAL_MILLIS);
        }
    };

    private SecondaryService(Context context, DataStore dataStore) {
        this.context = context.getApplicationContext();
        this.dataStore = dataStore;
    }

    static SecondaryService create(Context context, DataStore dataStore) {
        return new SecondaryService(context, dataStore);
    }

    void start() {
        handler.removeCallbacks(sample);
        handler.post(sample);
    }

    void stop() {
        handler.removeCallbacks(sample);
    }

    private DistractedDrivingPhoneState capture() {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        DistractedDrivingPhoneState state = new DistractedDrivingPhoneState();
        state.timestamp = Clock.currentTimeMillis();
        state.isScreenActive = power != null && power.isInteractive();
        state.isUnlocked = keyguard != null && !keyguard.isKeyguardLocked();
        int mode = audio == null ? AudioManager.MODE_NORMAL : audio.getMode();
        state.isCallOngoing = mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
        state.isHandsFree = state.isCallOngoing && audio != null
                && (audio.isSpeakerphoneOn() || audio.isBluetoothScoOn());
        return state;
    }
}
