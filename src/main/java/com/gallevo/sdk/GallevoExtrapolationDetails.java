package com.gallevo.sdk;

/**
 * Part of a drive that was estimated because it started before detection did.
 */
public class GallevoExtrapolationDetails {
    public double extrapolatedDistance;
    public LocationPoint estimatedStartLocation;
}
