package com.gallevo.sdk;

/**
 * Kinds of events the SDK detects during a drive.
 */
public enum GallevoEventType {
    COLLISION,
    HARD_BRAKE,
    AGGRESSIVE_ACCELERATION,
    HARD_TURN,
    SPEEDING,
    PHONE_HANDLING,
    PHONE_SCREEN_INTERACTION,
    HANDS_FREE_PHONE_CALL,
    PASSIVE_DISTRACTION,
    STOP_SIGN_VIOLATION
}
