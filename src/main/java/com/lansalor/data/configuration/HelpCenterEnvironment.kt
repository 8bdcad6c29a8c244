/*
 * Maps each environment to its help-center API base, web page, resource id and API key. The key
 * comes from the generated configuration through ConfigurationsLibHelper. All five constants are
 * built when the enum is first used, so the five configurations are looked up together, and a
 * missing one fails right then. Staging and Beta share the same URLs and resource id and differ
 * only in which configuration supplies the key.
 */
package com.lansalor.data.configuration

import com.lansalor.generated.SupportedConfiguration

enum class HelpCenterEnvironment(
    val baseApiUrl: String,
    val webpageUrl: String,
    val resourceId: String,
    val apiKey: String,
) {
    /**
     * Dev and Qa each use their own resource id. The other three constants all use the same one.
     */
    Dev(
        baseApiUrl = "https://ocapi-dev.camvendor.example",
        webpageUrl = "https://helpcenter-goldendev.camvendor.example/",
        resourceId = "helpcenter-goldendev",
        apiKey = ConfigurationsLibHelper.getConfiguration(SupportedConfiguration.Dev).helpCenterApiKey
    ),
    Qa(
        baseApiUrl = "https://ocapi-qa2.camvendor.example/",
        webpageUrl = "https://helpcenter-goldenqa.camvendor.example/",
        resourceId = "helpcenter-goldenqa",
        apiKey = ConfigurationsLibHelper.getConfiguration(SupportedConfiguration.Qa).helpCenterApiKey
    ),
    Staging(
        baseApiUrl = "https://ocapi.camvendor.example/",
        webpageUrl = "https://helpcenter-staging.camvendor.example/",
        resourceId = "helpcenter",
        apiKey = ConfigurationsLibHelper.getConfiguration(SupportedConfiguration.Staging).helpCenterApiKey
    ),
    Beta(
        baseApiUrl = "https://ocapi.camvendor.example/",
        webpageUrl = "https://helpcenter-staging.camvendor.example/",
        resourceId = "helpcenter",
        apiKey = ConfigurationsLibHelper.getConfiguration(SupportedConfiguration.Beta).helpCenterApiKey
    ),
    Prod(
        baseApiUrl = "https://ocapi.camvendor.example/",
        webpageUrl = "https://helpcenter.camvendor.example/",
        resourceId = "helpcenter",
        apiKey = ConfigurationsLibHelper.getConfiguration(SupportedConfiguration.Prod).helpCenterApiKey
    ),
}
