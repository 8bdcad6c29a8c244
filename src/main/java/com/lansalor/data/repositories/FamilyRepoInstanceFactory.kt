/*
 * Supplies a new FamilyRepo on every call of this function object.
 */
package com.lansalor.data.repositories

internal object FamilyRepoInstanceFactory: () -> FamilyRepo
{
	override fun invoke() = FamilyRepo()
}
