package com.gallevo.sdk;

/**
 * A settings issue that degrades the SDK. Two warnings are equal when their types are.
 */
public class GallevoSettingWarning {
    public final GallevoIssueType type;

    public GallevoSettingWarning(GallevoIssueType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof lets subclasses match on type too, so their extra fields never affect
        // equality.
        return o instanceof GallevoSettingWarning && ((GallevoSettingWarning) o).type == type;
    }

    @Override
    public int hashCode() {
        // Must stay on type alone to match equals; type must be non-null here.
        return type.hashCode();
    }

    @Override
    public String toString() {
        return "GallevoSettingWarning{" + type + "}";
    }
}
