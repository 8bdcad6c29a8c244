package com.gallevo.sdk;

import java.util.List;

/**
 * The settings issues found on the device.
 */
public class GallevoSettings {
    public final List<GallevoSettingError> errors;
    public final List<GallevoSettingWarning> warnings;

    public GallevoSettings(List<GallevoSettingError> errors, List<GallevoSettingWarning> warnings) {
        // Both lists are kept as given, so later changes by the caller show through.
        this.errors = errors;
        this.warnings = warnings;
    }

    @Override
    public String toString() {
        return "GallevoSettings{errors=" + errors + ", warnings=" + warnings + "}";
    }
}
