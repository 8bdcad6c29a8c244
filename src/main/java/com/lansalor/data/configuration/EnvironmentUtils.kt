package com.lansalor.data.configuration

import com.lansalor.data.datasources.remote.arlobackend.Environment
import com.lansalor.data.repositories.PreferencesRepo
import java.util.Locale

fun getSavedOrDefaultEnvironment(): Environment =
    PreferencesRepo.getInstance().selectedEnvironment ?: getDefaultEnvironmentForBuildFlavor()

fun getDefaultEnvironmentForBuildFlavor(): Environment {
    // "prod" is the build flavor of this build
    return when ("prod".lowercase(Locale.getDefault())) {
        "dev" -> Environment.Development
        "qa" -> Environment.Qa
        "staging" -> Environment.Staging
        "beta" -> Environment.Beta
        "prod" -> Environment.Production
        else -> Environment.Production
    }
}

/**
 * Expects full lowercase names such as "development", unlike the short flavor names; anything else
 * yields null.
 */
fun getEnvironmentFor(environmentName: String): Environment? {
    return when (environmentName) {
        "development" -> Environment.Development
        "qa" -> Environment.Qa
        "staging" -> Environment.Staging
        "beta" -> Environment.Beta
        "production" -> Environment.Production
        else -> null
    }
}

/**
 * Gets and returns the current configuration that is defined by a build flavor.
 */
fun getDefaultConfigurationForBuildFlavor(): SafeConfiguration {
    // "prod" is the build flavor of this build
    return when ("prod".lowercase(Locale.getDefault())) {
        "dev" -> SafeConfiguration.Development
        "qa" -> SafeConfiguration.Qa
        "staging" -> SafeConfiguration.Staging
        "beta" -> SafeConfiguration.Beta
        "prod" -> SafeConfiguration.Prod
        else -> SafeConfiguration.Prod
    }
}

/**
 * Gets and returns the current configuration either saved by user selection or defined as default by
 * the current build flavor.
 */
fun getSavedOrDefaultConfiguration(): SafeConfiguration =
    PreferencesRepo.getInstance().selectedEnvironment?.let {
        // Falls back to the build-flavor default when no environment has been saved.
        getEnvironmentConfigurationFor(it)
    } ?: getDefaultConfigurationForBuildFlavor()

fun getEnvironmentConfigurationFor(environment: Environment): SafeConfiguration {
    // Matches by prefix, case-insensitive, so a configuration name must begin the environment
    // name; first throws NoSuchElementException if none does.
    return SafeConfiguration::class.sealedSubclasses
        .mapNotNull { it.objectInstance }
        .first { environment.environmentName.startsWith(it.name, ignoreCase = true) }
}

fun getAllEnvironments(): List<Environment> {
    // Only sealed subclasses that are objects are kept; the result is ordered by their order
    // value.
    return Environment::class.sealedSubclasses
        .mapNotNull { it.objectInstance }
        .sortedBy { it.order }
}
