package com.gallevo.sdk;

/**
 * A settings issue that keeps the SDK from working. Two errors are equal when their types are.
 */
public class GallevoSettingError {
    public final GallevoIssueType type;

    public GallevoSettingError(GallevoIssueType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof lets subclasses match on type too, so their extra fields never affect
        // equality.
        return o instanceof GallevoSettingError && ((GallevoSettingError) o).type == type;
    }

    @Override
    public int hashCode() {
        // Must stay on type alone to match equals; type must be non-null here.
        return type.hashCode();
    }

    @Override
    public String toString() {
        return "GallevoSettingError{" + type + "}";
    }
}
