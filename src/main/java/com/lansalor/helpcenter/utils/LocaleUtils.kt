package com.lansalor.helpcenter.utils

import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import java.util.Locale

object LocaleUtils {

    /**
     * The first locale of the resources' configuration, i.e. the language the app shows; the
     * default locale when the configuration has none.
     */
    fun getLocaleFromResources(resources: Resources): Locale =
        ConfigurationCompat.getLocales(resources.configuration)[0] ?: Locale.getDefault()
}
