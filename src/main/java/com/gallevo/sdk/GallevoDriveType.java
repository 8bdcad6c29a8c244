package com.gallevo.sdk;

/**
 * Kind of a detected drive.
 */
public enum GallevoDriveType {
    DRIVE,
    NON_DRIVING,
    /**
     * INVALID drives keep DriveInfo defaults beyond their ids, times and types.
     */
    INVALID
}
