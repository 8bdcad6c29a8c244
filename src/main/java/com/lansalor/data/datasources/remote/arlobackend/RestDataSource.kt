/*
 * Declares an empty marker interface; implementing it adds no members.
 */
package com.lansalor.data.datasources.remote.arlobackend

interface RestDataSource
