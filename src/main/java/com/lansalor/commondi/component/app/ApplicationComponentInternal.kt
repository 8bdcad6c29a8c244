/*
 * Dagger component whose factory takes ApplicationComponentDependencies and returns it typed only
 * as the public ApplicationComponent.
 */
package com.lansalor.commondi.component.app

import dagger.Component

@Component(dependencies = [ApplicationComponentDependencies::class])
internal interface ApplicationComponentInternal : ApplicationComponent {

    @Component.Factory
    interface Factory {
        fun create(dependencies: ApplicationComponentDependencies): ApplicationComponent
    }
}
