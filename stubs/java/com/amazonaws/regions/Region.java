package com.amazonaws.regions;

/** Stand-in for the AWS SDK for Android (SQS client; not served): a region, known by a name of the form "eu-west-1". */
public final class Region {
    private final String name;

    private Region(String name) {
        this.name = name;
    }

    /** The region of that name, or null when the name is not a region name. */
    public static Region getRegion(String name) {
        return name != null && name.matches("[a-z]{2}(-gov)?-[a-z]+-\\d+") ? new Region(name) : null;
    }

    public String getName() {
        return name;
    }
}
