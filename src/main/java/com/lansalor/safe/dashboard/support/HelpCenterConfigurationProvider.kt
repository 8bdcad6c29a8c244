/*
 * Builds a new help center configuration from the saved or default environment and configuration,
 * reading the current user id and using the resources passed in on each call.
 */
package com.lansalor.safe.dashboard.support

import android.content.res.Resources
import com.lansalor.data.configuration.HelpCenterEnvironment
import com.lansalor.data.configuration.getSavedOrDefaultConfiguration
import com.lansalor.data.configuration.getSavedOrDefaultEnvironment
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.helpcenter.domain.HelpCenterConfiguration

fun provideHelpCenterConfiguration(resources: Resources): HelpCenterConfiguration {
    val env = getSavedOrDefaultEnvironment()
    val config = getSavedOrDefaultConfiguration()

    // The bridge executor is marked debug for every help center environment except Prod, which in
    // turn makes isProdBuild false.
    return HelpCenterConfigurationImpl(
        environment = env.helpCenterEnvironment,
        jsBridgeActionsExecutor = HelpCenterJsBridgeActionsExecutor(
            serverUrl = config.baseUrl,
            userId = AppArchitecture.getUserId(),
            isDebug = env.helpCenterEnvironment != HelpCenterEnvironment.Prod,
            resources = resources),
        urlTrustChecker = ArloUrlTrustChecker()
    )
}
