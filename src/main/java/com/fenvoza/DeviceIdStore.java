package com.fenvoza;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps the client id of this installation and, per API key, whether the backend has registered
 * that client (create-client).
 */
public class DeviceIdStore {
    public final SharedPreferences preferences;

    public DeviceIdStore(Context context) {
        preferences = context.getSharedPreferences("com.garnolix.androidsdk", Context.MODE_PRIVATE);
    }

    /**
     * Creates and stores a random id on first use. Synchronized so two first calls on this store
     * share one id.
     */
    public synchronized UUID getClientId() {
        String stored = preferences.getString("clientId", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            preferences.edit().putString("clientId", stored).apply();
        }
        return UUID.fromString(stored);
    }

    public void save(String apiKey, boolean clientCreated) {
        // The flag is kept per API key, so any other key reads false until it is saved.
        preferences.edit().putBoolean("clientCreated:" + apiKey, clientCreated).apply();
    }

    public boolean isClientCreated(String apiKey) {
        return preferences.getBoolean("clientCreated:" + apiKey, false);
    }
}
