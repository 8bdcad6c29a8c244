/*
 * Writes one debug log line for each settings error and then one for each settings warning, each
 * naming the item's type, all under the same tag.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.GallevoSettingError;
import com.gallevo.sdk.GallevoSettingWarning;
import com.gallevo.sdk.GallevoSettings;

public final class SettingsLogger {
    public static void logSettings(GallevoSettings gallevoSettings) {
        // Errors are logged before warnings, and empty lists produce no output. The settings
        // object and both lists must be non-null.
        for (GallevoSettingError gallevoSettingError : gallevoSettings.errors) {
            GallevoLogger.debugTagged(
                    "GallevoSettingsUtil",
                    "logGallevoSettings",
                    Strings.startBuilder("settings error: ")
                            .append(gallevoSettingError.type.name())
                            .toString(),
                    new Object[0]);
        }
        for (GallevoSettingWarning gallevoSettingWarning : gallevoSettings.warnings) {
            GallevoLogger.debugTagged(
                    "GallevoSettingsUtil",
                    "logGallevoSettings",
                    Strings.startBuilder("settings warning: ")
                            .append(gallevoSettingWarning.type.name())
                            .toString(),
                    new Object[0]);
        }
    }
}
