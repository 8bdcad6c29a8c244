/*
 * Defines the fixed set of backend environments. Each one pairs a name with a help-center
 * environment and an order running from 1 for Development to 5 for Production.
 */
package com.lansalor.data.datasources.remote.arlobackend

import com.lansalor.data.configuration.HelpCenterEnvironment

sealed class Environment(val environmentName: String, val helpCenterEnvironment: HelpCenterEnvironment, val order: Int) {

    object Development : Environment("development", HelpCenterEnvironment.Dev, 1)
    object Qa : Environment("qa", HelpCenterEnvironment.Qa, 2)
    object Staging : Environment("staging", HelpCenterEnvironment.Staging, 3)
    object Beta : Environment("beta", HelpCenterEnvironment.Beta, 4)
    object Production : Environment("production", HelpCenterEnvironment.Prod, 5)
}
