/*
 * Factory lambda that builds a fresh UserRepo every time it is invoked.
 */
package com.lansalor.data.repositories

internal val userRepoInstance: () -> UserRepo =  { UserRepo() }
