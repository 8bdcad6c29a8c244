/*
 * Closed set of two singleton error cases; being sealed, a when over it needs no else branch.
 */
package com.lansalor.safe.dashboard.editPlace

sealed class EditPlaceError {
    object ActionForbidden : EditPlaceError()
    object PlaceNameInUse : EditPlaceError()
}
