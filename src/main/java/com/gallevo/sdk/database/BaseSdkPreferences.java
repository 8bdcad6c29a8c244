package com.gallevo.sdk.database;

/**
 * Base of the SDK's preference stores (GallevoSharedPreferences).
 */
public abstract class BaseSdkPreferences {
}
