/*
 * Loads a native library and asks it for the Configuration of one SupportedConfiguration, passing
 * the variant's name Base64-encoded. The native call returns a Configuration whose constructor
 * arguments are Base64 text, and the instance init block decodes each one into its matching
 * property, so the public fields hold decoded strings.
 */
package com.lansalor.generated

import android.util.Base64

class Configuration(
    _baseAuthUrl: String,
    _baseUrl: String,
    _dfApiKey: String,
    _dfPassword: String,
    _dfUsername: String,
    _env: String,
    _envSource: String,
    _gcpKey: String,
    _helpCenterApiKey: String,
    _pingIdAppId: String,
    _pingIdSender: String,
    _swrveApiKey: String,
    _swrveAppId: String,
    _galleVoApiKey: String){
    val baseAuthUrl: String
    val baseUrl: String
    val dfApiKey: String
    val dfPassword: String
    val dfUsername: String
    val env: String
    val envSource: String
    val gcpKey: String
    val helpCenterApiKey: String
    val pingIdAppId: String
    val pingIdSender: String
    val swrveApiKey: String
    val swrveAppId: String
    val galleVoApiKey: String

    companion object {
        init {
            // Runs when the companion is first initialized, before the external function can be
            // called; without it that call fails with UnsatisfiedLinkError.
            System.loadLibrary("configurations")
        }
        private fun process(value: String): String {
            // Decodes Base64 without line wraps or padding and builds a String from the bytes with
            // the default charset.
            return String(Base64.decode(value, Base64.NO_WRAP or Base64.NO_PADDING))
        }
        @JvmStatic
        private external fun getConfiguration(configName: String): Configuration

        fun getConfiguration(configuration: SupportedConfiguration): Configuration {
            // For example, Prod becomes the bytes of "Prod", encoded as UHJvZA with no padding.
            val b64 = Base64.encodeToString(
                configuration.name.toByteArray(),
                Base64.NO_WRAP or Base64.NO_PADDING
            )
            return getConfiguration(b64)
        }
    }
    init {
        baseAuthUrl = process(_baseAuthUrl)
        baseUrl = process(_baseUrl)
        dfApiKey = process(_dfApiKey)
        dfPassword = process(_dfPassword)
        dfUsername = process(_dfUsername)
        env = process(_env)
        envSource = process(_envSource)
        gcpKey = process(_gcpKey)
        helpCenterApiKey = process(_helpCenterApiKey)
        pingIdAppId = process(_pingIdAppId)
        pingIdSender = process(_pingIdSender)
        swrveApiKey = process(_swrveApiKey)
        swrveAppId = process(_swrveAppId)
        galleVoApiKey = process(_galleVoApiKey)
    }
}
