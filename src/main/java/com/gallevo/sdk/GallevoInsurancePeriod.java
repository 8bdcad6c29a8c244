package com.gallevo.sdk;

/**
 * Insurance period a drive took place in.
 */
public enum GallevoInsurancePeriod {
    Period1,
    Period2,
    Period3
}
