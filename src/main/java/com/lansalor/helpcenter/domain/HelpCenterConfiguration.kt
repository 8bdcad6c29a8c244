package com.lansalor.helpcenter.domain

import androidx.appcompat.app.AppCompatActivity

import com.lansalor.webextension.domain.WebExtensionConfiguration

/**
 * Settings for the help center web extension, adding the GarnoLix key and switch and a way back
 * to the app's main screen.
 */
interface HelpCenterConfiguration : WebExtensionConfiguration {
    val garnoLixApiKey: String
    val isGarnoLixEnabled: Boolean
    fun openAppMainScreen(activity: AppCompatActivity)
}
