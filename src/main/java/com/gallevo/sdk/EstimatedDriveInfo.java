package com.gallevo.sdk;

/**
 * Drive info given when a drive ends, before it is analyzed: no score, ratings or vehicle tagging.
 */
public class EstimatedDriveInfo extends DriveInfo {
}
