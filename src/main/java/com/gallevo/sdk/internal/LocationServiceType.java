package com.gallevo.sdk.internal;

/**
 * Which location provider stack is used: GMS, HMS or both together.
 */
public enum LocationServiceType {
    GMS, //Google Mobile Services
    HMS, //Huawei Mobile Services
    HYBRID // GMS AND HMS
}
