/*
 * Maps each authentication error to an integer value and back: getValue returns the number, and
 * findByValue turns 100 or 101 into its constant and any other number into null.
 */
package com.gallevo.sdk.internal;

public enum  AuthErrorCode implements ValueEnum{
    UserDeprovisioned(100),
    RegionUnsupported(101);

    public final int value;
    AuthErrorCode(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    public static AuthErrorCode findByValue(int value) {
        AuthErrorCode authErrorCode;
        switch (value) {
            case 100: authErrorCode = UserDeprovisioned; break;
            case 101: authErrorCode = RegionUnsupported; break;
            default: authErrorCode = null;
        }
        return authErrorCode;
    }
}
