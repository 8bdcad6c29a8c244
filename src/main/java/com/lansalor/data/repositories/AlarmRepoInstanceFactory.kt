/*
 * Supplies a new AlarmRepo on every call of this function object.
 */
package com.lansalor.data.repositories

internal object AlarmRepoInstanceFactory: () -> AlarmRepo
{
	override fun invoke(): AlarmRepo = AlarmRepo()
}
