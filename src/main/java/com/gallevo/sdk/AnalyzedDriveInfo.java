package com.gallevo.sdk;

/**
 * Drive info given once a drive has been analyzed.
 */
public class AnalyzedDriveInfo extends DriveInfo {
}
