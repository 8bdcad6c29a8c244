package com.gallevo.sdk;

/**
 * Preview of the internal drive type at a point in time.
 */
public enum GallevoInternalDriveTypePreview {
    Drive,
    Driver,
    Passenger,
    Bicycle,
    Bus,
    Transit,
    Motorcycle,
    HighSpeedVehicle,
    OffRoad
}
