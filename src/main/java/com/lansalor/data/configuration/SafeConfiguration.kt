/*
 * Gives each supported generated configuration one singleton with non-null properties copied from
 * it. getEnvironmentConfigurationFor picks a subclass when an environment name starts with its
 * name, ignoring case, so each name must be such a prefix. Each object is built on its first use.
 */
package com.lansalor.data.configuration

import com.lansalor.generated.Configuration
import com.lansalor.generated.SupportedConfiguration

/**
 * The configuration is read only while the object is built, and the properties keep those values
 * afterwards.
 */
sealed class SafeConfiguration(configuration: Configuration) {
    val name: String = configuration.env
    val apiKey: String = configuration.dfApiKey
    val baseUrl: String = configuration.baseUrl
    val baseCamUrl: String = configuration.baseAuthUrl
    val pingIdAppId: String = configuration.pingIdAppId
    val pingIdSenderId: String = configuration.pingIdSender
    val dreamFactoryUsername: String = configuration.dfUsername
    val dreamFactoryPassword: String = configuration.dfPassword
    val envSource: String = configuration.envSource
    val gcpKey: String = configuration.gcpKey
    val helpCenterApiKey: String = configuration.helpCenterApiKey
    val swrveApiKey: String = configuration.swrveApiKey
    val swrveAppId: String = configuration.swrveAppId
    val galleVoApiKey: String = configuration.galleVoApiKey
    /**
     * Starts at 0, and only code inside this class can assign it.
     */
    var dreamFactorySessionDuration: Int = 0
        private set

    object Development : SafeConfiguration(ConfigurationsLibHelper.getConfiguration(SupportedConfiguration.Dev))
    object Qa : SafeConfiguration(ConfigurationsLibHelper.getConfiguration(SupportedConfiguration.Qa))
    object Staging : SafeConfiguration(ConfigurationsLibHelper.getConfiguration(SupportedConfiguration.Staging))
    object Beta : SafeConfiguration(ConfigurationsLibHelper.getConfiguration(SupportedConfiguration.Beta))
    object Prod : SafeConfiguration(ConfigurationsLibHelper.getConfiguration(SupportedConfiguration.Prod))
}
