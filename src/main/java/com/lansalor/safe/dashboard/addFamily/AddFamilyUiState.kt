/*
 * States an add-family screen can be in: added, or default.
 */
package com.lansalor.safe.dashboard.addFamily

enum class AddFamilyUiState {
    ADDED,
    DEFAULT
}
