package com.lansalor.safe.base

/**
 * Screen-specific UI configuration settings
 */
open class ScreenUiConfig private constructor(
    val showBottomNavBar: Boolean
) {
    companion object {
        fun builder(): Builder = Builder()
    }

    /**
     * Default configuration
     */
    object DefaultScreenUiConfig : ScreenUiConfig(
        showBottomNavBar = true
    )

    /**
     * No-operation configuration for screens with no UI config
     */
    object NoOpScreenUiConfig : ScreenUiConfig(
        showBottomNavBar = false
    )

    /**
     * Builder class for creating ScreenUiConfig instances
     */
    class Builder(private var showBottomNavBar: Boolean = true) {

        fun showBottomNavBar(show: Boolean): Builder = apply {
            this.showBottomNavBar = show
        }

        fun build(): ScreenUiConfig {
            return ScreenUiConfig(
                showBottomNavBar = showBottomNavBar
            )
        }
    }

    override fun toString(): String {
        return "{" +
                "showBottomNavBar=" + showBottomNavBar +
                "}"
    }
}
