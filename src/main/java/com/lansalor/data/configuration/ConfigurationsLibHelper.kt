package com.lansalor.data.configuration

import com.lansalor.generated.Configuration
import com.lansalor.generated.SupportedConfiguration

// Looks up the generated configuration; every supported configuration is expected to have one.
object ConfigurationsLibHelper {
    fun getConfiguration(supportedConfiguration: SupportedConfiguration): Configuration {
        // Throws NullPointerException if the generated lookup returns null, so a missing entry
        // fails here instead of later.
        return Configuration.getConfiguration(supportedConfiguration)!!
    }
}
