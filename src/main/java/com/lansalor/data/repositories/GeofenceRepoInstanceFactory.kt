/*
 * Supplies a new GeofenceRepo on every call of this function object.
 */
package com.lansalor.data.repositories

internal object GeofenceRepoInstanceFactory: () -> GeofenceRepo
{
	override fun invoke() = GeofenceRepo()
}
